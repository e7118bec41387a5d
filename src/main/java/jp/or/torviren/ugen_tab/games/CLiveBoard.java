/*
 * Shows a Go game being watched live, either as a broadcast (mode 0) or from a game room (mode 1),
 * and lets the viewer browse, analyse and read commentary while moves keep arriving. Network
 * packets reach net_handleData. That method parses them into fields and queues. The matching
 * net_handleUI kind codes then apply those results to the board, clocks, title and comment view. A
 * move that arrives while the viewer is behind the live end or in analysis is held in
 * _savedStones. Such moves are replayed by releaseStones once the viewer is back at the end. Other
 * moves wait in _qMPacket until a UI kind applies them. Both lists are guarded by
 * synchronized(this). Help texts and reference diagrams are stored per move number, and the
 * comment pane for the shown move is rebuilt from them.
 */
package jp.or.torviren.ugen_tab.games;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.StringTokenizer;

import jp.or.torviren.ugen_tab.OroBaduk;
import jp.or.torviren.ugen_tab.R;
import jp.or.torviren.ugen_tab.base.CBTimer;
import jp.or.torviren.ugen_tab.base.CBoard;
import jp.or.torviren.ugen_tab.base.CBoardActivity;
import jp.or.torviren.ugen_tab.base.CBoardProc.TMoveRec;
import jp.or.torviren.ugen_tab.base.CGibo;
import jp.or.torviren.ugen_tab.base.CMyInfo;
import jp.or.torviren.ugen_tab.base.CSoundMgr;
import jp.or.torviren.ugen_tab.base.CTTimer;
import jp.or.torviren.ugen_tab.base.CUtils;
import jp.or.torviren.ugen_tab.common.CChat;
import jp.or.torviren.ugen_tab.common.CCmdBar;
import jp.or.torviren.ugen_tab.common.CCommentTitle;
import jp.or.torviren.ugen_tab.common.CCommentView;
import jp.or.torviren.ugen_tab.common.CCommentsView;
import jp.or.torviren.ugen_tab.common.CGameInfoView;
import jp.or.torviren.ugen_tab.common.CMessageBox;
import jp.or.torviren.ugen_tab.common.CNaviBar;
import jp.or.torviren.ugen_tab.common.CTitleBar;
import jp.or.torviren.ugen_tab.common.CUserBar;
import jp.or.torviren.ugen_tab.network.CNetwork;
import jp.or.torviren.ugen_tab.network.Protocol.TGCastPacket;
import jp.or.torviren.ugen_tab.network.Protocol.TGLivePacket;
import jp.or.torviren.ugen_tab.network.Protocol.TGRsltPacket;
import jp.or.torviren.ugen_tab.network.Protocol.TGameIPacket;
import jp.or.torviren.ugen_tab.network.Protocol.TGameMPacket;
import jp.or.torviren.ugen_tab.network.Protocol.THeadPacket;
import jp.or.torviren.ugen_tab.network.Protocol.THeadPkt;
import jp.or.torviren.ugen_tab.network.Protocol.THelpPacket;

/**
 * Activity that handles navigation-bar clicks, seek-bar changes and touches on the two scroll
 * views that wrap the board.
 */
public class CLiveBoard extends CBoardActivity implements android.view.View.OnClickListener, android.widget.SeekBar.OnSeekBarChangeListener, View.OnTouchListener {
	/**
	 * Width handed to the command bar's pass slot in onCreate.
	 */
	public static final int WSIZ_CMDPASS = 24;  
	/////////////////////////////////////////
	ScrollView _v_scroll = null;
	HorizontalScrollView _h_scroll = null;
	//
	CBoard _board = null;
	CCmdBar _cmdBar = null;
	CUserBar _userBar = null;
	CNaviBar _naviBar = null;
	CCommentTitle _cmtTitle = null;
	CCommentView _cmtView = null;
	CChat _vwchat = null;
	/**
	 * Last slider position, in moves. The value -1 means not yet set, and onSeek then starts from
	 * the board's last move.
	 */
	int _prevSlidePos=-1;

	/**
	 * Command-bar button ids stay -1 until a toolbar is built. _b_comment is set only by
	 * setToolbar, so it stays -1 in mode 1.
	 */
	int _b_analysis = -1;
	int _b_estimate = -1;
	int _b_comment = -1; 	

	//
	ArrayList<TGameMPacket> _savedStones = new ArrayList<TGameMPacket>();
	/**
	 * Moves that arrived while the board showed its live end. They are applied by net_handleUI
	 * kinds 62015 and 62530, and only when the board is still at its end then.
	 */
	ArrayList<TGameMPacket> _qMPacket = new ArrayList<TGameMPacket>();
	/**
	 * This is true between UI kinds 62030 and 62035. While it is true, kinds 62000 and 62005 do
	 * not touch the comment pane. Kind 62035 then rebuilds the pane with initComments.
	 */
	boolean _doingDump = false;
	/**
	 * These hold the latest reference-diagram packet and help-text packet. UI kinds 62000 and
	 * 62005 display them. appendRefDiag reads _hpRef to continue its numbering.
	 */
	THelpPacket _hpRef = null;
	THelpPacket _hpTxt = null;
	/**
	 * Both lists keep arrival order. getHelpTexts and getRefDos stop at the first entry whose SeqN
	 * is past the requested move, so they expect ascending move numbers.
	 */
	ArrayList<THelpPacket> _savedHelps = new ArrayList<THelpPacket>(); 
	ArrayList<THelpPacket> _refdiags = new ArrayList<THelpPacket>();
	
	String _view_bname=""; 
	String _view_wname="";
	/**
	 * This stays null until a result packet arrives. onFlip shows the in-progress text while it is
	 * null.
	 */
	String _gresult=null;
	/**
	 * Counts the analysis sessions started. It is passed to CMyInfo.canAccess2(12, ...) to decide
	 * whether another session may start.
	 */
	int _self_put_count = 0;
	
	/////////////////////////////////////
	int _mode;	 
	int _Handi; 
	int _KomiP; 
	int _KomiV;
	int _BaseT; 
	int _BTime; 
	int _WTime;
	int _BTick; 
	int _WTick;
	int _BTicO; 
	int _WTicO;
	int _TickT; 
	int _TickC;
	int _DiedP;
	int _BAdvI; 
	String _BName;
	String _WName; 
	String _BNick; 
	String _WNick;
	int _BLang;
	int _WLang;
	int _BGlvl;
	int _WGlvl;
	int _Ended;
	int _SLang;
	String  _GInfo;
	int _MoveS;
	int _PktKind; 
	int _ChkS;
	int _ChkC;
	int _ICnt;
	int _nGoer;
	int _MaxBK;
	int _ParaA;
	int _ParaB;
	int _ParaC;
	/**
	 * Reset to 0 by updateSeqNo on every move change.
	 */
	int _refDoNo;
	// 
	CBTimer _btimer;
	CTTimer _atimer;
	CTitleBar _titleBar;
	String _tmpTitle="";
	String _tmpSubTitle = "";
	/**
	 * _anchor1 follows the finger during drags so each scroll step is relative to the previous
	 * one. _touch_p1 keeps the down point so the up event can be tested as a tap.
	 */
	Point _touch_p1, _touch_p2;
	Point _anchor1, _anchor2;
	/**
	 * Set once a multi-finger gesture has stepped back a move. It stops that gesture from stepping
	 * back again, and makes its final up event count as no tap. It is cleared on the next
	 * ACTION_DOWN.
	 */
	boolean _steppedBack;
	//
	TGameIPacket _gi=new TGameIPacket();
	CGibo _sgibo;
	/**
	 * Reused for every result packet; getGameResult turns it into _gresult.
	 */
	TGRsltPacket _rp = new TGRsltPacket();
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set first, so every findViewById below and in the set... helpers finds its
		// view.
		setContentView(R.layout.cliveboard);
		super.onCreate(savedInstanceState);
		// Registers this screen as the top activity; onResume repeats it when the screen returns
		// to the front.
		OroBaduk.__setTopActivity(this, true);
		
		_cmdBar = (CCmdBar) this.findViewById(R.id.ccmdbar);
		_cmdBar.SetPassWidth(WSIZ_CMDPASS);
		_cmtTitle = (CCommentTitle) this.findViewById(R.id.ccommenttitle);
		_cmtView = (CCommentView) this.findViewById(R.id.ccommentview);
		_vwchat = (CChat) this.findViewById(R.id.cchat);
		_sgibo = new CGibo();

		setTitleButtons();
		setBoard();
		setUserBar();
		setNaviToolbar();
		setTimer();
		//
		int slot = getIntent().getIntExtra("slot", 0);
		if ( slot == 0 ) {
			THeadPacket h = new THeadPacket(); 
			h.PktKind  = '\uf26c';
			h.PktSize  = 8;
			h.IUID     = (short)CMyInfo._IUID;
			h.ChkS     = 0;
			h.ChkC     = 0; 
			byte[] b = h.setpack(h.PktSize);
			CNetwork.getInstance().send(b, h.PktSize);
		} else {
			CNetwork.getInstance().enterRoom(slot);
		}
		// Chat channel 0 is switched on here. onBackButtonPressed and leaveForcibly switch it off
		// again.
		CNetwork.getInstance().chatOn(0, true);
		OroBaduk.__stop_nipp();
	}
    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onResume(){
    	super.onResume();
    	OroBaduk.__setTopActivity(this, true);
    }
    @Override
    protected void onPause(){
    	super.onPause();
    }
    @Override
    protected void onDestroy(){
    	super.onDestroy();
    	// the clocks and auto play stop with the board, however it was left
    	stopAuto();
    	// The clocks are stopped here as well as in the leave paths, so a screen closed any other
    	// way does not leave them running.
    	_btimer.stop();
    	_userBar.StopTimer();
    }
	///////////////////////////////////////////////////////////////////////
     
	public void SetTitle(String Title, int color, String subTitle)
	{
		if ( Title.length() > 0 ) _tmpTitle = Title;
		if ( subTitle.length() > 0 ) _tmpSubTitle = subTitle;
		if ( _titleBar != null ) {
			if ( color != 0 ) _titleBar.SetTitleTextColor(color);
			// The title bar gets the title and subtitle joined by two spaces in its main text,
			// with an empty second argument.
			_titleBar.SetTitle(_tmpTitle+"  "+_tmpSubTitle,""); 
			_titleBar.SetTitleFontSiz(18);
			_titleBar.setTitleWeight(0.2f, 0.6f, 0.2f);
		}
	}
	///////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Every progress change goes to onSeek. onSeek reads the navigation bar's own seek value
		// rather than the progress argument.
		onSeek();
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}
	///////////////////////////////////////////////////////////////////////
	@Override
    public void onClick(View v){
    	// Only the four navigation-bar button ids are handled; any other view id is ignored.
    	switch(v.getId()){
    		case CNaviBar.CID_ONBACK: 		onBack();			break;
    		case CNaviBar.CID_ONAUTO:         onAuto();			break;
    		case CNaviBar.CID_ONSTOP:         stopAuto();			break;
    		case CNaviBar.CID_ONFORE:         onFore();			break;
    	}
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key leaves the cast or room, switches chat off and finishes the screen before
		// the default key handling runs.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			onBackButtonPressed();
		}
		return super.onKeyDown(keyCode, event);
	}
	///////////////////////////////////////////////////////////////////////
	public void open(byte[] buff) { 
		THeadPkt h = new THeadPkt(); 
		h.unpack(buff);
		if ( h.PktKind == '\uf23a' ) {
			_mode = 0;
			TGCastPacket gp = new TGCastPacket();
			gp.unpack(buff); 
			_Handi = gp.Handi ;     
			_KomiP = gp.KomiP ;     
			_KomiV = gp.KomiV ;     
			_BaseT = gp.BaseT ;     
			_BTime = gp.BTime ; 
			_WTime = gp.WTime ; 
			_BTick = gp.BTick ; 
			_WTick = gp.WTick ; 
			_BTicO = gp.BTicO ; 
			_WTicO = gp.WTicO ; 
			_TickT = gp.TickT ; 
			_TickC = gp.TickC ; 
			_DiedP = gp.DiedP ;     
			_BName = gp.BName ; 
			_WName = gp.WName ; 
			_BNick = gp.BNick ; 
			_WNick = gp.WNick ; 
			_BLang = gp.BLang ; 
			_WLang = gp.WLang ; 
			_BGlvl = gp.BGlvl ; 
			_WGlvl = gp.WGlvl ; 
			_SLang = gp.SLang ; 
			_MoveS = gp.MoveS ; 
			_GInfo = gp.GInfo ; 
			_Ended = gp.Ended ; 
		} else {
			_mode = 1;
			TGLivePacket gc = new TGLivePacket();
			gc.unpack(buff);
			_Handi = gc.Handi ;     /* 접바둑돌수             */
			_KomiP = gc.KomiP ;     /* 덤유무                 */
			_KomiV = gc.KomiV ;     /* 덤값                   */
			_BaseT = gc.BaseT ;     /* 기본제한시간           */
			_BTime = gc.BTime ;     /* 흑기본시간             */
			_WTime = gc.WTime ;     /* 백기본시간             */
			_BTick = gc.BTick ;     /* 흑초읽기초수           */
			_WTick = gc.WTick ;     /* 백초읽기초수           */
			_BTicO = gc.BTicO ;     /* 흑초읽기기회           */
			_WTicO = gc.WTicO ;     /* 백초읽기기회           */
			_TickT = gc.TickT ;     /* 초읽기초수             */
			_TickC = gc.TickC ;     /* 초읽기기회             */
			_DiedP = gc.DiedP ;     /* 딴수제한               */
			_BName = gc.BName ;     /* 흑성명                 */
			_WName = gc.WName ;     /* 백성명                 */
			_BNick = gc.BNick ;     /* 흑별명                 */
			_WNick = gc.WNick ;     /* 백별명                 */
			_BLang = gc.BLang ;     /* 흑언어                 */
			_WLang = gc.WLang ;     /* 백언어                 */
			_BGlvl = gc.BGlvl ;     /* 흑단급                 */
			_WGlvl = gc.WGlvl ;     /* 백단급                 */
			_SLang = gc.SLang ;     /* 기보언어               */
			_MoveS = gc.MoveS ;     /* 현수                   */
			_GInfo = gc.GInfo ;     /* 대국정보이름           */
			_Ended = gc.Ended ;     /* 끝나있을때 파일명      */
			CMyInfo._groom = gc.Slot;
		}
	}
	///////////////////////////////////////////////////////////////////////
	public void open() { 
		if (_mode == 0) setToolbar();     
		else            setToolbar2(); 
		// Sets up the clock from the viewer's stone colour, the base time and the byo-yomi count
		// and seconds.
		if ( _btimer != null ) _btimer.setValue(CMyInfo._stone, _BaseT, _TickC, _TickT);
		if ( _board != null )  _board.setInitValue(0, _Handi);
		if ( _userBar != null ) {
			// The flag index is the packet's language value minus 1.
			_userBar.SetBflag(_BLang-1);
			_userBar.SetWflag(_WLang-1);
			Intent in = getIntent();
			_view_bname = in.getStringExtra("bname");
			_view_wname = in.getStringExtra("wname");
			// Masking with 0xff reads the level as an unsigned byte, so a stored -1 becomes 255
			// before it is formatted.
			String l = CUtils.glvl2str(_BGlvl&0xff);
			String usr = _view_bname + "(" + l + ")";
			_userBar.SetBUserInfo(usr);
			l = CUtils.glvl2str(_WGlvl&0xff);
			usr = _view_wname + "(" + l + ")";
			_userBar.SetWUserInfo(usr);
			_userBar.SetTurn(1);
		}
		if ( _cmtTitle != null ) _cmtTitle.SetTitle(CUtils.getKomivString(_Handi, ""+_KomiV)); 
		// The room-entry line uses the slot saved by open(byte[]), so it is written only in mode
		// 1.
		if ( _vwchat != null && _mode == 1 ) {
			String msg = "" + CMyInfo._groom + CUtils.localString(R.string.MSG_INTO_ROOM,"번방에 들어 왔습니다."); 
			_vwchat.chatMsg(0,msg);
		}
		updateTitleText(false);
	}
	///////////////////////////////////////////////////////////////////////
	public void setTitleButtons() {
		//
		_titleBar = (CTitleBar)this.findViewById(R.id.ctitlebar);
		// _tmpTitle and _tmpSubTitle are seeded here. Later SetTitle calls with empty strings fall
		// back to these values.
		SetTitle("Live", 0, "("
					+CUtils.localString(R.string.MSG_CURRENT,"현재") + " 12"
					+CUtils.localString(R.string.MSG_SU,"수") + ")");
		String lb = CUtils.localString(R.string.BTN_WATCHSTOP,"관전마침");
		// The left button runs the same leave path as the back key.
		_titleBar.SetLeftButton(lb, 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				onBackButtonPressed();
			}
		});
	}
	public void setTimer() {
		_btimer = new CBTimer(this);
	}
	/**
	 * Creates the touch points used by onTouch before any touch can arrive. It then hooks both
	 * scroll views to onTouch.
	 */
	public void setBoard() { 
		_anchor1 = new Point();
		_anchor2 = new Point();
		_touch_p1  = new Point();
		_touch_p2  = new Point();
		//
		_v_scroll = (ScrollView)findViewById(R.id.verticalScroll);
		_v_scroll.setVerticalFadingEdgeEnabled(false);
		_v_scroll.setVerticalScrollBarEnabled(true);
		_v_scroll.setOnTouchListener(this);
		_h_scroll = (HorizontalScrollView)findViewById(R.id.horizontalScroll);
		_h_scroll.setHorizontalFadingEdgeEnabled(false);
		_h_scroll.setHorizontalScrollBarEnabled(true);
		_h_scroll.setOnTouchListener(this);
		_board = (CBoard)findViewById(R.id.board);
		_board.init(this,0);
		// The vertical scroll view gets a height equal to the board's screen width, so the board
		// starts out square; zoomOut restores this size.
		_v_scroll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, _board._screen_w));
	}
	void setUserBar() {
		_userBar = (CUserBar) this.findViewById(R.id.cuserbar);
	} 
	/**
	 * Mode 0 toolbar with analysis, estimate and comment buttons in slots 0, 1 and 3. The comment
	 * button starts hidden. updateSeqNo and UI kinds 62000 and 62005 show it when the shown move
	 * has commentary.
	 */
	void setToolbar() {
		if ( _cmdBar != null ) {
			String s1 = CUtils.localString(R.string.BTN_PRE_PLAY,"놓아보기");
			String s2 = CUtils.localString(R.string.BTN_ESTIMATE,"형세분석");
			_b_analysis = 0;
			_b_estimate = 1;
			_b_comment = 3;
			_cmdBar.AddButton(_b_analysis, s1, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onAnalysis(); 
				}
			});
			_cmdBar.AddButton(_b_estimate, s2, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onEstimate();
				}
			});
			_cmdBar.AddButton(_b_comment, R.drawable.b_comment, new View.OnClickListener() { 
				@Override
				public void onClick(View v) {
					// For CMyInfo._lang 2, the comment list opens only when CMyInfo.canAccess(15)
					// allows it.
					if ( CMyInfo._lang == 2 && !CMyInfo.canAccess(15) ) return;
					onComment();
				}
			});
			_cmdBar.InVisibleButton(_b_comment);
		}
	}
	/**
	 * Mode 1 toolbar with only the analysis and estimate buttons, so _b_comment stays -1.
	 */
	public void setToolbar2() {
		if ( _cmdBar != null ) {
			String s1 = CUtils.localString(R.string.BTN_PRE_PLAY,"놓아보기");
			String s2 = CUtils.localString(R.string.BTN_ESTIMATE,"형세분석");
			_b_analysis = 0;
			_b_estimate = 1;
			_cmdBar.AddButton(_b_analysis, s1, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onAnalysis(); 
				}
			});
			_cmdBar.AddButton(_b_estimate, s2, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onEstimate();
				}
			});
		} 
	}
	void setNaviToolbar() {
		_naviBar = (CNaviBar) this.findViewById(R.id.cnavibar);
		// A seek value of 1 puts the slider at the last move, which matches the board showing the
		// live end.
		_naviBar.SetSeekValue(1f);
		_naviBar.SetOnBtnsListener(this);
		_naviBar.SetOnSeekListener(this);
		// When the finger leaves the navigation bar, the comment pane is rebuilt for the move the
		// seek left on. Returning false lets the bar handle the event too.
		_naviBar.setOnTouchUpListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				touchUpNavi();
				return false;
			}
		});
	}
	public void touchUpNavi() {
		initComments();
	}
	/**
	 * Collects the game information into strings and opens CGameInfoView. The result line is the
	 * current move number followed by either the result or the in-progress text. For example,
	 * _BaseT 1800 gives "30" plus the minute unit.
	 */
	void onFlip() { 
		String gtitle = getGameTitle();
		//
		String handi = CUtils.getKomivString(_Handi, ""+_KomiV);
		//
		String s = CUtils.localString(R.string.INF_TIME_SEC, "");
		String t = CUtils.localString(R.string.INF_TIME_CNT, "");
		String time = "" + _TickT + " " + s + ", " + _TickC + " " + t;
		//
		t = _view_bname;
		String l = CUtils.glvl2str(_BGlvl&0xff);
		String bn = t + " [" + l + "]";
		t = _view_wname;
		l = CUtils.glvl2str(_WGlvl&0xff);
		String wn = t + " [" + l + "]";
		//
		String res;
		s = CUtils.localString(R.string.MSG_SU, "수");
		int su = _board.getSeqNo();
		if (_gresult != null)
			res = su + s + " " + _gresult;
		else {
			t = CUtils.localString(R.string.MSG_DOING, "진행중");
			res = su + s + " " + t;
		}
		String base_t = (_BaseT/60)+CUtils.localString(R.string.RUL_BASET_0,"분"); 
		//
		Intent intent = new Intent(this,CGameInfoView.class);
		intent.putExtra("callid", 2);
		intent.putExtra("TIT", gtitle); 
		intent.putExtra("HAN", handi); 
		intent.putExtra("TIM", time); 
		intent.putExtra("BNA", bn); 
		intent.putExtra("WNA", wn); 
		intent.putExtra("RES", res); 
		intent.putExtra("BASET", base_t); 
		startActivity(intent);
	};
	void onFlip2() {
		if ( _board.canZoomOut() ) {
			zoomOut();
		}
	}
	/**
	 * Analysis mode shows a yellow hint. Otherwise the game title is shown in white. The current
	 * subtitle is read back from the title bar, so the move counter survives the change.
	 */
	void updateTitleText(boolean analysis) { 
		int color;
		String title;
		if ( analysis ) {
			color = Color.YELLOW;
			title = CUtils.localString(R.string.MSG_ANALYZE,"터치하시면 놓아보기가 됩니다.");
		} else {
			color = Color.WHITE;
			title = getGameTitle();
		}
		String sub = _titleBar.GetSubTitle(); 
		SetTitle(title,color, sub);
	}
	String getGameTitle() {
		return _GInfo;
	}
	/**
	 * Passes the side to move to both the clock and the user bar.
	 */
	void setTurn(int turn) { 
		if ( _mode == 0 ) _cmtView.Clear(); // 보기리레이모드는 클리어하지 않고 주석을 붙여갑니다.
		_btimer.setTurn(turn);
		_userBar.SetTurn(turn);
	} 
	///////////////////////////////////////////////////////////////////////
	void setSasuk(int bc, int wc) {		
		_userBar.SetBSasuk(bc);
		_userBar.SetWSasuk(wc);
	}
	///////////////////////////////////////////////////////////////////////
	public void zoomIn() { 
		int w = _board.getBoardWidth(), h = w;
		_v_scroll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		_board.setLayoutParams(new FrameLayout.LayoutParams(w, h));
		_board.refresh2();
		_board.invalidate();
	}
	/**
	 * Shrinks the scroll view and board back to a square the width of the screen.
	 */
	public void zoomOut() {
		int w = _board._screen_w, h = w; 
		_v_scroll.setLayoutParams(new LinearLayout.LayoutParams(w, h));
		_board.setLayoutParams(new FrameLayout.LayoutParams(w, h)); 
		_board.setNeedsDisplay();
	}
	///////////////////////////////////////////////////////////////////////
	void onBackButtonPressed() {
		if(_mode == 0) CNetwork.getInstance().leaveCast();
		else CNetwork.getInstance().leaveRoom();
		CNetwork.getInstance().chatOn(0,false);
		stopAuto();
		_btimer.stop();
		_userBar.StopTimer();
		this.finish();
	}
	/**
	 * This is the same as onBackButtonPressed, except that a room is left with leaveRoom2.
	 */
	public void leaveForcibly() {
		if(_mode == 0) CNetwork.getInstance().leaveCast();
		else CNetwork.getInstance().leaveRoom2();
		CNetwork.getInstance().chatOn(0,false);
		stopAuto();
		_btimer.stop();
		_userBar.StopTimer();
		this.finish();
	}
	/**
	 * Refreshes the move counter, the captured-stone counts and the comment button for the shown
	 * move. For example, move 40 of 52 gives "(now 40/52 moves)", and at the end it gives "(now 52
	 * moves)".
	 */
	void updateSeqNo() { 
		int seq = _board.getSeqNo(); 
		int max = _board.getMaxSeqNo();
		String str;
		if ( seq < max ) {
			str = "(" + CUtils.localString(R.string.MSG_CURRENT,"현재") + " " + seq + "/" + max + CUtils.localString(R.string.MSG_SU,"수") + ")";
		} else {
			str = "(" + CUtils.localString(R.string.MSG_CURRENT,"현재") + " " + seq + CUtils.localString(R.string.MSG_SU,"수") + ")";
		}
		SetTitle(_tmpTitle, 0, str);
		Point sasuk = _board.getSasukCount();
		_userBar.SetBSasuk(sasuk.x);
		_userBar.SetWSasuk(sasuk.y);
		_refDoNo = 0;
		if ( isAnyComments() ) _cmdBar.ShowButton(_b_comment);
		else _cmdBar.InVisibleButton(_b_comment);
	}
	void saveStone(TGameMPacket obj) { 
		synchronized (this) { _savedStones.add(obj); } // the receive thread adds, releaseStones takes them on the UI thread
		// A move with MoveP.x of 0 is treated as a pass, and a message box tells the viewer.
		if ( obj.MoveP.x == 0 ) {
			String lstr = CUtils.localString(R.string.MSG_TURNPASS,"상대방이 순서넘김(착수포기)하였습니다.");
			CMessageBox mbox = new CMessageBox(CMessageBox.MBS_NONE, 0, lstr) { 
				@Override
				public void onSelect(int b) { }
			};
			mbox.show();
		}
	}
	/**
	 * Replays held moves only outside analysis mode. onStopReview calls it again after analysis
	 * ends.
	 */
	void releaseStones() { 
		if(_board.isAnalysisMode()) return; 
		synchronized (this) {
			int count = _savedStones.size();
			for (int i = 0; i < count; i++) {
				TGameMPacket gm = _savedStones.get(i);
				if ( gm != null ) {
					int x = gm.MoveP.x;  
					int y = gm.MoveP.y; 
					if ( i < count ) {
						_board.onGameMove(x,y);
						// The stone value is offset by 1 to pick the clock side, so Stone 0
						// updates side 1.
						_btimer.setTimeInfo(gm.Stone+1, gm.NTime.RTime, gm.NTime.TickC, gm.NTime.TickO);
						setTurn(_board.getCurTurn());
						updateSeqNo(); 
					}
				}
			}
			// The board is redrawn once and the list cleared only when something was replayed.
			if(count>0) {
				_board.setNeedsDisplay();
				_savedStones.clear();
			}
		}
	}
	void freeStones() {
		if ( _savedStones != null ) _savedStones.clear(); 
	}
	///////////////////////////////////////////////////////////////////////
	void onSeek() { 
		stopAuto();
		int max=_board.getMaxSeqNo();
		if(_prevSlidePos<0) _prevSlidePos=max;
		int n=(int)(_naviBar.GetSeekValue()*max); 
		int delt = _prevSlidePos-n;		
		if(delt>0) {
			for(int i=0; i<delt; i++) {
				_board.goBackward__();
			}
		} else {
			delt*=-1;
			for(int i=0; i<delt; i++) {
				_board.goForeward__(); 
			}
		}
		// After the forward branch negates delt, it is never negative. So delt > 0 means the board
		// moved in either direction, and the screen then needs a redraw.
		if(delt>0){
			_board.setNeedsDisplay();
			updateSeqNo();
		}		
		_prevSlidePos=n;
		// Reaching the last move also replays any moves held while the viewer was behind.
		if(_prevSlidePos==max) releaseStones();		 
	} 
	/**
	 * Sets the slider to the shown move divided by the last move, for example 30 of 120 gives
	 * 0.25. It records the shown move as the slider position, so the next onSeek measures from
	 * there.
	 */
	void updateSlider(){
		int cur = _board.getSeqNo();
		int max = _board.getMaxSeqNo();
		float pos = (float)cur/(float)max;
		_naviBar.SetSeekValue(pos);
		_prevSlidePos = cur;
	}
    /**
     * Steps back one move and then refreshes the counter, the slider and the comments.
     */
    void onBack() {
    	stopAuto();
    	if ( _board.canBackward() ) {
            _board.goBackward();
            updateSeqNo(); 
            updateSlider();
            initComments();
    	}
    };
    /**
     * At the end of the recorded moves, a forward step instead replays the moves held in
     * _savedStones.
     */
    void onFore() { 
    	stopAuto();
    	if ( _board.canForeward() ) { 
    		_board.goForeward();
            updateSeqNo(); 
            updateSlider();
            initComments();
            CSoundMgr.getInstance().play(0); 
    	} else releaseStones();
    };
    ///////////////////////////////////////////////////////////////////////
    void onAuto() {
    	// A new timer is created only when none is running, so repeated presses do not stack
    	// timers. Every 2000 ms the tick flips the auto button to its stop state if it still shows
    	// auto, then steps forward.
    	if ( _atimer == null ) {
    		_atimer = new CTTimer();
    		_atimer.start2(2000, new Runnable() { 
    			@Override
    			public void run() { 
    				if ( _naviBar != null && _naviBar.GetAutoBtnState() == CNaviBar.CID_ONAUTO ) 
    					_naviBar.SetStop();
    				onTimer(); 
    			} 
    		});
    	} 
    }
    /**
     * Drops the timer and sets the auto button back to auto if it was showing stop.
     */
    void stopAuto() {
    	if ( _atimer != null ) {
    		_atimer.stop();
    		_atimer = null;
        	//--------------------------------------------
        	//-- resume navibar -------- 
        	if ( _naviBar != null && _naviBar.GetAutoBtnState() == CNaviBar.CID_ONSTOP ) 
        		_naviBar.SetAuto();
    	} 
    }
    /**
     * Auto play steps forward each tick. At the end it replays the held moves and stops itself.
     */
    void onTimer() {
    	if ( _board.canForeward() ) { 
    		_board.goForeward();
            updateSeqNo(); 
            updateSlider();
            initComments();
            CSoundMgr.getInstance().play(0); 
    	} else {
    		releaseStones();
    		stopAuto();
    	} 
    }
    ///////////////////////////////////////////////////////////////////////
    void backwardToFirst() {
    	stopAuto();
    	while ( _board.canBackward() ) {
            _board.goBackward__();
            updateSlider();
    	}
    	updateSeqNo();
    	_board.setNeedsDisplay();
    }
    /**
     * Unlike backwardToFirst, this also replays held moves once the end is reached.
     */
    void forewardToEnd() { 
    	stopAuto();
    	while ( _board.canForeward() ) { 
            _board.goForeward__();
            updateSlider();
    	}  
        updateSeqNo();
        releaseStones();
        _board.setNeedsDisplay();
    }
    ///////////////////////////////////////////////////////////////////////
    void onAnalysis() {
    	stopAuto();
    	// Analysis starts only when it is not already on and CMyInfo.canAccess2 allows the current
    	// session count. The analysis button is then turned into a stop-review button.
    	if ( !_board.isAnalysisMode() && CMyInfo.canAccess2(12,_self_put_count) ) {
    		_board.setAnalysisMode(true);
    		updateTitleText(true);
    		String s =  CUtils.localString(R.string.BTN_PRE_PLAY_QUIT,"검토마침");
    		_cmdBar.ChangeButton(_b_analysis, s, new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				onStopReview();
    			}
    		});
    		++_self_put_count;
    	}
    } 
    void onStopReview() { 
    	stopAuto();
    	// Analysis mode is switched off before releaseStones, because releaseStones returns at
    	// once while analysis is on. Moves that came in during the review are applied here.
    	if ( _board.isAnalysisMode() ) { 
    		_board.setAnalysisMode(false); 
    		updateTitleText(false);
    		releaseStones();
    		updateSeqNo();
    		
    		String s =  CUtils.localString(R.string.BTN_PRE_PLAY,"놓아보기");
    		_cmdBar.ChangeButton(_b_analysis, s, new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				onAnalysis();
    			}
    		});
    	}
    }
    void onComment() {
    	stopAuto();
		Intent it = new Intent(this, CCommentsView.class);
		// The comment list opens at the move number the board is showing.
		int no = _board.getSeqNo();
		it.putExtra("seqno", no);
		startActivity(it);
    }
    ///////////////////////////////////////////////////////////////////////
    boolean isAnyDoing(TGameMPacket gm) {
    	boolean doing;
    	if ( _board.isAnalysisMode() || _board.canForeward() ) {
    		saveStone(gm); 
    		doing = true;
    	} else doing = false ;
    	return doing;
    }
    ///////////////////////////////////////////////////////////////////////
    void onEstimate() {
    	// The estimate runs only if CMyInfo.canAccess2 allows the board's analysis count. Both
    	// selecting and closing the box hide the estimate overlay again.
    	if ( CMyInfo.canAccess2(11,_board.getAnalysisCount()) ) {
	    	_board.showAnalysisResult(true);
	    	String msg = _board.doAnalysis();
	    	CMessageBox mbox = new CMessageBox(CMessageBox.MBS_ANALYSIS, 0, msg) { 
				@Override
				public void onSelect(int b) {
					_board.showAnalysisResult(false);
					_board.setNeedsDisplay();
				}
				@Override
				public void onClose() {
					super.onClose();
					_board.showAnalysisResult(false);
					_board.setNeedsDisplay();
				}
	    	};
	    	mbox.show();
    	} 
    }
	///////////////////////////////////////////////////////////////////////////////////
	//
	///////////////////////////////////////////////////////////////////////////////////
	public void net_onOpen(int err) { 
		super.net_onOpen(err);
	}
	/////////////////////////////////////////////////////////////////
	public void net_handleData(byte[] buff) {
		THeadPkt h = new THeadPkt(); 
		h.unpack(buff);
		switch (h.PktKind) {
		case '\uf23a':  open(buff); break;				
		case '\uf438':  open(buff); break;
		case '\uf244':  _gi.unpack(buff); break;	
		case '\uf44c':  _gi.unpack(buff); break;
		case '\uf23f':  {
			TGameMPacket gm = new TGameMPacket();
			gm.unpack(buff); 
			if ( !isAnyDoing(gm) ) {
				synchronized (this) { _qMPacket.add(gm); }
	    	}
		};break;			
		case '\uf442':  {
			TGameMPacket gm = new TGameMPacket();
			gm.unpack(buff); 
			if ( !isAnyDoing(gm) ) {
				synchronized (this) { _qMPacket.add(gm); }
	    	} 
		};break;
		case '\uf230':   {
			// A size outside the buffer drops the packet. Otherwise a 0 byte is written just after
			// the packet to end its text. For example, PktSize 40 in a 64-byte buffer sets
			// buff[40] = 0. When the size equals the buffer length, nothing is written.
			if ( h.PktSize < 0 || h.PktSize > buff.length ) break;
			if ( h.PktSize < buff.length ) buff[h.PktSize] = 0;
			THelpPacket hp = new THelpPacket();
			hp.unpack(buff);
			// appendRefDiag has to run before _hpRef is replaced, because it numbers the new
			// diagram from the previous one.
			appendRefDiag(hp);
			_hpRef = hp;
		};break;			
		case '\uf235':   {
			if ( h.PktSize < 0 || h.PktSize > buff.length ) break;
			if ( h.PktSize < buff.length ) buff[h.PktSize] = 0;
			THelpPacket hp = new THelpPacket();
			hp.unpack(buff);
			appendHelpText(hp);
			_hpTxt = hp;
		};break;	
		// Both result kinds refresh _gresult. The game-end UI kinds 62080 and 62550 then show it.
		case '\uf280':   _rp.unpack(buff); _gresult = getGameResult(_rp);  break; 				
		case '\uf456':   _rp.unpack(buff); _gresult = getGameResult(_rp);  break;				
		
		// Chat packets go straight to the chat view.
		case '\u8cf5':  
		case '\u8cff':  
		case '\u8d04': 
			_vwchat.net_handleData(buff); break; 
		}
	}
	///////////////////////////////////////////////////////////////////////
	public void net_handleUI(int kind) {
		switch (kind) {
		case 36085	 	:  
		case 36095 	: 
		case 36100 	 	: 
			_vwchat.net_handleUI(kind);
			break;
		case 62000	 	: 
			if ( !_doingDump ) {
				int seqn = _board.getSeqNo();
				if ( seqn == _hpRef.SeqN ) { 
					int no = _hpRef.ICnt; 
					String rdo = CUtils.localString(R.string.MSG_DIAGRAM,"참고도");
			   		String anch = rdo+" "+(int)_hpRef.SeqN+"-"+no;  
			   		String hstr = "<a href='file://review-"+(int)_hpRef.SeqN+"-"+no+"'>"+anch+"</a><br>";
					_cmtView.setComment(hstr);
					_cmdBar.ShowButton(_b_comment);
				}
			}
			break;
		case 62005	   	: 
			if ( !_doingDump ) {
				int seqn = _board.getSeqNo();
				// The help text is shown only when the board is on the move it belongs to.
				if ( seqn == _hpTxt.SeqN ) {
					_cmtView.setComment(helpHtml(_hpTxt));
					_cmdBar.ShowButton(_b_comment);
				}
			}
			break;
		case 62010 : 
			open();
			break;
		case 62015  :
		case 62530 : 		
			if(_board.isAnalysisMode()) break; // 검토 중에는 수행하지 않고 모아만 둡니다.
			// Queued moves are applied only at the live end. Otherwise they stay in _qMPacket.
			if ( !_board.canForeward() ) { 
				synchronized (this) {
					for (int i = 0; i < _qMPacket.size(); i++) {
						TGameMPacket _gm = _qMPacket.get(i);
						// sn is the packet's move number minus the board's last move. When sn is 0
						// or less, the move rewrites one the board already holds. For example,
						// with 50 moves, MoveS 49 gives sn -1. forewardToEnd then the loop step
						// back twice to move 48, so the packet is played as move 49.
						int x = _gm.MoveP.x, y = _gm.MoveP.y, sn = _gm.MoveS - _board.getMaxSeqNo(); 
						if ( sn <= 0 ) {
							stopAuto();
				    		forewardToEnd();
							for(;sn<=0;sn++)
								_board.goBackward__();
						}
						// 
						_board.onGameMove(x,y);
						//
						if ( _board._scale > 1 ) setViewportToLastStone();
						//
						int tt = _board.getCurTurn() == 2 ? 1 : 2;
						_btimer.setTimeInfo(tt, _gm.NTime.RTime, _gm.NTime.TickC, _gm.NTime.TickO);
						setTurn(_board.getCurTurn());
						updateSeqNo();
					} 
					// The sound plays and the board redraws once per batch, not once per move.
					if ( _qMPacket.size() > 0 ) {
						CSoundMgr.getInstance().play(0); 
						_board.setNeedsDisplay();
						_qMPacket.clear();
					}
				}
			} 
			break;
		// Builds the board from _gi. Both clocks are loaded with the times stored by open(byte[]),
		// drawn, and started.
		case 62020: {
			_board.initLiveBoard(_gi);
			_board.setNeedsDisplay();
			_btimer.setTimeInfo(1, _BTime, _BTick, _BTicO);
			_btimer.setTimeInfo(2, _WTime, _WTick, _WTicO);
			_btimer.update(1);
			_btimer.update(2);
			_btimer.start();
			setTurn(_board.getCurTurn());
			updateSeqNo();
		};break;
	    case 62030:
	    	// Marks the start of a bulk replay; comment updates are held until kind 62035.
	    	_doingDump = true;
	    	break;
	    case 62035:
	    	_doingDump = false;
	    	initComments(); 
	    	OroBaduk.__stop_nipp();
	    	break;	  
	     
	    // Game over. The clocks stop, the result is shown in a box, in chat and in the title, and
	    // the comment pane switches to the game conditions.
	    case 62080: {
	    	_btimer.stop();
	    	_userBar.StopTimer();
	    	CMessageBox mbox = new CMessageBox(CMessageBox.MBS_NONE, 0, _gresult) {
				@Override
				public void onSelect(int b) { }
			};
			mbox.show();
			//
			_vwchat.chatMsg(0,"대국종료 : " + _gresult);
	    	String title = getGameTitle() + " >> " + _gresult;  
			String sub = _titleBar.GetSubTitle(); 
			SetTitle(title,0,sub);
			setLiveInfo(); 
	    };break;  
	    // Reapplies the start fields and then shows the game conditions in the comment pane.
	    case 62520: open(); setLiveInfo(); break;
	    case 62550:  {
	    	_btimer.stop();
	    	_userBar.StopTimer();
			CMessageBox mbox = new CMessageBox(CMessageBox.MBS_NONE, 0, _gresult) {
				@Override
				public void onSelect(int b) { }
			};
			mbox.show();
			//
			_vwchat.chatMsg(0,"대국종료 : " + _gresult);
	    	String title = getGameTitle() + " >> " + _gresult;  
			String sub = _titleBar.GetSubTitle(); 
			SetTitle(title,0,sub);
			setLiveInfo();  
	    };break;
	    case 62540: {
	    	_board.initLiveBoard(_gi);
			_board.setNeedsDisplay();
			_btimer.setTimeInfo(1, _BTime, _BTick, _BTicO);
			_btimer.setTimeInfo(2, _WTime, _WTick, _WTicO);
			_btimer.update(1);
			_btimer.update(2);
			_btimer.start();
			setTurn(_board.getCurTurn());
			updateSeqNo();
	    }; 	break;
		}
	}
	public void net_onClose() { 
		super.net_onClose(); 
	}
	/**
	 * A forced close from the network also closes this screen.
	 */
	public void net_onCloseForcibly() { 
		super.net_onCloseForcibly();
		finish();
	}
	/**
	 * The result kind is offset by 1 before matching. So RKind 0 is a tie, and RKind 1 is a win by
	 * DiffV points, with Winer 1 meaning black and any other value white. Kinds 2 to 4 are
	 * resignation, time and foul wins. Kinds 5 to 7 give fixed texts, and anything else gives an
	 * empty string.
	 */
	String getGameResult(TGRsltPacket r) {
		String res;		
		switch(r.RKind+1) {
			case 1: res = CUtils.localString(R.string.MSG_TIE,"무승부"); break;
			case 2: { //흑승,백승은 이렇게 나타냅니다
				if ( r.Winer == 1 ) { 
					if ( CMyInfo._lang == CMyInfo.LANG_ENGLISH ) {
						res = "Black wins by "+r.DiffV+" points!!";
					} else {
						String s = CUtils.localString(R.string.MSG_BLACK,"흑");
						String t = CUtils.localString(R.string.MSG_N_WIN,"");
						res = s + " " + r.DiffV + t + "!!";
					}
				} else {
					if ( CMyInfo._lang == CMyInfo.LANG_ENGLISH ) {
						res = "White wins by "+r.DiffV+" points!!";
					} else {
						String s = CUtils.localString(R.string.MSG_WHITE,"백");
						String t = CUtils.localString(R.string.MSG_N_WIN,"");
						res = s + " " + r.DiffV + t + "!!";
					}
				};
			} break;
			case 3: if (r.Winer == 1) res = CUtils.localString(R.string.MSG_BLACK_BULGAE_WIN,"흑 불계승"); else res = CUtils.localString(R.string.MSG_WHITE_BULGAE_WIN,"백 불계승"); break;
			case 4: if (r.Winer == 1) res = CUtils.localString(R.string.MSG_BLACK_TIMEWIN,"흑 시간승"); else res = CUtils.localString(R.string.MSG_WHITE_TIMEWIN,"백 시간승"); break;
			case 5: if (r.Winer == 1) res = CUtils.localString(R.string.MSG_BLACK_FOUL_WIN,"흑 반칙승"); else res = CUtils.localString(R.string.MSG_WHITE_FOUL_WIN,"백 반칙승"); break;
			case 6: res = CUtils.localString(R.string.MSG_INVALIDATION,"무효"); break;
			case 7: res = CUtils.localString(R.string.MSG_BOTH_LOSE,"양자패"); break;
			case 8: res = CUtils.localString(R.string.MSG_RESULT_ETC,"기타"); break; 
			default: res = "";
		}
		return res;
	} 
	/**
	 * Side 1 is black and any other side is white. The user bar gets that side's remaining
	 * byo-yomi count from the clock, and the time and count text joined by a space.
	 */
	public void time_onUpdate(int t, String s, String c) {
		super.time_onUpdate(t, s, c);
		int ticko;
		if ( t == 1 ) ticko = _btimer._BTicO;
		else          ticko = _btimer._WTicO;
		_userBar.SetTickC(t, ticko);
		_userBar.SetTimeInfo(t, s+" "+c);
	}
	public void time_onTimeover() {
		super.time_onTimeover(); 
	}
	public void time_onCountdown(int t, int count) {
		super.time_onCountdown(t, count);
	}
	/////////////////////////////////////////////////////////////////
	public void scrollBy(int dx, int dy) {
		_h_scroll.smoothScrollBy(dx, 0);
		_v_scroll.smoothScrollBy(0, dy);
	}
	public void scrollTo(final int x, final int y) { 
		// The scroll is posted to OroBaduk.__gHandler, so it runs later on that handler's thread
		// rather than inside the caller.
		OroBaduk.__gHandler.post(new Runnable(){
			@Override
			public void run() {
				_h_scroll.scrollTo(x, 0);
				_v_scroll.scrollTo(0, y);
				_board.setNeedsDisplay();
			}
		});
	}
	/**
	 * Handles touches on the scroll views. Several fingers zoom out, or step back once per
	 * gesture. A single tap either steps forward, zooms in, places a stone or undoes one,
	 * depending on zoom and analysis mode. A drag pans the unzoomed view.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		Point curPoint=new Point(); 
	    int touch_n = event.getPointerCount(); 
	    // a multi-pointer touch zooms out, or steps back one move once per gesture, whose up is then no tap
	    if(touch_n > 1) {
	    	if ( _board.canZoomOut() )		 zoomOut();
	    	else if(!_steppedBack && !_board.isAnalysisMode()) { onBack(); _steppedBack = true; }
	    } else
	    switch(event.getAction()) {
		    case MotionEvent.ACTION_DOWN:
		    	_steppedBack = false;
		    	_anchor1.x = (int)event.getX(0);
		    	_anchor1.y = (int)event.getY(0);
		    	_touch_p1.x = _anchor1.x;
		    	_touch_p1.y = _anchor1.y;
		        break;
		    case MotionEvent.ACTION_UP:  
		    	if ( _steppedBack ) break;
		    	// The x position is shifted by the horizontal scroll offset, so board pixels are
		    	// compared with board pixels.
		    	curPoint.x = (int)event.getX(0) + _h_scroll.getScrollX();
		    	curPoint.y = (int)event.getY(0); 
		        if ( _board.isZoomIn() ) {
		        	_touch_p1.x += _h_scroll.getScrollX();
		        	// canTouch compares the down and up points to decide whether this was a tap on
		        	// the zoomed board. If it was not a tap, the touch just steps forward.
		        	if ( _board.canTouch(_touch_p1, curPoint) ) {
		        		Point _p = _board.cvtPixToIdx(curPoint);
		        		if ( _board.isAnalysisMode() ) {
		        			// In analysis, tapping the stone just played takes it back.
		        			if ( _board.isLastStone(_p) )
		        				{ onBack(); if ( _board.canZoomOut() ) zoomOut(); break;} 
		        			if ( _board.putStone(_p) ) {  
				    			_board.setNeedsDisplay();
				    			CSoundMgr.getInstance().play(0); 
				    			if ( _board.canZoomOut() ) zoomOut();
		    				}
		        		} else { onFore(); break; }
		        	} else onFore(); 
		    		break;
		        } else {
		        	if ( _board.isAnalysisMode() ) {
		        		float _scale = _board.getDefaultScale();
		        		// In analysis, a tap on the unzoomed board zooms into the point canZoomIn
		        		// returns for the default scale, and scrolls there.
		        		Point _p = _board.canZoomIn(curPoint, _scale);
		        		if ( _p != null ) {
		        			zoomIn();
		        			scrollTo(_p.x, _p.y);  
		        		}
		        		break;
		        	} else { onFore(); break; } 
		        }
		    case MotionEvent.ACTION_MOVE:  
		    	// 줌인일때는 스크롤링 금지 
		    	if(!_board.isZoomIn()) {
			    	curPoint.x = (int)event.getX(0); 
			    	curPoint.y = (int)event.getY(0);
			    	if ( curPoint.x < 0
			    			|| curPoint.x > _board.getBoardWidth()
			    			|| curPoint.y < 0
			    			|| curPoint.y > _board.getBoardHeight() ) break;
		    		// The scroll amount is the anchor minus the finger position, so dragging left
		    		// scrolls the view right.
		    		int x = _anchor1.x - curPoint.x;
		    		int y = _anchor1.y - curPoint.y;
		    		// A dead zone of a quarter cell ignores small jitter. For example, a 40-pixel
		    		// cell needs a move of more than 10 pixels on either axis.
		    		int cell = _board.getCurrentCell()/4; 
		    		if ( Math.abs(x) <= cell && Math.abs(y) <= cell ) break;
			    	scrollBy(x, y); 
			    	_anchor1.x = curPoint.x;
			    	_anchor1.y = curPoint.y;
		    	}
		        break;
		}
	    // Every touch is consumed, so the scroll views do not scroll on their own.
	    return true;		
	}
	/**
	 * Moves the viewport to the last stone's board point and scrolls to the offset the board
	 * returns.
	 */
	void setViewportToLastStone() {
		TMoveRec mr = _board.getLastStone();
		if ( mr != null ) {
			Point _p = _board.setViewport(new Point(mr.px,mr.py));
			scrollTo(_p.x, _p.y); 
		}
	}
	boolean isAnyComments() {
		int sn = _board.getSeqNo();
		return isRefDiag(sn) || isHelpText(sn);
	}
	/**
	 * Mode 1 leaves the comment pane as it is. Mode 0 rebuilds it from every help text for the
	 * shown move, followed by a link for each reference diagram of that move.
	 */
	void initComments() { 
		if ( _mode == 1 ) return;
		_cmtView.Clear();
		//
		String hstr="";  
		int sn = _board.getSeqNo();
		THelpPacket hp;
		for(int i=0;i<_savedHelps.size();i++) {
			hp = _savedHelps.get(i);
			if(hp.SeqN==sn) {
				hstr += helpHtml(hp);
			}
		}
		//
		String rdo = CUtils.localString(R.string.MSG_DIAGRAM,"참고도");
		for(int j=0;j<_refdiags.size();j++) {
			hp = _refdiags.get(j);
			if(hp.SeqN==sn) {
				int no = hp.ICnt;
		   		String anch = rdo+" "+(int)hp.SeqN+"-"+no; 
				hstr += "<a href='file://review-"+(int)hp.SeqN+"-"+no+"'>"+anch+"</a><br>";
			}
		}
		//
		_cmtView.setComment(hstr); 
	}
	void appendHelpText(THelpPacket hp) { 
		if(hp != null) {
			_savedHelps.add(hp);
		}
	}
	/**
	 * For example, SeqN 12 with text "x" gives "[12] x" in blue, followed by a line break.
	 */
	String helpHtml(THelpPacket hp) {
		return "<font color='#0080FF'>["+(int)hp.SeqN+"] "+hp.Text+"</font><br>";
	}
	boolean isHelpText(int sn) {
		for(int i=0;i<_savedHelps.size();i++) { 
			THelpPacket hp = _savedHelps.get(i);
			if(hp.SeqN == sn) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Joins the plain-text help entries for one move. The scan stops at the first entry past that
	 * move.
	 */
	public String getHelpTexts(int sn) {
		String str="";
		for(int i=0;i<_savedHelps.size();i++) {
			THelpPacket hp = _savedHelps.get(i);
			if(hp.SeqN>sn) break;
			if(hp.SeqN==sn) {
				str += "["+(int)hp.SeqN+"] " + hp.Text+"\n";
			}
		}
		return str;
	}
	/**
	 * Scans from the newest entry and returns the move number of the first help text below sn, or
	 * -1 if there is none.
	 */
	public int getPrevHelp(int sn) {
		for(int i=_savedHelps.size()-1;i>=0;i--) {
			THelpPacket hp = _savedHelps.get(i);
			if(hp.SeqN < sn) {
				return hp.SeqN;
			}
		}
		return -1;
	}
	/**
	 * Returns the move number of the first stored help text after sn, or -1 if there is none.
	 */
	public int getNextHelp(int sn) {
		for(int i=0;i<_savedHelps.size();i++) {
			THelpPacket hp = _savedHelps.get(i);
			if(hp.SeqN > sn) {
				return hp.SeqN;
			} 
		}
		return -1;
	}
	/**
	 * Numbers diagrams within a move. If the previous diagram was for the same move, its number
	 * plus 1 is used; otherwise numbering starts at 1. For example, a third diagram on move 30
	 * gets ICnt 3.
	 */
	void appendRefDiag(THelpPacket hp) { 
		if(hp != null) {
			int no = 0; 
			if ( _hpRef != null ) {
				int seqn = _hpRef.SeqN;
				if(seqn == hp.SeqN) no = _hpRef.ICnt; 
			}
			++no;
			hp.ICnt = (byte)no;
			_refdiags.add(hp);
		}
	}
	/**
	 * Finds a diagram by move number and number within the move, or returns null.
	 */
	public THelpPacket getRefDo(int seqn, int no) {
		THelpPacket hp;
		for(int i=0;i<_refdiags.size();i++) {
			hp = _refdiags.get(i);
			if(hp.SeqN==seqn && hp.ICnt==no) {
				return hp;
			}
		}
		return null;
	}
	/**
	 * Adds the diagrams for move sn to array and renumbers their ICnt from 1 in list order,
	 * overwriting the stored numbers.
	 */
	public void getRefDos(int sn, ArrayList<THelpPacket> array) {
		int no = 0;
		for(int i=0;i<_refdiags.size();i++) {
			THelpPacket hp = _refdiags.get(i);
			if(hp.SeqN>sn) break;
			if(hp.SeqN==sn) {
				no++;
				hp.ICnt = (byte)no; 
				array.add(hp);
			}
		}
	}
	boolean isRefDiag(int sn) {
		for(int i=0;i<_refdiags.size();i++) { 
			THelpPacket hp = _refdiags.get(i);
			if(hp.SeqN == sn) return true;
		}
		return false;
	}
	/**
	 * Like getPrevHelp, but over reference diagrams.
	 */
	public int getPrevRefDiag(int sn) {
		for(int i=_refdiags.size()-1;i>=0;i--) {
			THelpPacket hp = _refdiags.get(i);
			if(hp.SeqN < sn) {
				return hp.SeqN;
			}
		}
		return -1;
	}
	public int getNextRefDiag(int sn) {
		for(int i=0;i<_refdiags.size();i++) {
			THelpPacket hp = _refdiags.get(i);
			if(hp.SeqN > sn) {
				return hp.SeqN;
			} 
		}
		return -1;
	} 
	/**
	 * Writes the handicap or komi, the base time in minutes and the byo-yomi as HTML. It replaces
	 * whatever the comment pane held.
	 */
	public void setLiveInfo() {
		String str = "";
		String data = CUtils.getKomivString(_Handi, ""+_KomiV);
		String title = CUtils.localString(R.string.LAB_GRULE,"대국조건"); 
		str += ("<font color='#0080FF'>■ "+title+"</font><br>");
		str += ("&nbsp;&nbsp;&nbsp;&nbsp;"+data+"<br>");
		title = CUtils.localString(R.string.RUL_TITLE_4,"제한시간"); 
		str += ("<font color='#0080FF'>■ "+title+"</font><br>");
		data = (_BaseT/60)+CUtils.localString(R.string.RUL_BASET_0,"분"); 
		str += ("&nbsp;&nbsp;&nbsp;&nbsp;"+data+"<br>");
		String s = CUtils.localString(R.string.INF_TIME_SEC, "");
		String t = CUtils.localString(R.string.INF_TIME_CNT, "");
		data = "" + _TickT + " " + s + ", " + _TickC + " " + t;
		title = CUtils.localString(R.string.INF_TITLE_2,"초읽기"); 
		str += ("<font color='#0080FF'>■ "+title+"</font><br>");
		str += ("&nbsp;&nbsp;&nbsp;&nbsp;"+data+"<br>");
		_cmtView.Clear();
		_cmtView.setComment(str);
	}
	///////////////////////////////////////////////////////////////////////
	@Override 
	public void onLink(String url) { 
		StringTokenizer st = new StringTokenizer(url, "-");
		st.nextToken();
		int seq = Integer.parseInt(st.nextToken());
		int no = Integer.parseInt(st.nextToken()); 
		THelpPacket hp = getRefDo(seq,no); 
		if(hp != null) {
			// A found diagram opens in CReviewBoard, with its title and its text as the data.
			Intent it = new Intent(this, CReviewBoard.class);
			String str = CUtils.localString(R.string.MSG_DIAGRAM,"참고도");
			String name = str+" "+(int)hp.SeqN+"-"+hp.ICnt; 
			it.putExtra("title", name);
			it.putExtra("data", hp.Text);
			startActivity(it); 
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results from activities started through the chat view are passed back to it.
		_vwchat.onActivityResult(requestCode, resultCode, data);
	}
}
