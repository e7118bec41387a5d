/*
 * Runs the screen on which a user watches a live stone game between two other players: onCreate
 * builds the views and enters the room slot given by the intent, and the network callbacks drive
 * everything after that. net_handleData unpacks each packet into fields or lists, and net_handleUI
 * then acts on a kind code by reading them, so a packet's data must be unpacked before its UI case
 * runs; the lists shared by both sides are guarded by this. Incoming moves are played at once only
 * when the viewer is at the last move outside analysis mode; otherwise they wait in _savedStones
 * until releaseStones. CMyInfo._gmode carries the game phase between methods: setGame clears it,
 * gameStop sets 4 and gameEnd sets 5, and drawing, stepping and leaving all read it.
 */
package jp.or.torviren.ugen_tab.games;

import android.content.Intent;
import android.graphics.Canvas;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import jp.or.torviren.ugen_tab.OroBaduk;
import jp.or.torviren.ugen_tab.R;
import jp.or.torviren.ugen_tab.base.CBTimer;
import jp.or.torviren.ugen_tab.base.CBoard;
import jp.or.torviren.ugen_tab.base.CBoardActivity;
import jp.or.torviren.ugen_tab.base.CBoardProc;
import jp.or.torviren.ugen_tab.base.CDBHandler;
import jp.or.torviren.ugen_tab.base.CGibo;
import jp.or.torviren.ugen_tab.base.CMyInfo;
import jp.or.torviren.ugen_tab.base.CSoundMgr;
import jp.or.torviren.ugen_tab.base.CTTimer;
import jp.or.torviren.ugen_tab.base.CUtils;
import jp.or.torviren.ugen_tab.common.CChat;
import jp.or.torviren.ugen_tab.common.CCmdBar;
import jp.or.torviren.ugen_tab.common.CMessageBox;
import jp.or.torviren.ugen_tab.common.CNaviBar;
import jp.or.torviren.ugen_tab.common.CTitleBar;
import jp.or.torviren.ugen_tab.common.CUserBar;
import jp.or.torviren.ugen_tab.common.CUserList;
import jp.or.torviren.ugen_tab.lobby.CSetting;
import jp.or.torviren.ugen_tab.network.CNetwork;
import jp.or.torviren.ugen_tab.network.Protocol;

/**
 * Acts as its own listener for the navigation buttons, the seek bar and the touches on both scroll
 * views, and overrides the base activity's network, board-drawing and timer callbacks.
 */
public class CWatchBoard extends CBoardActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener {
	
	//*** variables for drawing board
	ScrollView _v_scroll = null;
	HorizontalScrollView _h_scroll = null;
	CBoard	_board = null;
	
	//*** toolbar
	CCmdBar 	_cmdBar = null;
	CUserBar 	_userBar = null;
	CNaviBar	_naviBar = null;
	
	//*** user list
	CUserList	_userList = null;

	//*** chat view
	CChat		_vwchat = null;

	//*** for timers ***//
	CBTimer		_btimer;
	CTTimer		_atimer;
	
	//*** game data passed by intent
	int			_SlotN;
	int			_GameN;
	int			_nUser;
	int			_MoveS;
	int			_Handi;
	int			_BLang;
	int			_WLang;
	int			_BGlvl;
	int			_WGlvl;
	String		_BName;
	String		_WName;
	String		_BNick;
	String		_WNick;
	/**
	 * -1 means no seek position yet; onSeek then takes the last move as its starting point.
	 */
	int			_prevSlidePos = -1;
	
	//*** variables for game process
	int		_b_analysis = -1;
	int		_b_estimate = -1;
	/**
	 * Packet buffers that net_handleData refills in place and that net_handleUI and setInfo read
	 * afterwards.
	 */
	Protocol.TGameHPacket _ginfo = new Protocol.TGameHPacket();
	Protocol.TGameIPacket _gi = new Protocol.TGameIPacket();
	Protocol.TGEndPacket _ge = new Protocol.TGEndPacket();
	Protocol.TStopPacket _sp = new Protocol.TStopPacket();
	
	//*** saved stones ***//
	ArrayList<Protocol.TGameMPacket> _savedStones = new ArrayList<Protocol.TGameMPacket>();
	/**
	 * Moves received while the viewer is at the live position; case 45020 of net_handleUI plays
	 * them and empties the list.
	 */
	ArrayList<Protocol.TGameMPacket> _qMPacket = new ArrayList<Protocol.TGameMPacket>();
	
	//*** touch parameters ***//
	Point _anchor1;
	Point _anchor2;
	Point _touch_p1;
	Point _touch_p2;
	/**
	 * True once a multi-pointer touch has stepped back in the current gesture; the next
	 * ACTION_DOWN resets it, and while it is set the ACTION_UP that ends the gesture skips tap
	 * handling.
	 */
	boolean _steppedBack;
	boolean _isZoom = false;

	//*** chat variables ***//
 	int		_self_put_count = 0;
	Protocol.TMOWCPacket _cp = new Protocol.TMOWCPacket();
	Protocol.TMOLCPacket _mp = new Protocol.TMOLCPacket();
	
	//*** users in the room ***//
	public ArrayList<Protocol.TMODURec> _wusers = new ArrayList<Protocol.TMODURec>();
	
	//*** gibo to save ***//
	CGibo _sgibo;
	
	//*** title bar ***//
	CTitleBar	_titleBar;
	String		_b_name;
	String		_w_name;
	/**
	 * Last non-empty title and subtitle; SetTitle keeps them when it is called with empty strings.
	 */
	String		_tmpTitle = "";
	String		_tmpSubTitle = "";
	
	//*** function for creating activity instance
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The setup order matters: the title bar, board and bars must exist before setGame enters
		// the room and before updateTitleText reads _board and _titleBar.
		setContentView(R.layout.cwatchboard);
		super.onCreate(savedInstanceState);
		OroBaduk.__setTopActivity(this, true);
		
		setTitleButtons();
		setTimer();
		setBoard();
		setUserBar();
		setToolbar();
		setNaviToolbar();
		
		_sgibo = new CGibo();
		setGame();
		updateTitleText(false);
		
		_userList = (CUserList)findViewById(R.id.cuserlist);
		_vwchat = (CChat)findViewById(R.id.cchat);
		// Chat history 3 is cleared, and the network is asked for chat and slot-user updates;
		// onBackButtonPressed turns both off again.
		CMyInfo.clearChatArray(3);
		CNetwork.getInstance().chatOn(1, true);
		CNetwork.getInstance().startUpdateSlotUsers();
		
		OroBaduk.__stop_nipp();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onResume() {
		super.onResume();
		OroBaduk.__setTopActivity(this, true);
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// the clocks and auto play stop with the board, however it was left (leaveForcibly drops them)
		stopAuto();
		if(_btimer != null)
			_btimer.stop();
		if(_userBar != null)
			_userBar.StopTimer();
	}
	
	/**
	 * Shows an OK box for a game that has already ended; whatever the user chooses, the screen
	 * leaves the room through onBackButtonPressed.
	 */
	public void onInvalidGame() {
		CMessageBox mbox = new CMessageBox(CMessageBox.MBS_OK, 0, "この対局は終了しています。") {
			@Override
			public void onSelect(int b) {
				CWatchBoard.this.onBackButtonPressed();
			}
			
		};
		mbox.show();
	}
	
	//*** private functions ***//
	void setGame() {
		// Mode and room start at 0; a later game-info packet sets them, and case 36115 treats both
		// still being 0 as an ended game.
		CMyInfo._gmode = 0;
		CMyInfo._groom = 0;
		
		Intent intent = this.getIntent();
		_SlotN = intent.getIntExtra("SlotN", 0);
		_GameN = intent.getIntExtra("GameN", 0);
		_nUser = intent.getIntExtra("nUser", 0);
		_MoveS = intent.getIntExtra("MoveS", 0);
		_Handi = intent.getIntExtra("Handi", 0);
		_BLang = intent.getIntExtra("BLang", 0);
		_WLang = intent.getIntExtra("WLang", 0);
		_BGlvl = intent.getIntExtra("BGlvl", 0);
		_WGlvl = intent.getIntExtra("WGlvl", 0);
		_BName = intent.getStringExtra("BName");
		_WName = intent.getStringExtra("WName");
		_BNick = intent.getStringExtra("BNick");
		_WNick = intent.getStringExtra("WNick");
		
		//*** 슬롯에 입장함 ***//
		CNetwork.getInstance().enterRoom(_SlotN);
	}
	
	//*** 대국정보를 얻기
	public void setInfo(byte[] buf) {
		// Clears any earlier result so that updateTitleText stops appending it, then unpacks the
		// game info; the screen itself is updated separately by setInfo().
		if(_sgibo._RE != null) {
			_sgibo._RE = null;
		}
		_ginfo.unpack(buf);
	}
	
	public void setInfo() {
		// Applies _ginfo to the screen: the clocks get the base and tick settings and then each
		// side's remaining time, with index 1 for black and 2 for white; the board then gets its
		// type and handicap, and the user bar gets the names.
		updateTitleText(false);
		if(_btimer != null) {
			_btimer.setValue(CMyInfo._stone, _ginfo.BaseT, _ginfo.TickC, _ginfo.TickT);
			_btimer.setTimeInfo(1, _ginfo.BTime, _ginfo.BTick, _ginfo.BTicO);
			_btimer.setTimeInfo(2, _ginfo.WTime, _ginfo.WTick, _ginfo.WTicO);
			_btimer.update(1);
			_btimer.update(2);
		}
		if(_board != null) {
			_board.setInitValue(_ginfo.State, _ginfo.Handi);
		}
		if(_userBar != null) {
			_userBar.SetBflag(_BLang - 1);
			_userBar.SetWflag(_WLang - 1);
			int _sflag = CMyInfo.getMyFlag();
			String bname;
			String wname;
			
			// When the stored language equals the user's flag, real names are shown. Otherwise a
			// player's nick is shown when that player's language matches either value, and the
			// real name when neither matches. Example: a stored language of 1, a flag of 2, _BLang
			// 2 and _WLang 3 show _BNick and _WName.
			if(CMyInfo._dbi.Lang == _sflag) {
				bname = _BName;
				wname = _WName;
			}
			else {
				if(CMyInfo._dbi.Lang == _BLang)
					bname = _BNick;
				else if(_sflag == _BLang)
					bname = _BNick;
				else
					bname = _BName;
				if(CMyInfo._dbi.Lang == _WLang)
					wname = _WNick;
				else if(_sflag == _WLang)
					wname = _WNick;
				else
					wname = _WName;
			}
			// & 0xFF keeps the low byte as 0..255 before the level is turned into text.
			String glvl = CUtils.glvl2str((_BGlvl&0xFF));
			String usr = bname + " " + glvl;
			_userBar.SetBUserInfo(usr);
			
			glvl = CUtils.glvl2str((_WGlvl&0xFF));
			usr = wname + " " + glvl;
			_userBar.SetWUserInfo(usr);
			
			_userBar.SetTurn(_ginfo.NTurn + 1);
			
			_b_name = bname;
			_w_name = wname;
		}
		if(_vwchat != null) {
			String msg = String.valueOf(CMyInfo._groom) + CUtils.localString(R.string.MSG_INTO_ROOM, "번방에 들어 왔습니다.");
			_vwchat.chatMsg(0, msg);
		}
		// The view starts zoomed out whenever the board allows it.
		if(_board.canZoomOut())
			zoomOut();
	}

	/**
	 * An empty Title or subTitle leaves the stored part unchanged, and color 0 leaves the text
	 * color as it is, so updateSeqNo can refresh only the move count.
	 */
	public void SetTitle(String Title, int color, String subTitle) {
		if(Title.length() > 0)
			_tmpTitle = Title;
		if(subTitle.length() > 0)
			_tmpSubTitle = subTitle;
		if(_titleBar != null) {
			if(color != 0)
				_titleBar.SetTitleTextColor(color);
			_titleBar.SetTitle(_tmpTitle + "  " + _tmpSubTitle, "");
			_titleBar.SetTitleFontSiz(18f);
			_titleBar.setTitleWeight(0.2f, 0.6f, 0.2f);
		}
	}
	
	//*** implement SeekBar.OnSeekBarChangeListener interfaces ***//
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// fromUser is ignored, so every progress change moves the board through onSeek.
		onSeek();
	}
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	//*** implement OnClickListener interfaces ***//
	@Override
	public void onClick(View v) {
		// ids of the navigation bar buttons
		switch(v.getId()) {
		case CNaviBar.CID_ONBACK:
			onBack();
			break;
		case CNaviBar.CID_ONAUTO:
			onAuto();
			break;
		case CNaviBar.CID_ONSTOP:
			stopAuto();
			break;
		case CNaviBar.CID_ONFORE:
			onFore();
			break;
		}
	}
	
	//*** implement key-event listener ***//
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The left button reads BTN_VIEWEND only after gameEnd has replaced it; both branches
    	// leave the room, and the key event is still passed on to the base class.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		String s = CUtils.localString(R.string.BTN_VIEWEND, "보기마침");
    		if(_titleBar.getLeftButtonTitle().equals(s)) {
    			onEndView();
    		}
    		else
    			onBackButtonPressed();
    	}
    	return super.onKeyDown(keyCode, event);
    }

	//*** UI event functions ***//
	void setTitleButtons() {
		_titleBar = (CTitleBar) findViewById(R.id.ctitlebar);

		String s = CUtils.localString(R.string.BTN_LEAVE_ROOM, "퇴실하기");
		_titleBar.SetLeftButton(s, 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackButtonPressed();
			}
		});
	}

	void setTimer() {
		_btimer = new CBTimer(this);
	}
	
	/**
	 * The vertical scroll view starts as a square with the screen's width as its side; zoomIn and
	 * zoomOut resize it later. Both scroll views send their touches to onTouch.
	 */
	void setBoard() {
		_anchor1 = new Point();
		_anchor2 = new Point();
		_touch_p1 = new Point();
		_touch_p2 = new Point();

		_v_scroll = (ScrollView) findViewById(R.id.verticalScroll);
		_v_scroll.setVerticalFadingEdgeEnabled(false);
		_v_scroll.setVerticalScrollBarEnabled(true);
		_v_scroll.setOnTouchListener(this);
		
		_h_scroll = (HorizontalScrollView) findViewById(R.id.horizontalScroll);
		_h_scroll.setHorizontalFadingEdgeEnabled(false);
		_h_scroll.setHorizontalScrollBarEnabled(true);
		_h_scroll.setOnTouchListener(this);
		
		_board = (CBoard) findViewById(R.id.board);
		_board.init(this, 0);
		_v_scroll.setLayoutParams(new LinearLayout.LayoutParams(_board._screen_w, _board._screen_w));
	}
	
	void setUserBar() {
		_userBar = (CUserBar)findViewById(R.id.cuserbar);
	}
	
	void setToolbar() {
		_cmdBar = (CCmdBar)findViewById(R.id.ccmdbar);
		String s1 = CUtils.localString(R.string.BTN_PRE_PLAY, "놓아보기");
		String s2 = CUtils.localString(R.string.BTN_ESTIMATE, "형세분석");

		// Fixed ids 0 and 1 are kept in fields so that onAnalysis and onStopReview can swap the
		// first button's label and handler.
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
	
	void setNaviToolbar() {
		_naviBar = (CNaviBar)findViewById(R.id.cnavibar);
		// A seek value of 1.0 is the right end of the bar, which is the last move.
		_naviBar.SetSeekValue(1.0f);
		_naviBar.SetOnBtnsListener(this);
		_naviBar.SetOnSeekListener(this);
	}
	
	/**
	 * Builds the move-count subtitle. While the viewer is stepped back it shows the position and
	 * the total: seq 45 and max 120 give the MSG_CURRENT text, then '45/120', then the MSG_SU
	 * text, all in parentheses. At the last move it shows only the number, such as 120.
	 */
	String getCurrentSuSun() {
		String s1 = CUtils.localString(R.string.MSG_CURRENT, "현재");
		String s2 = CUtils.localString(R.string.MSG_SU, "수");
		
		int seq = _board.getSeqNo();
		int max = _board.getMaxSeqNo();
		String sub;
		if(seq < max)
			sub = "(" + s1 + " " + seq + "/" + max + s2 + ")";
		else
			sub = "(" + s1 + " " + seq + s2 + ")";
		return sub;
	}
	
	/**
	 * In analysis mode the title is yellow and fixed. Otherwise it is white and describes the
	 * handicap: Handi 0 appends black's komi as KomiV plus '.5', so 6 gives '6.5'; Handi 1 states
	 * that there is no komi; larger values show only handiString. A result stored by gameEnd
	 * follows after ' >> '.
	 */
	void updateTitleText(boolean analysis) {
		int color;
		String title;
		
		if(analysis) {
			color = Color.YELLOW;
			title = CUtils.localString(R.string.MSG_ANALYZE, "놓아보기");
		}
		else {
			color = Color.WHITE;
			int kv = _ginfo.KomiV;
			String sKomi;
			String t;
			
			switch(_ginfo.Handi) {
			case 0:
				sKomi = CUtils.localString(R.string.MSG_BLACK, "흑") + " " + kv + ".5";
				t = _board.handiString(_ginfo.Handi) + "(" + sKomi + ")";
				break;
			case 1:
				sKomi = CUtils.localString(R.string.MSG_NO_HANDICAP, "공제없음");
				t = _board.handiString(_ginfo.Handi) + "(" + sKomi + ")";
				break;
			default:
				t = _board.handiString(_ginfo.Handi);
				break;
			}
			if(_sgibo._RE != null)
				title = t + " >> " + _sgibo._RE;
			else
				title = t;
		}
	
		String sub;
		sub = getCurrentSuSun();
		
		SetTitle(title, color, sub);
	}
	
	//*** ui control functions ***//	
	void setTurn(int turn) {
		_btimer.setTurn(turn);
		_userBar.SetTurn(turn);
	}
	
	/**
	 * Lets the vertical scroll view fill its parent and sizes the board to a square of its full
	 * board width, so the two scroll views can pan it; _isZoom records the state.
	 */
	public void zoomIn() {
		int w = _board.getBoardWidth();
		int h = w;
		
		_v_scroll.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT));
		_board.setLayoutParams(new FrameLayout.LayoutParams(w, h));
		_board.refresh2();
		_board.invalidate();
		_isZoom = true;
	}
	
	/**
	 * Shrinks both the scroll view and the board back to the screen size and redraws.
	 */
	public void zoomOut() {
		int w = _board._screen_w;
		int h = _board._screen_h;
		
		_v_scroll.setLayoutParams(new LinearLayout.LayoutParams(w, h));
		_board.setLayoutParams(new FrameLayout.LayoutParams(w, h));
		_board.setNeedsDisplay();
		_isZoom = false;
	}
	
	/**
	 * Stops chat and slot-user updates and leaves the room, then stops auto play and the clocks,
	 * sets _gmode to 1 and finishes.
	 */
	void onBackButtonPressed() {
		CNetwork.getInstance().chatOn(1, false);
		CNetwork.getInstance().stopUpdateSlotUsers();
		CNetwork.getInstance().leaveRoom();
		stopAuto();
		_btimer.stop();
		_userBar.StopTimer();
		CMyInfo._gmode = 1;
		finish();
	}
	
	/**
	 * Uses leaveRoom2, then stops each timer and the user bar and sets them to null, so later
	 * calls such as onDestroy skip them.
	 */
	public void leaveForcibly() {
		CNetwork.getInstance().leaveRoom2();
		if(_atimer != null) {
			_atimer.stop();
			_atimer = null;
		}
		if(_btimer != null) {
			_btimer.stop();
			_btimer = null;
		}
		if(_userBar != null) {
			_userBar.StopTimer();
			_userBar = null;
		}
		finish();
	}
	
	/**
	 * Keeps the title and its color and replaces only the subtitle, then shows each side's sasuk
	 * count from _board, x for black and y for white.
	 */
	void updateSeqNo() {
		String sub = getCurrentSuSun();
		SetTitle(_tmpTitle, 0, sub);
		
		Point sasuk = _board.getSasukCount();
		_userBar.SetBSasuk(sasuk.x);
		_userBar.SetWSasuk(sasuk.y);
	}
	
	/**
	 * An x of 0 shows the MSG_TURNPASS box at once, while the move itself still waits in the list.
	 */
	void saveStone(Protocol.TGameMPacket obj) {
		// the receive thread adds while releaseStones takes them on the UI thread
		synchronized(this) { _savedStones.add(obj); }
		if(obj.MoveP.x == 0) {
			String lstr = CUtils.localString(R.string.MSG_TURNPASS, "상대방이 순서넘김(착수포기)하였습니다.");
			CMessageBox mbox = new CMessageBox(CMessageBox.MBS_NONE, 0, lstr) {
				@Override
				public void onSelect(int b) {
					
				}
			};
			mbox.show();
		}
	}
	
	/**
	 * Does nothing in analysis mode, so the saved moves stay queued. Otherwise it plays them in
	 * arrival order and sets the mover's clock: Stone+1 maps 0 to clock 1, black, and 1 to clock
	 * 2, white. It updates the turn and the count for each move, then clears the list with a
	 * single redraw.
	 */
	void releaseStones() {
		if(_board.isAnalysisMode())
			return;
		synchronized(this) {
			Protocol.TGameMPacket gm;
			int x, y, count = _savedStones.size();
			
			for(int i=0; i < count; i++) {
				gm = _savedStones.get(i);
				if(gm != null) {
					x = gm.MoveP.x;
					y = gm.MoveP.y;
					if(i < count) {
						_board.onGameMove(x, y);
						_btimer.setTimeInfo(gm.Stone+1, gm.NTime.RTime, gm.NTime.TickC, gm.NTime.TickO);
						setTurn(_board.getCurTurn());
						updateSeqNo();
					}
				}
			}
			if(count > 0) {
				_board.setNeedsDisplay();
				_savedStones.clear();
			}
		}
	}
	
	/**
	 * Drops the saved moves without playing them.
	 */
	void freeStones() {
		if(_savedStones != null) {
			_savedStones.clear();
		}
	}
	
	/**
	 * Saves only games of at least 20 moves, and only when CSetting.isSave2 and
	 * CMyInfo.canAccess(10) allow it. BaseT is divided by 60, so 1800 gives '30'; the SGF moves
	 * come from _board, and the board type and handicap come from _ginfo.
	 */
	void saveGibo() {
		if((_board.getMaxSeqNo() >= 20) && CSetting.isSave2() && CMyInfo.canAccess(10)){
			_sgibo._TM = String.valueOf(_ginfo.BaseT / 60);
			_sgibo._LT = String.valueOf((int)_ginfo.TickT);
			_sgibo._LC = String.valueOf(_ginfo.TickC);
			_sgibo._KO = String.valueOf((int)_ginfo.KomiV);
			
			Calendar c = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
			_sgibo._RD = sdf.format(c.getTime());
			_sgibo._PB = _b_name;
			_sgibo._BR = CUtils.glvl2str((_BGlvl&0xFF));
			_sgibo._PW = _w_name;
			_sgibo._WR = CUtils.glvl2str((_WGlvl&0xFF));
			_sgibo._GIBO = _board.makeSGF();
			_sgibo._board_type = _ginfo.State;
			_sgibo._handi = _ginfo.Handi;
			
			CDBHandler.getInstance().saveGibo(_sgibo);
			
			_vwchat.chatMsg(0, CUtils.localString(R.string.MSG_GIBO_SAVED, "기보를 저장하였습니다."));
		}
	}
	
	/**
	 * Returns the board to the live position from any state and releases the saved moves on the
	 * way.
	 */
	void offAnalysisMode() {
		if(_board.isAnalysisMode())
			onStopReview();
		forewardToEnd();
	}
	
	//*** progress-bar controlling functions ***//
	void onSeek() {
		if(CMyInfo._gmode == 4)
			return;
		stopAuto();
		int max = _board.getMaxSeqNo();
		if(_prevSlidePos < 0)
			_prevSlidePos = max;
		int n = (int) (_naviBar.GetSeekValue() * max);
		int delt = _prevSlidePos - n;
		int i;
		
		if(delt > 0) {
			for(i=0; i < delt; i++)
				_board.goBackward__();
		}
		else {
			delt *= -1;
			for(i=0; i < delt; i++)
				_board.goForeward__();
		}
		if(delt > 0) {
			_board.setNeedsDisplay();
			updateSeqNo();
		}
		_prevSlidePos = n;
		if(_prevSlidePos == max)
			releaseStones();
	}
	
	/**
	 * Moves the seek bar to cur/max, so 30 of 120 gives 0.25, and records cur so that the next
	 * onSeek steps from there.
	 */
	void updateSlider() {
		int cur = _board.getSeqNo();
		int max = _board.getMaxSeqNo();
		float pos = (float)cur/(float)max;
		_naviBar.SetSeekValue(pos);
		_prevSlidePos = cur;
	}
	
	/**
	 * Does nothing in _gmode 4. After gameEnd, in _gmode 5, the first back press sets mode 1,
	 * which ends the territory drawing, and rewinds to the first move; later presses step back one
	 * move each.
	 */
	void onBack() {
		if(CMyInfo._gmode == 4)
			return;
		if(CMyInfo._gmode == 5) {
			CMyInfo._gmode = 1;
			backwardToFirst();
		}
		else {
			stopAuto();
			_board.goBackward();
			updateSeqNo();
			updateSlider();
		}
	}
	
	/**
	 * At the last move a forward press plays the moves that were saved while the viewer looked
	 * back.
	 */
	void onFore() {
		stopAuto();
		if(_board.canForeward()) {
			_board.goForeward();
			updateSeqNo();
			updateSlider();
			CSoundMgr.getInstance().play(0);
		}
		else
			releaseStones();
	}
	
	/**
	 * The null check stops auto play from being started twice; each tick of the CTTimer started
	 * with 2000 calls onTimer, and the navigation bar shows its stop button in the meantime.
	 */
	void onAuto() {
		if(_atimer == null) {
			_naviBar.SetStop();
			_atimer = new CTTimer();
			_atimer.start2(2000, new Runnable() { 
				public void run() { 
					onTimer(); 
	              }
	        });
		}
	}
	
	void stopAuto() {
		_naviBar.SetAuto();
		if(_atimer != null) {
			_atimer.stop();
			_atimer = null;
		}
	}
	
	/**
	 * Auto play ends at the last move, after the saved moves have been released.
	 */
	public void onTimer() {
		if(_board.canForeward()) {
			_board.goForeward();
			updateSeqNo();
			updateSlider();
			CSoundMgr.getInstance().play(0);
		}
		else {
			releaseStones();
			stopAuto();
		}
	}
	
	/**
	 * Steps with the non-redrawing goBackward__ and redraws once at the end; the slider follows
	 * every step.
	 */
	void backwardToFirst() {
		stopAuto();
		while(_board.canBackward()) {
			_board.goBackward__();
			updateSlider();
		}
		updateSeqNo();
		_board.setNeedsDisplay();
	}
	
	/**
	 * Like backwardToFirst but forward, and it also plays the saved moves once the last move is
	 * reached.
	 */
	void forewardToEnd() {
		stopAuto();
		while(_board.canForeward()) {
			_board.goForeward__();
			updateSlider();
		}
		updateSeqNo();
		releaseStones();
		_board.setNeedsDisplay();
	}
	
	//*** toolbar operation functions ***//	
	void onAnalysis() {
		stopAuto();
		if(_board.isAnalysisMode() || !CMyInfo.canAccess2(12, _self_put_count))
			return;
		_board.setAnalysisMode(true);
		updateTitleText(true);
		
		String s = CUtils.localString(R.string.BTN_PRE_PLAY_QUIT, "검토마침");
		_cmdBar.ChangeButton(_b_analysis, s, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onStopReview();
			}
		});
		
		_self_put_count++;
	}
	
	/**
	 * Leaving analysis jumps to the last move, resets the slider to its end and plays the saved
	 * moves before the first button is restored.
	 */
	void onStopReview() {
		stopAuto();
		if(_board.isAnalysisMode()) {
			_board.setAnalysisMode(false);
			updateTitleText(false);
			forewardToEnd();
			_naviBar.SetSeekValue(1.0f);
			
			releaseStones();
			updateSeqNo();
			
			String s = CUtils.localString(R.string.BTN_PRE_PLAY, "놓아보기");
			_cmdBar.ChangeButton(_b_analysis, s, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onAnalysis();
				}
			});
		}
	}

	/**
	 * More than a test: when the viewer is in analysis mode or stepped back, it saves the move for
	 * releaseStones and returns true, so net_handleData must not also queue it.
	 */
	boolean isAnyDoing(Protocol.TGameMPacket gm) {
		boolean doing;
		if(_board.isAnalysisMode() || _board.canForeward()) {
			saveStone(gm);
			doing = true;
		}
		else
			doing = false;
		
		return doing;
	}
	
	/**
	 * Limited by canAccess2(11, analysis count). The result overlay stays on while the box is open
	 * and is hidden whether the box is answered or closed.
	 */
	void onEstimate() {
		if(!CMyInfo.canAccess2(11, _board.getAnalysisCount()))
			return;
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


	//*** implement network interface ***//
	@Override
	public void net_onOpen(int err) {
		super.net_onOpen(err);
	}

	@Override
	public void net_handleData(byte[] buff) {
		super.net_handleData(buff);
		Protocol.THeadPkt h = new Protocol.THeadPkt();
		h.unpack(buff);
		switch(h.PktKind){
		case '\uafd2':
			// The game-info packet also sets the mode and room number that other methods read.
			_ginfo.unpack(buff);
			CMyInfo._gmode = _ginfo.Mode;
			CMyInfo._groom = _ginfo.Game;
			break;
		case '\uafd7':
			_gi.unpack(buff);
			break;
		case '\uafdc':
			{
				Protocol.TGameMPacket gm = new Protocol.TGameMPacket();
				gm.unpack(buff);
			
				if(!isAnyDoing(gm)) {
					synchronized(this) {
						_qMPacket.add(gm);
					}
				}
			}
			break;
		case '\ub3b0':
			_ge.unpack(buff);
			break;
		case '\uafe1':
			_sp.unpack(buff);
			break;
		case '\u8cff':
			_cp.unpack(buff);
			break;
		case '\u8d04':
			_mp.unpack(buff);
			break;
		case '\u8d18':
			{
				Protocol.TMODUPacket mp = new Protocol.TMODUPacket();
				mp.unpack(buff);

				// user records follow the 6-byte packet head, 22 bytes each
				int pos = 0;
				byte[] t_buf = new byte[22];
				pos += 6;
				
				// Reading stops at nUser records or at the end of the buffer, whichever comes
				// first: nUser 3 needs 6+66 = 72 bytes, so a 50-byte buffer yields 2 records.
				for(int i=0; i < mp.nUser && pos + 22 <= buff.length; i++) {
					System.arraycopy(buff, pos, t_buf, 0, 22);
					Protocol.TMODURec rec = new Protocol.TMODURec();
					rec.unpack(t_buf);
					synchronized(this) { _wusers.add(rec); }
					pos += 22;
				}
			}
			break;
		case '\u8d0e':
			// Empties _wusers, so the list is rebuilt from the records added after this.
			synchronized(this) {
				if(!_wusers.isEmpty())
					_wusers.clear();
			}
			break;
		case '\ub3e2':
			_gi.unpack(buff);
			break;
		case '\ub3f1':
			_gi.unpack(buff);
			break;
		case '\ub3f6':
			_ge.unpack(buff);
			break;
		}
	}

	@Override
	public void net_handleUI(int kind) {
		// Each case reads the buffers that net_handleData filled before it.
		switch(kind) {
		case 45010:
			setInfo();
			break;
		case 45015:
			// Loads the board from _gi and both clocks from _ginfo. In _gmode 2 the clocks run. In
			// _gmode 4 the dead stones listed after the moves are marked: MoveS 150 and DiedP 3
			// mark MoveP[151] to MoveP[153].
			_board.initBoard(_gi);
			_btimer.setTimeInfo(1, _ginfo.BTime, _ginfo.BTick, _ginfo.BTicO);
			_btimer.setTimeInfo(2, _ginfo.WTime, _ginfo.WTick, _ginfo.WTicO);
			_btimer.update(1);
			_btimer.update(2);
			if(CMyInfo._gmode == 2) {
				_btimer.start2();
				setTurn(_board.getCurTurn());
				updateSeqNo();
			}
			else if(CMyInfo._gmode == 4) {
				updateSeqNo();
				Point dd = new Point();
				
				for(int i=_gi.MoveS+1; i <= _gi.MoveS + _ginfo.DiedP; i++) {
					Protocol.TMove mv = _gi.MoveP[i];
					_board.assignSasuk(mv.x, mv.y, dd);
				}
				String lstr = CUtils.localString(R.string.MSG_DAEGUK_END,"") + "\n" + CUtils.localString(R.string.MSG_GAEGA_DOING,"");
				CMessageBox mbox = new CMessageBox(CMessageBox.MBS_NONE, 0, lstr) {
					@Override public void onSelect(int b) {}
				};
				mbox.show();
				_vwchat.chatMsg(2, CUtils.localString(R.string.MSG_DAEGUK_END, "대국이 종료되었습니다."));
				_vwchat.chatMsg(2, CUtils.localString(R.string.MSG_GAEGA_DOING, "계가 중입니다."));
			}
			_board.setNeedsDisplay();	
			break;
		case 45020:
			// Queued moves are played only when the viewer is at the live position outside
			// analysis mode; otherwise they stay in _qMPacket until a later case 45020.
			if(!_board.isAnalysisMode()) {
				if(!_board.canForeward()) {
					{
						synchronized(this) {
							Protocol.TGameMPacket _gm;
							for(int i=0; i < _qMPacket.size(); i++) {
								_gm = _qMPacket.get(i);
								int x = _gm.MoveP.x;
								int y = _gm.MoveP.y;
								_board.onGameMove(x, y);
								if(x == 0) {
									String lstr = CUtils.localString(R.string.MSG_TURNPASS, "상대방이 순서넘김(착수포기)하였습니다.");
									new CMessageBox(CMessageBox.MBS_NONE, 0, lstr) {
										@Override public void onSelect(int b) {}
									}.show();
									_vwchat.chatMsg(0, lstr);
								}
								_btimer.setTimeInfo(_gm.Stone + 1, _gm.NTime.RTime, _gm.NTime.TickC, _gm.NTime.TickO);
								setTurn(_board.getCurTurn());
								updateSeqNo();
							}
							if(_qMPacket.size() > 0) {
								CSoundMgr.getInstance().play(0);
								_board.setNeedsDisplay();
								_qMPacket.clear();
							}
						}
					}
				}
			}
			break;
		case 45025:
			{
				// A disconnect notice is added when the stop code is below the compared constant;
				// every stop then ends the game view through gameEnd.
				if(_sp.Code < '\u3a97') {
					String msg = CUtils.localString(R.string.MSG_GAMESTOP_DISCONN, "대국자의 접속이 끊겨 대국이 잠시 중단되었습니다.");
					new CMessageBox(CMessageBox.MBS_NONE, 0, msg) {
						@Override public void onSelect(int b) {}
					}.show();
					_vwchat.chatMsg(0, msg);
				}
				String msg = CUtils.localString(R.string.MSG_DAEGUK_STOP, "대국중단");
				gameEnd(msg);
			}
			break;
		case 46000:
			{
				String gresult;
				// An Indx of 0 means white wins and any other value means black wins; the result
				// is shown, passed to gameEnd and saved.
				if (_ge.Indx == '\0')
					gresult = CUtils.localString(R.string.MSG_WHITE_BULGAE_WIN, "백 불계승");
				else
					gresult = CUtils.localString(R.string.MSG_BLACK_BULGAE_WIN, "흑 불계승");
				new CMessageBox(CMessageBox.MBS_OK, 0, gresult) {
					@Override public void onSelect(int b) {}
				}.show();
				gameEnd(gresult);
				saveGibo();
			}
			break;
		case 46010:
			{
				// An agreed stop is recorded as a tie and saved.
				String msg = CUtils.localString(R.string.MSG_GAMESTOP, "대국자의 합의로 대국이 중단되었습니다.");
				new CMessageBox(CMessageBox.MBS_NONE, 0, msg) {
					@Override public void onSelect(int b) {}
				}.show();
				_vwchat.chatMsg(0, msg);
				String res = CUtils.localString(R.string.MSG_TIE, "무승부");
				gameEnd(res);
				saveGibo();
			}
			break;
		case 46025:
			{
				// gameStop sets _gmode 4: from then on stepping back and seeking are ignored, and
				// the board draws the marked stones.
				gameStop();

				String s1 = CUtils.localString(R.string.MSG_DAEGUK_END, "");
				String s2 = CUtils.localString(R.string.MSG_GAEGA_DOING, "");
				new CMessageBox(CMessageBox.MBS_NONE, 0, s1 + "\n" + s2) {
					@Override public void onSelect(int b) {}
				 }.show();
				_vwchat.chatMsg(0, CUtils.localString(R.string.MSG_DAEGUK_END, "대국이 종료되었습니다."));
				_vwchat.chatMsg(0, CUtils.localString(R.string.MSG_GAEGA_DOING, "계가 중입니다."));
				forewardToEnd();
			}
			break;
		case 46050:
			{
				// Toggles the mark at MoveP[1] and compares the outcome with MoveP[0].x, where the
				// outcome is 1 if assignSasuk returned true and 2 if it did not. On a mismatch it
				// toggles again, so the board keeps the state carried in the packet. Example: a
				// return of true gives 1, and with MoveP[0].x equal to 2 the second call reverts
				// the mark.
				Protocol.TMove mv = _gi.MoveP[1];
				Point di = new Point();
				int res;
				if(_board.assignSasuk(mv.x, mv.y, di))
					res = 1;
				else
					res = 2;
				if(res != _gi.MoveP[0].x)
					_board.assignSasuk(mv.x, mv.y, di); 	//*** undo
				_board.setNeedsDisplay();
			}
			break;
		case 46055:
			{
				Point _r = _board.getEvalResult();
				String res;
				String black = CUtils.localString(R.string.MSG_BLACK, "흑");
				String white = CUtils.localString(R.string.MSG_WHITE, "백");
				String nwin = CUtils.localString(R.string.MSG_N_WIN, "집 승");
				String tie = CUtils.localString(R.string.MSG_TIE, "무승부");

				// In an even game the komi is KomiV plus half a point, so black's margin is diff
				// minus 0.5. Black 70, white 60 and KomiV 6 give diff 4 and 'Black wins by 3.5'. A
				// diff of 0 or below gives white the win by -diff plus 0.5, so an even game cannot
				// end in a tie.
				if(_ginfo.Handi == 0) {
					int bs = _r.x;
					int ws = _r.y + _ginfo.KomiV;
					int diff = bs - ws;
					if(diff > 0) {
						diff--;
						if(CMyInfo._lang == CMyInfo.LANG_ENGLISH)
							res = "Black wins by " + diff + ".5points!";
						else
							res = black + " " + diff + ".5" + nwin + "!";
					}
					else {
						diff *= -1;
						if(CMyInfo._lang == CMyInfo.LANG_ENGLISH)
							res = "White wins by " + diff + ".5points!";
						else
							res = white + " " + diff + ".5" + nwin + "!";
					}
				} 
				else {
					// With a handicap there is no komi, and equal counts give a tie.
					int diff = _r.x - _r.y;
					if(diff > 0) {
						if(CMyInfo._lang == CMyInfo.LANG_ENGLISH)
							res = "Black wins by " + diff + "points!";
						else
							res = black + " " + diff + nwin + "!";
					}
					else if(diff == 0)
						res = tie;
					else {
						diff *= -1;
						if(CMyInfo._lang == CMyInfo.LANG_ENGLISH)
							res = "White wins by " + diff + "points!";
						else
							res = white + " " + diff + nwin + "!";
					}
				}
				
				String msg = black + "(" + _r.x + ") " + white + "(" + _r.y + ") >> " + res;
				
				new CMessageBox(CMessageBox.MBS_OK, 0, msg) {
					@Override public void onSelect(int b) {}
				 }.show();
				gameEnd(res);
				saveGibo();
			}
			break;
		case 46065:
			{
				// Same as case 46050, but skipped when MoveP[1] is null.
				Protocol.TMove mv = _gi.MoveP[1];
				
				if(mv != null) {
					Point di = new Point();
					int res;
					if(_board.assignSasuk(mv.x, mv.y, di))
						res = 1;
					else
						res = 2;
					if(res != _gi.MoveP[0].x)
						 _board.assignSasuk(mv.x, mv.y, di); 	//*** undo
					_board.setNeedsDisplay();
				}
			}
			break;
		case 46070:
			{
				String res;
				// An Indx of 0 means white wins on time and any other value means black wins on
				// time.
				if(_ge.Indx == '\0')
					res = CUtils.localString(R.string.MSG_WHITE_TIMEWIN, "백 시간 승");
				else
					res = CUtils.localString(R.string.MSG_BLACK_TIMEWIN, "흑 시간 승");
				new CMessageBox(CMessageBox.MBS_OK, 0, res) {
					@Override public void onSelect(int b) {}
				 }.show();
				
				gameEnd(res);
				saveGibo();
			}
			break;
		case 36115:
			// Both values still 0, as setGame left them, is taken as an ended game.
			if(CMyInfo._gmode == 0 && CMyInfo._groom == 0)
				onInvalidGame();
			int count;
			// the receive thread fills the list while this reads it
			synchronized(this) {
				if((count=_wusers.size()) != 0) {
					// The list is rebuilt only when users were collected; an empty _wusers leaves
					// the old rows. The two players get flags -1 and -2 and the display names
					// chosen in setInfo, and everyone else gets their language flag.
					_userList.RemoveAll();
					for(int i=0; i < count; i++) {
						Protocol.TMODURec rec = _wusers.get(i);
						String lvl = CUtils.glvl2str(rec.Glvl & 0xFF);
						String rp = (int) rec.RPnt + " RP";
						int flag = rec.Lang - 1;
					
						if(rec.Name.equals(_BNick) || rec.Name.equals(_BName)) {
							flag = -1;
							_userList.addItem(flag, _b_name, lvl, rp);
						}
						else if(rec.Name.equals(_WNick) || rec.Name.equals(_WName)) {
							flag = -2;
							_userList.addItem(flag, _w_name, lvl, rp);
						}
						else
							_userList.addItem(flag, rec.Name, lvl, rp);
					}
				}
			}
			break;
		case 33050:
			{
				// back to playing: stepping, the clocks and the board leave the marking mode
				CMyInfo._gmode = 2;
				_btimer.start2();
				_board.setNeedsDisplay();
				String lstr = CUtils.localString(R.string.MSG_TURNING_GAMEMODE, "대국자 합의에 의해 대국모드로 전환되었습니다.");
				new CMessageBox(CMessageBox.MBS_NONE, 0, lstr) {
					@Override public void onSelect(int b) {}
				}.show();
				_vwchat.chatMsg(0, lstr);
			}
			break;
		case 36100:
			{
				String name;
				// The sender's nick is shown when their language equals the stored one; the body
				// is a stored sentence looked up by its code.
				if(CMyInfo._dbi.Lang == _mp.Lang)
				    name = _mp.Nick;
				else
				    name = _mp.Name;
				String lvl = CUtils.glvl2str(_mp.Glvl & 0xFF);
				String head = name + " [" + lvl + "]";
				String body = CDBHandler.getInstance().querySentense(_mp.Code, 9, 0);
				if(_vwchat != null)
				    _vwchat.setMessage(head, body);
			}
			break;
		case 36095:
			{
				String name;
				// Same header rule as case 36100, but the body is the free text carried in the
				// packet.
				if(CMyInfo._dbi.Lang == _cp.Lang)
				    name = _cp.Nick;
				else
				    name = _cp.Name;
				String lvl = CUtils.glvl2str(_cp.Glvl & 0xFF);
				String head = name + " [" + lvl + "]";
				String body = _cp.Text;
				if(_vwchat != null)
				    _vwchat.setMessage(head, body);
			}
			break;
		}
	}
	
	
	@Override
	public void net_onClose() {
		super.net_onClose();
	}
	
	@Override
	public void net_onCloseForcibly() {
		// A forced close also finishes this screen.
		super.net_onCloseForcibly();
		finish();
	}
	
	/**
	 * Ends play without leaving the room: the clocks stop, analysis ends, the board zooms out and
	 * _gmode 4 starts the marking phase.
	 */
	void gameStop() {
		_btimer.stop();
		_userBar.StopTimer();
		offAnalysisMode();
		if(_board.canZoomOut())
			zoomOut();
		CMyInfo._gmode = 4;
	}
	
	/**
	 * Leaves the room but keeps the screen open for review. The left title button becomes
	 * BTN_VIEWEND, _gmode 5 makes board_onDraw show territory, and the result is stored in
	 * _sgibo._RE and shown in the title and the chat. Callers run saveGibo after this, and it
	 * reads the same _sgibo.
	 */
	void gameEnd(String result) {
		CNetwork.getInstance().leaveRoom();
		_btimer.stop();
		_userBar.StopTimer();
		if(_board.canZoomOut())
			zoomOut();
		offAnalysisMode();
		
		String s = CUtils.localString(R.string.BTN_VIEWEND, "보기마침");
		_titleBar.SetLeftButton(s, 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onEndView();
			}
		});
		CMyInfo._gmode = 5;
		_board.refresh();
		
		_sgibo._RE = result;
		updateTitleText(false);
		
		_vwchat.chatMsg(1, result);
	}
	
	void onEndView() {
		onBackButtonPressed();
	}
	
	@Override
	public void board_onDraw(Canvas c) {
		// Draws overlays on top of the board by mode: marked stones during mode 4 and territory
		// after gameEnd's mode 5.
		int mode = CMyInfo._gmode;
		if(mode == 4)
			_board.drawMarkedSasuks(c);
		if(mode == 5)
			_board.drawAllTerrian(c);
	}
	
	//*** scrolling operations ***//
	public void scrollBy(int dx, int dy) {
		// Each scroll view moves along its own axis only.
		_h_scroll.smoothScrollBy(dx, 0);
        _v_scroll.smoothScrollBy(0, dy);
	}
	
	public void scrollTo(final int x, final int y) {
		// Posted to OroBaduk.__gHandler rather than run at once, so the scroll and the redraw
		// happen in a later message and not inside the caller.
		OroBaduk.__gHandler.post(new Runnable() {
            public void run() {
            	_h_scroll.scrollTo(x, 0);
        		_v_scroll.scrollTo(0, y);
        		_board.setNeedsDisplay();
            }
        });
	}
	
	//******* touch event processing *******//	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int x, y;
		float _scale;
		Point _p;
		
		Point curPoint = new Point();
		int touch_n = event.getPointerCount();
		
		// outside analysis mode a multi-pointer touch steps back one move, once per gesture, and the up that ends it is no tap
		if(touch_n > 1) {
			if(!_steppedBack && !_board.isAnalysisMode()) {
				onBack();
				_steppedBack = true;
			}
		}
		else {
			// Only single-pointer events reach the tap and pan logic; the method always returns
			// true, which consumes the touch before the scroll views can scroll on their own.
			_scale = _board.getDefaultScale();
			switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				_steppedBack = false;
				_anchor1.x = (int)event.getX(0);
				_anchor1.y = (int)event.getY(0);
				_touch_p1.x = _anchor1.x;
				_touch_p1.y = _anchor1.y;
				break;
			case MotionEvent.ACTION_UP:
				if(_steppedBack)
					break;
				// x includes the horizontal scroll offset so that it is in board coordinates
				// horizontally.
				curPoint.x = (int) event.getX(0) + _h_scroll.getScrollX();
				curPoint.y = (int) event.getY(0);

				// canTouch compares the press and release points, and when it refuses, the tap
				// steps forward. In analysis mode a tap on the last stone takes it back and a tap
				// elsewhere places a stone, and either one zooms out afterwards.
				if(_board.isZoomIn()) {
					_touch_p1.x += _h_scroll.getScrollX();
					if(!_board.canTouch(_touch_p1, curPoint))
						onFore();
					else {
						if(_board.isAnalysisMode()) {
							_p = _board.cvtPixToIdx(curPoint);
							if(_board.isLastStone(_p)) {
								onBack();
								if(_board.canZoomOut())
									zoomOut();
							}
							else {
								if(_board.putStone(_p)) {
									_board.setNeedsDisplay();
									CSoundMgr.getInstance().play(0);
									if(_board.canZoomOut())
										zoomOut();
								}
							}
						}
						else
							onFore();
					}
				} 
				else {
					// Zoomed out in analysis mode, a tap zooms in around the point that canZoomIn
					// returns; outside analysis any tap steps forward.
					if(_board.isAnalysisMode()) {
						_p = _board.canZoomIn(curPoint, _scale);
						if(_p != null) {
							zoomIn();
							scrollTo(_p.x, _p.y);
						}
					}
					else
						onFore();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if(!_board.isZoomIn()) {
					curPoint.x = (int) event.getX(0);
					curPoint.y = (int) event.getY(0);
					
					if(curPoint.x >=0 && curPoint.x <= _board.getBoardWidth() && 
					   curPoint.y >=0 && curPoint.y <= _board.getBoardHeight()) {
						x = _anchor1.x - curPoint.x;
						y = _anchor1.y - curPoint.y;
						// Panning starts only after the finger has moved more than a quarter of a
						// cell from the anchor, so a 40-pixel cell needs more than 10 pixels; the
						// anchor then moves to the finger.
						int cell = _board.getCurrentCell() / 4;
						if(Math.abs(x) > cell || Math.abs(y) > cell) {
							scrollBy(x, y);
							_anchor1.x = curPoint.x;
							_anchor1.y = curPoint.y;
						}
					}
				}
				break;
			}
		}
		return true;
	}
	
	void setViewportToLastStone() {
		// Scrolls so that the viewport chosen by the board around the last stone is shown; nothing
		// happens when there is no stone.
		CBoardProc.TMoveRec mr = _board.getLastStone();
		if(mr != null) {
			Point _p = _board.setViewport(new Point(mr.px, mr.py));
			scrollTo(_p.x, _p.y);
		}
	}
	
	//*************** timer event functions ***************//
	@Override
	public void time_onUpdate(int t, String s, String c) {
		super.time_onUpdate(t, s, c);
		int ticko;
		// Clock 1 is black and any other value is white; the overtime tick count comes from
		// _btimer, and the time and count texts are joined with a space.
		if(t == 1) {
			ticko = _btimer._BTicO;
		}
		else {
			ticko = _btimer._WTicO;
		}
		_userBar.SetTickC(t, ticko);
		_userBar.SetTimeInfo(t, s + " " + c);
	}
	
	@Override
	public void time_onTimeover() {
		super.time_onTimeover();
	}
	
	@Override
	public void time_onCountdown(int t, int count) {
		super.time_onCountdown(t, count);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Activity results are also passed on to the chat view.
		_vwchat.onActivityResult(requestCode, resultCode, data);
	}
}
