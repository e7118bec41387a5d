/*
 * Runs one networked two-player board game on a CBoard, from the first move through dead-stone
 * marking, scoring and the result screen, and lets the user replay, review and estimate the game.
 * The game header comes from CNetwork._gh, and moves, pass, resign, count and rematch requests go
 * back to the server as packed packets. net_handleData only decodes incoming packets into fields
 * such as _gm, _gend, _gi, _cp, _mp, _ct and _wusers, and net_handleUI later reads those fields to
 * update the screen, so a field must be unpacked before the UI kind that reads it is handled.
 * CMyInfo._gmode is the shared state that chooses what a tap does, what board_onDraw overlays and
 * which command bar is shown: 2 while playing, 4 while marking stones, 5 with the result shown, 3
 * while replaying after the end, and 1 once the board is left. The CBTimer clock reports back
 * through the time_on methods, and the disconnect countdown and auto replay each run on their own
 * CTTimer.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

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
import jp.or.torviren.ugen_tab.common.CUserMgr;
import jp.or.torviren.ugen_tab.lobby.CSetting;
import jp.or.torviren.ugen_tab.network.CNetwork;
import jp.or.torviren.ugen_tab.network.Protocol.TCTopPacket;
import jp.or.torviren.ugen_tab.network.Protocol.TCallPacket;
import jp.or.torviren.ugen_tab.network.Protocol.TGEndPacket;
import jp.or.torviren.ugen_tab.network.Protocol.TGameHPacket;
import jp.or.torviren.ugen_tab.network.Protocol.TGameIPacket;
import jp.or.torviren.ugen_tab.network.Protocol.TGameMPacket;
import jp.or.torviren.ugen_tab.network.Protocol.TGlvlPacket;
import jp.or.torviren.ugen_tab.network.Protocol.THeadPacket;
import jp.or.torviren.ugen_tab.network.Protocol.THeadPkt;
import jp.or.torviren.ugen_tab.network.Protocol.TMODSRec;
import jp.or.torviren.ugen_tab.network.Protocol.TMODUPacket;
import jp.or.torviren.ugen_tab.network.Protocol.TMODURec;
import jp.or.torviren.ugen_tab.network.Protocol.TMOLCPacket;
import jp.or.torviren.ugen_tab.network.Protocol.TMOWCPacket;
import jp.or.torviren.ugen_tab.network.Protocol.TMove;
import jp.or.torviren.ugen_tab.network.Protocol.TOWPaPacket;
import jp.or.torviren.ugen_tab.network.Protocol.TParaPacket;
import jp.or.torviren.ugen_tab.network.Protocol.TSEndPacket;
import jp.or.torviren.ugen_tab.network.Protocol.TStopPacket;
import jp.or.torviren.ugen_tab.network.Protocol.TTimeInfo;

/**
 * Acts as the click listener for the navigation bar buttons, the seek listener for its slider, and
 * the touch listener for both scroll views that hold the board.
 */
public class CDaegukBoard extends CBoardActivity implements OnClickListener, OnSeekBarChangeListener, OnTouchListener {
	CTitleBar		_titleBar;

	ScrollView	    _v_scroll = null;
	HorizontalScrollView _h_scroll = null;
	CBoard			_board = null;
	CCmdBar			_cmdBar = null;
	CUserBar		_userBar = null;
	CNaviBar		_naviBar = null;
	CUserList		_userList = null;
	LinearLayout	_userListPass = null;
	LinearLayout	_cchatPass = null;
	CBTimer			_btimer;
	CTTimer			_atimer;
	/**
	 * Move number the seek bar last stood at. Minus one means unknown, and onSeek then takes the
	 * last move as the starting point.
	 */
	int				_prevSlidePos = -1;
    /**
     * _anchor1 and _touch_p1 hold where the current one-finger touch went down. onTouch later
     * shifts _touch_p1.x by the horizontal scroll so that it matches the frame of the release
     * point.
     */
    Point			_anchor1, _anchor2;
    Point			_touch_p1, _touch_p2;
	boolean			_isZoom = false;
	/**
	 * Counts how many times review mode was entered in this game. It is passed to
	 * CMyInfo.canAccess2(12, ...) as a quota and reset by setInfo.
	 */
	int				_self_put_count = 0;
	/**
	 * Set by setInfo. The navigation, pass, count, resign, review and estimate handlers do nothing
	 * until it is true.
	 */
	boolean	 		_isActive = false;
	CChat 			_vwchat = null;
	/**
	 * Result text shown after " >> " in the title and stored as the result of the saved record.
	 * Null or empty means there is no result yet.
	 */
	String 			_gresult = null;
	/**
	 * Seconds left in the disconnect countdown, or 0 when none runs. onOneMore refuses while it is
	 * above 0.
	 */
	int 			_t_disconn = 0;
	/**
	 * Cleared when a level packet reports a level that differs from the one recorded for that
	 * side. onOneMore then sends a fresh call instead of a rematch packet.
	 */
	boolean			_isSameCondition = true;
	
	CTTimer			_timer_dis = null;

	/**
	 * Packet objects that net_handleData unpacks into and net_handleUI reads later; some replies
	 * also reuse them for sending.
	 */
	CGibo 					_sgibo  = new CGibo();
	TGameHPacket			_ginfo  = null;
	TGEndPacket 			_gend   = new TGEndPacket();
	TGameMPacket 			_gm     = new TGameMPacket();
	TGameIPacket 			_gi     = new TGameIPacket();
	TStopPacket 			_sp     = new TStopPacket();
	TGlvlPacket 			_gp     = new TGlvlPacket();
	TMOWCPacket				_cp		= new TMOWCPacket();
	TMOLCPacket				_mp		= new TMOLCPacket();
	TCTopPacket				_ct		= new TCTopPacket();

	/**
	 * Filled from the receive path and read by the user-list update, so every access is wrapped in
	 * synchronized(this).
	 */
	public ArrayList<TMODURec> 	_wusers = new ArrayList<TMODURec>();
	/**
	 * Last nonempty title and subtitle. SetTitle keeps them so that updateSeqNo can redraw the
	 * title with a new move count.
	 */
	String 			_tmpTitle    	= "";
	String 			_tmpSubTitle    = "";
	
	/**
	 * Command-bar slot of the review button: 2 on the play toolbar and 0 on the end toolbar.
	 * onAnalysis and onStopReview rename whatever button sits at this slot.
	 */
	int			_b_analysis;
	int 		_b_susun_move;
	int 		_b_estimate;

	/**
	 * Per-side data for the b side (stone 1) and the w side, filled by setInfo. Lang is 1-based
	 * and levels are masked to 0..255.
	 */
	int 		_blang;
	int 		_wlang;
	int 		_bglvl;
	int 		_wglvl;
	String 		_bnick;
	String 		_wnick;
	String		_bname;
	String		_wname;
	String 		_b_name;
	String 		_w_name;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// The views are looked up after the layout is set, and the set-up order matters: setInfo
		// calls _naviBar, _userBar and _titleBar without null checks, so the bars, clock and board
		// must exist first.
		setContentView(R.layout.cdaegukboard);
		super.onCreate(savedInstanceState);
		OroBaduk.__setTopActivity(this, true);

		this._prevSlidePos = -1;
		this._isZoom = false;
		this._isActive = false;
		this._t_disconn = 0;
		this._self_put_count = 0;
		this._isSameCondition = true;

		this._userList = (CUserList) findViewById(R.id.cuserlist);
		this._userListPass = (LinearLayout) findViewById(R.id.cuserlist_pass);
		this._cchatPass = (LinearLayout) findViewById(R.id.cchat_pass);
		this._titleBar = (CTitleBar) findViewById(R.id.ctitlebar);
		this._userBar = (CUserBar) findViewById(R.id.cuserbar);
		this._naviBar = (CNaviBar) findViewById(R.id.cnavibar);
		this._cmdBar = (CCmdBar) findViewById(R.id.ccmdbar);
		this._vwchat = (CChat) findViewById(R.id.cchat);
		
		setButtons();
		setTimer();
		setBoard();
		setNaviToolbar();
		
		CNetwork net = CNetwork.getInstance();
		
		// Lobby user updates are stopped while the board is open. onBackButtonPressed and
		// leaveForcibly start them again.
		net.stopUpdateUsers();

		setInfo();

		// The redo flag is consumed once: the interrupted game is restored from the network's last
		// board packet and the flag is cleared.
		if (net._isRedoPlay) {
			setGameInfo(true);
			net._isRedoPlay = false;
		}
		
		CMyInfo.clearChatArray(2);
		// The chat view's _pid takes the same value whose chat array is cleared just above.
		_vwchat._pid = 2;
		CNetwork.getInstance().chatOn(1, true);
		CNetwork.getInstance().startUpdateSlotUsers();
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
	protected void onStop() {
		super.onStop();
		// Finishes any activity this one started with request code 1010.
		this.finishActivity(1010);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This undoes the chat and slot-user updates started in onCreate, and stops the clocks,
		// auto play and the disconnect countdown, however the board was left.
		CNetwork.getInstance().chatOn(1, false);
		CNetwork.getInstance().stopUpdateSlotUsers();
		this.stopAuto();
		this.discTimerClose();
		_btimer.stop();
		_userBar.StopTimer();
	}
	/**
	 * An empty Title or subTitle keeps the previous one, so callers pass "" to change only one
	 * part, and a color of 0 keeps the current text color. The joined text goes both to the title
	 * bar and to the activity title.
	 */
	public void SetTitle(String Title, int color, String subTitle) {
		if (Title.length() > 0)
			_tmpTitle = Title;
		if (subTitle.length() > 0)
			_tmpSubTitle = subTitle;

		if (_titleBar != null) {
			if (color != 0) _titleBar.SetTitleTextColor(color);
			_titleBar.SetTitle(_tmpTitle+"  "+_tmpSubTitle, "");
			
			this.setTitleText(_tmpTitle+"  "+_tmpSubTitle);
		}
	}
	/**
	 * Resets the screen for a new or restarted game from the header now held in CNetwork._gh. The
	 * local side comes from CMyInfo._stone: 1 fills the b fields from CMyInfo and the w fields
	 * from Pairs[1], and any other value does the reverse with Pairs[0].
	 */
	public void setInfo() {
		_ginfo = CNetwork.getInstance()._gh;
		
		if (CMyInfo._stone == 1) {
			_blang = CMyInfo._dbi.Lang;
			_bglvl = CMyInfo._Glvl & 0xff;
			_bname = CMyInfo._dbi.Name;
			_bnick = CMyInfo._dbi.Nick;

			// The opponent's language, level and nick come from CUserMgr. If the opponent is not
			// listed, only the name from the header is known, the levels of this game are
			// requested from the network, and the lang and nick fields keep whatever values they
			// already held.
			int tid = _ginfo.Pairs[1].IUID;
			TMODURec trec = CUserMgr.getInstance().lookup(tid);
			
			if (trec != null) {
				_wlang = trec.Lang;
				_wglvl = trec.Glvl & 0xff;
				_wname = _ginfo.Pairs[1].Name;
				_wnick = trec.Name;
			} else {
				_wname = _ginfo.Pairs[1].Name;
				CNetwork.getInstance().getGlvl(_ginfo.Game);
			}
		} else {
			int tid = _ginfo.Pairs[0].IUID;
			TMODURec trec = CUserMgr.getInstance().lookup(tid);
			if (trec != null) {
				_blang = trec.Lang;
				_bglvl = trec.Glvl & 0xff;
				_bname = _ginfo.Pairs[0].Name;
				_bnick = trec.Name;
			} else {
				_bname = _ginfo.Pairs[0].Name;
				CNetwork.getInstance().getGlvl(_ginfo.Game);
			}

			_wlang = CMyInfo._dbi.Lang;
			_wglvl = CMyInfo._Glvl & 0xff;
			_wname = CMyInfo._dbi.Name;
			_wnick = CMyInfo._dbi.Nick;
		}

		if (_btimer != null) {
			// Both sides' clocks are loaded from the header: base time and tick count and time,
			// then each side's remaining time and ticks.
			_btimer.setValue(CMyInfo._stone, _ginfo.BaseT, _ginfo.TickC, _ginfo.TickT);
			_btimer.setTimeInfo(1, _ginfo.BTime, _ginfo.BTick, _ginfo.BTicO);
			_btimer.setTimeInfo(2, _ginfo.WTime, _ginfo.WTick, _ginfo.WTicO);
		}
		if (_board != null) {
			// The board is zoomed back out before setInitValue, so the new position is laid out at
			// screen width.
			if (_board.canZoomOut())
				zoomOut();
			_board.setInitValue(_ginfo.State, _ginfo.Handi);
		}
		if (_userBar != null) {
			// The flag index is Lang minus one, because Lang is 1-based.
			_userBar.SetBflag(_blang - 1);
			_userBar.SetWflag(_wlang - 1);
			
			this._b_name = _bnick;
			this._w_name = _wnick;
			
			String bname = this._b_name + " " + CUtils.glvl2str(_bglvl);
			_userBar.SetBUserInfo(bname);
			String wname = this._w_name + " " + CUtils.glvl2str(_wglvl);
			_userBar.SetWUserInfo(wname);
			// NTurn in the header is 0-based, the same way sendStone writes stone minus one, so
			// NTurn 0 shows turn 1.
			_userBar.SetTurn(_ginfo.NTurn + 1);
		}
		// A null result stays null and any other value becomes "". Both mean no result in
		// updateTitleText.
		if (_gresult != null)
			_gresult = "";

		// Clears anything left from an earlier game on this screen: the disconnect countdown, the
		// result title, the leave button, auto replay, the navigation bar and the end toolbar.
		discTimerClose();

		updateTitleText(false);
		setTurnButton();
		stopAuto();

		_naviBar.Hide();
		_userBar.Show();

		setToolbar1();

		if (_sgibo._RE != null)
			_sgibo._RE = "";
		_isActive = true;

		// Restarting the count here makes the review quota apply per game.
		_self_put_count = 0;
	}
	public void setGameInfo(boolean restore) {
		// This does nothing in mode 1 or when restore is false, so the 'afd7' packet path (false) never
		// restores a game. In mode 4 the game stays stopped for marking; otherwise it moves to
		// mode 2 and the clock runs.
		if (CMyInfo._gmode != 1) {
			if (restore != true)
				return;

			// Restores from the network's own last board packet, not from the _gi field of this
			// class.
			TGameIPacket gi = CNetwork.getInstance()._gi;
			_board.initBoard(gi);
			_board.setNeedsDisplay();
			
			_btimer.setTimeInfo(1, _ginfo.BTime, _ginfo.BTick, _ginfo.BTicO);
			_btimer.setTimeInfo(2, _ginfo.WTime, _ginfo.WTick, _ginfo.WTicO);
			
			// update(1) and update(2) redraw both clock displays at once instead of waiting for
			// the next tick.
			_btimer.update(1);
			_btimer.update(2);

			if (_gresult != null)
				_gresult = "";

			discTimerClose();

			updateTitleText(false);
			setTurnButton();
			stopAuto();
			_naviBar.Hide();
			_userBar.Show();

			String str = CUtils.localString(R.string.MSG_REPLAY, "중단대국를 이어두기합니다.");

			if (CMyInfo._gmode == 4) {
				updateSeqNo();
				gameStop();
                String str2 = CUtils.localString(R.string.MSG_COMPLETE_POINTING, "마우스로 사석을 지정하시고. 끝나면 지정마침 버튼을 누르세요");
				str += " " + str2;
				
				CMessageBox mb = new CMessageBox(CMessageBox.MBS_NONE, 0, str);
				mb.show();
				_vwchat.chatMsg(0, str);
			} else {
				CMyInfo._gmode = 2;
				_btimer.start();

				// The turn is taken from the restored board, so the side to move gets the running
				// clock.
				int turn = _board.getCurTurn();
				setTurn(turn);
				updateSeqNo();
				
				CMessageBox mb = new CMessageBox(CMessageBox.MBS_NONE, 0, str);
				mb.show();
				_vwchat.chatMsg(0, str);
			}
		}
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Runs for every progress change, from the user or not, and onSeek always stops auto
		// replay first.
		onSeek();
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case CNaviBar.CID_ONBACK:
				this.onBack();
				break;
			case CNaviBar.CID_ONAUTO:
				this.onAuto();
				break;
			case CNaviBar.CID_ONSTOP:
				this.stopAuto();
				break;
			case CNaviBar.CID_ONFORE:
				this.onFore();
				break;
		}
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true swallows the back key while a game or stone marking is in progress;
			// otherwise it leaves as the leave button does, back to the lobby room and its users.
			if (!canLeaveGame())
				return true;
			onBackButtonPressed();
		}
		return super.onKeyDown(keyCode, event);
	}
	void setButtons() {
		this.setTurnButton();
	}
	void setTurnButton() {
		String s = CUtils.localString(R.string.BTN_TURNOVER, "순서넘김");

		// The title is compared first so that repeated calls do not register a new listener each
		// time. The turn button and the leave button share this left slot.
		if (!_titleBar.getLeftButtonTitle().equals(s)) {
			_titleBar.SetLeftButton(s, -1, new OnClickListener() {
				public void onClick(View v) {
					onTurn();
				}
			});
		}
	}
	void setExitButton() {
		String s = CUtils.localString(R.string.BTN_LEAVE_ROOM, "퇴실하기");
		if(!_titleBar.getLeftButtonTitle().equals(s))
		{
			// Replaces the pass button once a game has ended or the connection closed.
			_titleBar.SetLeftButton(s,  0, new OnClickListener() {
				public void onClick(View v){
					onBackButtonPressed();
				}
			});
		}
	}
	void setTimer() {
		_btimer = new CBTimer(this);
	}
	void setBoard() {
		_anchor1 = new Point(); _anchor2 = new Point();
		_touch_p1 = new Point(); _touch_p2 = new Point();
		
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
		// The vertical scroll view is given a height equal to the board's screen width, so the
		// board shows square at full width. zoomOut sets the same size again.
		_v_scroll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, _board._screen_w));
	}
	void setBoardInfo() {
	}
	/**
	 * Play-time command bar with count, resign, review and estimate. Review and estimate sit at
	 * slots 2 and 3, which is recorded in the slot fields.
	 */
	public void setToolbar1() {
		if (_cmdBar != null) {
			String s1 = CUtils.localString(R.string.BTN_GAEGA, "계가요청");
			String s2 = CUtils.localString(R.string.BTN_GIVEUP, "불계선언");
			String s3 = CUtils.localString(R.string.BTN_PRE_PLAY, "놓아보기");
			String s4 = CUtils.localString(R.string.BTN_ESTIMATE, "형세분석");
			
			_cmdBar.Clear();
			_cmdBar.AddButton(0, s1, new OnClickListener() {
				public void onClick(View v) {
					onGaega();
				}
			});
			_cmdBar.AddButton(1, s2, new OnClickListener() {
				public void onClick(View v) {
					onGiveUp();
				}
			});
			this._b_analysis = 2;
			this._b_estimate = 3;
			this._cmdBar.AddButton(this._b_analysis, s3, new OnClickListener() {
				public void onClick(View v) {
					onAnalysis();
				}
			});
			this._cmdBar.AddButton(this._b_estimate, s4, new OnClickListener() {
				public void onClick(View v) {
					onEstimate();
				}
			});
		}
	}
	/**
	 * Command bar for stone marking, shown by gameStop: confirm marking, ask to return to play,
	 * and resign.
	 */
	void setToolbar2() {
		if (_cmdBar != null) {
			String s1 = CUtils.localString(R.string.BTN_SASUKOK, "지정마침");
			String s2 = CUtils.localString(R.string.BTN_DAEGUKMODE, "대국모드");
			String s3 = CUtils.localString(R.string.BTN_GIVEUP, "불계선언");
			
			_cmdBar.Clear();
			_cmdBar.AddButton(0, s1, new OnClickListener() {
				public void onClick(View v) {
					onSasuk();
				}
			});
			_cmdBar.AddButton(1, s2, new OnClickListener() {
				public void onClick(View v) {
					onDaegukMode();
				}
			});
			_cmdBar.AddButton(2, s3, new OnClickListener() {
				public void onClick(View v) {
					onGiveUp();
				}
			});
		}
	}
	/**
	 * Command bar after the game ended, shown by gameEnd: review, estimate and one more game. The
	 * review button moves to slot 0.
	 */
	void setToolbar3() {
		if (_cmdBar != null) {
			String s1 = CUtils.localString(R.string.BTN_PRE_PLAY, "놓아보기");
			String s2 = CUtils.localString(R.string.BTN_ESTIMATE, "형세분석");
			String s3 = CUtils.localString(R.string.BTN_ONEMORE, "한판 더");

			_cmdBar.Clear();
			
			this._b_analysis = 0;
			
			_cmdBar.AddButton(this._b_analysis, s1, new OnClickListener() {
				public void onClick(View v) {
					onAnalysis();
				}
			});
			
			_cmdBar.AddButton(1, s2, new OnClickListener() {
				public void onClick(View v) {
					onEstimate();
				}
			});
			_cmdBar.AddButton(2, s3, new OnClickListener() {
				public void onClick(View v) {
					onOneMore();
				}
			});
		}
	}
	void setNaviToolbar() {
		// The slider starts at 1.0, the last move.
		_naviBar.SetSeekValue(1.0f);
		_naviBar.SetOnBtnsListener(this);
		_naviBar.SetOnSeekListener(this);
	}
	public boolean isExist(int iuid) {
		// True when iuid is either player of this game.
		return (_ginfo.Pairs[0].IUID == iuid || _ginfo.Pairs[1].IUID == iuid);
	}
	void updateTitleText(boolean analysis) {
		String sSubTitle = _titleBar.GetSubTitle();

		if (sSubTitle == null || sSubTitle.equals("")) {
			String sHowMany = "(" + CUtils.localString(R.string.MSG_CURRENT, "현재") + " 0 " + CUtils.localString(R.string.MSG_SU, "수") + ")";
		}
		String sTitle;
		int color;

		// Review mode uses a yellow hint title. Otherwise the title shows the handicap text, and
		// only for Handi 0 a komi of KomiV plus one half: KomiV 6 shows 6.5 next to the black
		// label. Handi 1 shows the no-handicap label, and any result is appended after " >> ".
		if (analysis) {
			color = Color.YELLOW;
			sTitle = CUtils.localString(R.string.MSG_ANALYZE, "터치하시면 놓아보기가 됩니다.");
		} else {
			color = Color.WHITE;
			int kv = _ginfo.KomiV;
			String t;
			switch(_ginfo.Handi) {
				case 0:
				{
					String sKomi = CUtils.localString(R.string.MSG_BLACK, "흑") + " " + kv + ".5";
					t = _board.handiString(_ginfo.Handi) + "(" + sKomi + ")";
					break;
				}
				case 1:
				{
					String sKomi = CUtils.localString(R.string.MSG_NO_HANDICAP, "공제없음");
					t = _board.handiString(_ginfo.Handi) + "(" + sKomi + ")";
					break;
				}
				default:
					t = _board.handiString(_ginfo.Handi); break;
			}
			if (_gresult != null && _gresult.length() > 0)
				sTitle = t + " >> " + _gresult;
			else
				sTitle = t;
		}
		SetTitle(sTitle, color, "");
	}
	void setTurn(int turn) {
		// The clock is started here only once the board holds at least two moves, so this path
		// does not time the opening moves. After that it just switches the running side.
		if (!_btimer.isRunning() && _board.getSeqNo() >= 2)
			_btimer.start();
		_btimer.setTurn(turn);
		_userBar.SetTurn(turn);
	}
	void updateSeqNo() {
		int seq = _board.getSeqNo();
		int max = _board.getMaxSeqNo();
		String str;
		String c = CUtils.localString(R.string.MSG_CURRENT, "현재");
		String s = CUtils.localString(R.string.MSG_SU, "수");
		// With seq 15 of max 40 the title reads (current 15/40 moves). At the last move it reads
		// (current 40 moves). Only _tmpTitle is kept before it, not the subtitle.
		if (seq < max)
			str = "("+ c + " " + seq + "/" + max + s + ")";
		else
			str = "("+ c + " " + seq + s + ")";
		_titleBar.SetTitle(_tmpTitle+"  "+str, "");

		// The dead-stone counts come back as x for black and y for white.
		Point sasuk = this._board.getSasukCount();
		_userBar.SetBSasuk(sasuk.x);
		_userBar.SetWSasuk(sasuk.y);

	}
	/**
	 * Packs one move or pass for the server. t chooses whose remaining time is read from the
	 * clock, n is the board's move count after the move, and NTurn and Stone both carry the local
	 * stone minus one.
	 */
	void sendStone(Point p, int t, int n) {
		TTimeInfo  ti = new TTimeInfo();
		_btimer.getTime(t, ti);
		TGameMPacket gm = new TGameMPacket();
		gm.PktKind = '\uafdc';
		gm.PktSize = '\u0014';
		gm.Game = (short) _ginfo.Game;
		gm.IUID = (short) CMyInfo._IUID;
		gm.NTurn = (byte) (CMyInfo._stone - 1);
		gm.Stone = (byte) (CMyInfo._stone - 1);
		gm.MoveS = (char) n;
		// A pass is sent as the point (0,0). The receiving handler treats x equal to 0 as a pass.
		gm.MoveP.x = (byte) p.x; gm.MoveP.y = (byte) p.y;
		gm.NTime.RTime = ti.RTime; gm.NTime.TickC = ti.TickC; gm.NTime.TickO = ti.TickO;
		gm.ICnt = 0;
		gm.ChkS = 0;
		byte[] b = gm.setpack(gm.PktSize);
		// Moves go out through sendEx, while the other packets in this class use send.
		CNetwork.getInstance().sendEx(b, gm.PktSize);
	}
	boolean canLeaveGame() {
		boolean canLeave = false;
		CNetwork net = CNetwork.getInstance();
		// Leaving is refused only while connected and in play or marking mode. A closed connection
		// always allows it.
		if (net.isConnected() && (CMyInfo._gmode == 2 || CMyInfo._gmode == 4)) {
			String msg = CUtils.localString(R.string.MSG_NOLEAVEGAME, "퇴실 노");
			CMessageBox mbox = new CMessageBox(CMessageBox.MBS_NONE, 0, msg);
			mbox.show();
		} else
			canLeave = true;
		return canLeave;
	}
	/**
	 * Stops every timer before it sets mode 1, re-enters lobby room 0 and restarts the user
	 * updates that onCreate stopped, then closes the board.
	 */
	void onBackButtonPressed() {
		CNetwork net = CNetwork.getInstance();
		
		if (canLeaveGame()) {
			this.stopAuto();
			this.discTimerClose();
			_btimer.stop();
			_userBar.StopTimer();
			
			CMyInfo._gmode = 1;
			net.enterRoom(0);
			net.startUpdateUsers();

			finish();
		}
	}
	/**
	 * Leaves without the canLeaveGame check. It uses leaveRoom instead of entering room 0, and the
	 * left button is switched to end-view before the activity finishes.
	 */
	public void leaveForcibly() {
		CNetwork net = CNetwork.getInstance();
		String s = CUtils.localString(R.string.BTN_VIEWEND, "보기마침");
		_titleBar.SetLeftButton(s, 0, new OnClickListener() {
			public void onClick(View v) {
				onEndView();
			}
		});

		this.stopAuto();
		this.discTimerClose();
		_btimer.stop();
		_userBar.StopTimer();
		
		CMyInfo._gmode = 1;
		net.leaveRoom();
		net.startUpdateUsers();

		finish();
	}
	void onEndView() {
		finish();
	}
	void saveGibo() {
		// A record is written only for games of at least 20 moves, with the save setting on and
		// access level 10 granted.
		if (_board.getMaxSeqNo() >= 20 && CSetting.isSave2() && CMyInfo.canAccess(10)) {
			// Base time is stored in minutes, so BaseT 1800 is written as "30".
			_sgibo._TM = String.valueOf(_ginfo.BaseT / 60);
			_sgibo._LT = String.valueOf((int) _ginfo.TickT);
			_sgibo._LC = String.valueOf(_ginfo.TickC);
			_sgibo._KO = String.valueOf((int) _ginfo.KomiV);
  
			Calendar c = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
			_sgibo._RD = sdf.format(c.getTime());
			_sgibo._PB = _bnick;
			_sgibo._BR = CUtils.glvl2str(_bglvl);
			_sgibo._PW = _wnick;
			_sgibo._WR = CUtils.glvl2str(_wglvl);
			_sgibo._GIBO = _board.makeSGF();
			_sgibo._board_type = _ginfo.State;
			_sgibo._handi = _ginfo.Handi;
			_sgibo._RE   = _gresult;

			CDBHandler.getInstance().saveGibo(_sgibo);
            String sMsg = CUtils.localString(R.string.MSG_GIBO_SAVED, "기보를 저장하였습니다.");
            _vwchat.chatMsg(0, sMsg);
		}
	}
	/**
	 * Enters stone-marking mode. Review is turned off first, because offAnalysisMode replays to
	 * the last move, and the board is zoomed out so every stone can be tapped.
	 */
	void gameStop() {
		_btimer.stop();
		_userBar.StopTimer();
		_board.clearReserveStone();
		if (_board.isAnalysisMode())
			offAnalysisMode();
		if (_board.canZoomOut())
			zoomOut();
		setToolbar2();
		CMyInfo._gmode = 4;
	}
	/**
	 * The clock, any reserved stone and review mode are cleared before the end toolbar, navigation
	 * bar and leave button appear. Mode 5 makes board_onDraw draw the territory, and the result
	 * goes into the title and chat.
	 */
	void gameEnd(String result) {
		_btimer.stop();
		_userBar.StopTimer();
		_board.clearReserveStone();
		if (_board.isAnalysisMode())
			offAnalysisMode();
		setToolbar3();
		
		this.onShowNavi();   // set navi view
		this.setExitButton();
		
		CMyInfo._gmode = 5;
		_board.refresh();
		_gresult = result;
		updateTitleText(false);

		_vwchat.chatMsg(1, result);
	}
	void gameMsg(int type) {
		switch (type) {
			case 1:
				if (_board.getMaxSeqNo() <= 20) {
					byte b = _ginfo.GKind;
				}
				break;
			default:
				break;
		}
	}
	void onNaviBack() {
		if (_isActive) {
			// Stepping back is not allowed during stone marking, so the marked position stays on
			// screen.
			if (CMyInfo._gmode != 4) {
				_board.goBackward();
				updateSeqNo();
			}
		}
	}
	void onNaviFore() {
		if (_isActive) {
			if (_board.canForeward()) {
				_board.goForeward();
				updateSeqNo();
			}
		}
	}
	void onTurn() {
		if (_isActive) {
			// Passing is offered only when the board's current turn is the local stone.
			if (isMyTurn()) {
				String msg = CUtils.localString(R.string.MSG_REQ_TURNPASS, "순서넘김(착수포기)를 하시겠습니까?");
                CMessageBox mbox = new CMessageBox(CMessageBox.MBS_OKCANCEL, 0, msg) {
					public void onSelect(int b) {
						if (b == 1) {
							// The turn is read before passMove advances it, so the clock time sent
							// belongs to the side that passed.
							int turn = _board.getCurTurn();
							_board.passMove();
							_board.clearReserveStone();
							int moves = _board.getSeqNo();
							Point p = new Point();
							p.x = 0;
							p.y = 0;
							sendStone(p, turn, moves);
							setTurn(_board.getCurTurn());
							updateSeqNo();
							if (_board.canZoomOut())
								zoomOut();
						}
					}
				};
				mbox.show();
			}
		}
	}
	/**
	 * Asks the opponent to count the game and pauses the local clock while the request is open.
	 */
	void onGaega() {
		if (_isActive) {
			String msg = CUtils.localString(R.string.MSG_REQ_GAEGA, "계가요청을 하시겠습니까 ?");
			CMessageBox mbox = new CMessageBox(CMessageBox.MBS_OKCANCEL, 0, msg) {
				public void onSelect(int b) {
					if (b == 1) {
						TGEndPacket ge = new TGEndPacket();
						ge.PktKind = '\ub3c4';
						ge.PktSize = '\f';
						ge.IUID = CMyInfo._IUID;
						ge.Game = _ginfo.Game;
						ge.Indx = (char) (CMyInfo._stone - 1);
						byte[] b1 = ge.setpack(ge.PktSize);
						CNetwork.getInstance().send(b1, ge.PktSize);
						_btimer.pause();
					}
				}
			};
			mbox.show();
		}
	}
	void onGiveUp() {
		if (_isActive) {
			String msg = CUtils.localString(R.string.MSG_REQ_GIVEUP, "불계패를 선언하시겠습니까?");
			CMessageBox mbox = new CMessageBox(CMessageBox.MBS_OKCANCEL, 0, msg) {
				public void onSelect(int b) {
					if (b == 1) {
						TGEndPacket ge = new TGEndPacket();
						// A resignation carries the local stone minus one in Indx, which the
						// receiving side reads to name the winner.
						ge.PktKind = '\ub3b0';
						ge.PktSize = '\f';
						ge.IUID = CMyInfo._IUID;
						ge.Game = _ginfo.Game;
						ge.Indx = (char) (CMyInfo._stone - 1);
						ge.ICnt = 0;
						ge.ChkS = 0;
						byte[] buff = ge.setpack(ge.PktSize);
						CNetwork.getInstance().send(buff, ge.PktSize);
					}
				}
			};
			mbox.show();
		}
	}
	void onSasuk() {
		// Mode 5 is set before the confirm box opens, so board_onDraw shows the counted territory
		// behind it. gaega returns black's count in x and white's in y.
		CMyInfo._gmode = 5;
		String black = CUtils.localString(R.string.MSG_BLACK, "흑");
		String white = CUtils.localString(R.string.MSG_WHITE, "백");
		String confirm = CUtils.localString(R.string.MSG_CONFIRM, "확인해 주세요.");
		Point _r = _board.gaega();
		String msg = black + "(" + _r.x + ")" + " " + white + "(" + _r.y + ") " + confirm;
		
		CMessageBox mbox = new CMessageBox(CMessageBox.MBS_OKCANCEL, 0, msg) {
			public void onSelect(int b) {
				if (b == 1) {
					TGameIPacket gi = new TGameIPacket();
					gi.PktKind = '\ub3f1';
					gi.PktSize = '\f';
					gi.IUID = (short) CMyInfo._IUID;
					gi.Game = (short) _ginfo.Game;
					gi.MoveS = 0;
					gi.ChkS = 0;
					gi.ChkC = 0;
					byte[] buff = gi.setpack(gi.PktSize);
					CNetwork.getInstance().send(buff, gi.PktSize);
				} else {
					// Cancel goes back to marking mode and redraws without the territory.
					CMyInfo._gmode = 4;
					_board.setNeedsDisplay();
				}
			}
		};
		mbox.show();
	}
	/**
	 * Asks the opponent to leave stone marking and return to play.
	 */
	void onDaegukMode() {
		String msg = CUtils.localString(R.string.MSG_REQ_DAEGUKMODE, "대국상태로 돌아가기 요청을 하시겠습니까?");
		CMessageBox mbox = new CMessageBox(CMessageBox.MBS_OKCANCEL, 0, msg) {
			public void onSelect(int b) {
				if (b == 1) {
					TGEndPacket ge = new TGEndPacket();
					ge.PktKind = '\ub405';
					ge.PktSize = '\f';
					ge.IUID = CMyInfo._IUID;
					ge.Game = _ginfo.Game;
					ge.Indx = (char) (CMyInfo._stone - 1);
					ge.ICnt = 0;
					ge.ChkS = 0;
					byte[] buff = ge.setpack(ge.PktSize);
					CNetwork.getInstance().send(buff, ge.PktSize);
				}
			}
		};
		mbox.show();
	}
	void sendGameEnd(int winner, int diff) {
		TSEndPacket se = new TSEndPacket();
		se.PktKind = '\ubb80';
		se.PktSize = '\u0014';
		se.IUID = (short) CMyInfo._IUID;
		se.Game = (short) _ginfo.Game;
		// The winner code is 1 for black, 2 for white and 3 for a tie, as the scoring handler sets
		// it.
		se.WKind = (byte) winner;
		se.Winer = (byte) winner;
		se.DiffV = (char) diff;
		// Times are sent in minutes: LTime is the base time and BTime and WTime are time used.
		// With _BaseT 1800 and _BTime 600, LTime is 30 and BTime is 30 - 10 = 20.
		se.LTime = (char) (_btimer._BaseT / 60);
		se.BTime = (char) (se.LTime - _btimer._BTime / 60);
		se.WTime = (char) (se.LTime - _btimer._WTime / 60);
		se.ICnt = 0;
		se.ChkS = 0;
		byte[] buff = se.setpack(se.PktSize);
		CNetwork.getInstance().send(buff, se.PktSize);
	}
	boolean isMyTurn() {
		return (CMyInfo._stone == _board.getCurTurn());
	}
	/**
	 * Ends review and then replays to the last game move, so the board shows the real game again.
	 */
	void offAnalysisMode() {
		if (_board.isAnalysisMode()) {
			onStopReview();
			foreward2End();
		}
	}
	/**
	 * Moves the board by the difference between the old and the new slider position. With 100
	 * moves and the slider at 0.5, n is 50 and 50 steps are taken back from 100. The steps use the
	 * __ variants and the board is redrawn once at the end.
	 */
	void onSeek() {
		this.stopAuto();
		int max = _board.getMaxSeqNo();
		if (_prevSlidePos < 0)
			_prevSlidePos = max;
		int n = (int) (max * _naviBar.GetSeekValue());
		int delt = _prevSlidePos - n;
		if (delt > 0) {
			for(int i = 0; i < delt; i++)
				_board.goBackward__();
		} else {
			delt *= -1;
			for(int i = 0; i < delt; i++)
				_board.goForeward__();
		}
		// A delta of zero skips the redraw. After the sign flip, delt is positive for both
		// directions.
		if (delt > 0) {
			_board.setNeedsDisplay();
			updateSeqNo();
		}
		_prevSlidePos = n;
	}
	void updateSlider() {
		int cur = _board.getSeqNo();
		int max = _board.getMaxSeqNo();
		float pos = ((float) cur) / max;
		_naviBar.SetSeekValue(pos);
		// Keeping _prevSlidePos equal to the board position makes the next onSeek measure from
		// here.
		_prevSlidePos = cur;
	}
	void onBack() {
		// After a game ends, the first back press switches to replay mode 3 and rewinds to the
		// first move instead of stepping.
		if (CMyInfo._gmode == 5) {
			CMyInfo._gmode = 3;
			backward2First();
        } else {
            this.stopAuto();
            _board.goBackward();
            updateSeqNo();
            updateSlider();
        }
	}
	void onFore() {
		// From the result screen this first rewinds to the start and then steps one move forward.
		if (CMyInfo._gmode == 5) {
			CMyInfo._gmode = 3;
			backward2First();
		}
		this.stopAuto();
		if (_board.canForeward()) {
			_board.goForeward();
			updateSeqNo();
			updateSlider();
			CSoundMgr.getInstance().play(0);
		}
	}
	void onAuto() {
		if (CMyInfo._gmode == 5) {
			CMyInfo._gmode = 3;
			backward2First();
		}
		_naviBar.SetStop();
		// Only one replay timer exists at a time. It advances one move every 2000 ms until the
		// last move, then stops itself.
		if (_atimer == null) {
			_atimer = new CTTimer();
			_atimer.start(2000, new Runnable() {
				public void run() {
					onTimer();
				}
			});
		}
	}
	void stopAuto() {
		_naviBar.SetAuto();
		if (_atimer != null) {
			_atimer.stop();
			_atimer = null;
		}
	}
	public void onTimer() {
		if (_board.canForeward()) {
			_board.goForeward();
			updateSeqNo();
			updateSlider();
			CSoundMgr.getInstance().play(0);
		} else
			stopAuto();
	}
	void foreward2End() {
		this.stopAuto();
		// Steps to the last move without a redraw per step, keeps the slider in step, and redraws
		// once.
		while (_board.canForeward()) {
			_board.goForeward__();
			updateSlider();
		}
		updateSeqNo();
		_board.setNeedsDisplay();
	}
	void backward2First() {
		this.stopAuto();
		while (_board.canBackward()) {
			_board.goBackward__();
			updateSlider();
		}
		updateSeqNo();
		_board.setNeedsDisplay();
	}
	void onAnalysis() {
		if (_isActive) {
			stopAuto();
			
			// Review mode opens only if it is off and the access check allows this count. The same
			// button slot then becomes the stop-review button.
			if (!_board.isAnalysisMode() && CMyInfo.canAccess2(12, _self_put_count)) {
				_board.setAnalysisMode(true);
				updateTitleText(true);
				
				String s = CUtils.localString(R.string.BTN_PRE_PLAY_QUIT, "검토마침");
				_cmdBar.ChangeButton(this._b_analysis, s, new OnClickListener() {
					public void onClick(View v) {
						onStopReview();
					}
				});
				_self_put_count++;
			}
		}
	}
	void onStopReview() {
		stopAuto();
		// Leaving review restores the plain title, the move count and the review button in the
		// same slot.
		if (_board.isAnalysisMode()) {
			_board.setAnalysisMode(false);
			updateTitleText(false);
			updateSeqNo();
            String s = CUtils.localString(R.string.BTN_PRE_PLAY, "놓아보기");
            _cmdBar.ChangeButton(this._b_analysis, s, new OnClickListener() {
				public void onClick(View v) {
					onAnalysis();
				}
			});
		}
	}
	void onEstimate() {
		if (_isActive) {
			// The estimate quota is checked against the board's own analysis count. The estimate
			// overlay stays on while the box is open, and both OK and close turn it off.
			if (CMyInfo.canAccess2(11, _board.getAnalysisCount())) {
				_board.showAnalysisResult(true);
				String msg = _board.doAnalysis();
				CMessageBox mbox = new CMessageBox(CMessageBox.MBS_ANALYSIS, 0, msg) {
					public void onSelect(int b) {
						if (b == 1) {
							_board.showAnalysisResult(false);
							_board.setNeedsDisplay();
						}
					}
					public void onClose() {
						super.onClose();
						_board.showAnalysisResult(false);
						_board.setNeedsDisplay();
					}
				};
				mbox.show();
			}
		}
	}
	void onShowNavi() {
		_naviBar.Show();
	}
	void onShowDaeguInfo() {
		this.stopAuto();
		_naviBar.Hide();
		_userBar.Show();
		_cmdBar.ChangeButton(this._b_susun_move, CUtils.localString(R.string.BTN_SUSUN_MOVE, "수순이동"), new OnClickListener() {
			public void onClick(View v) {
				onShowNavi();
			}
		});
	}
	void onOneMore() {
		// Refused while a disconnect countdown runs or after the board was left. tuid becomes the
		// opponent's id: Pairs[0] unless that is the local user.
		if (_t_disconn <= 0) {
			if (CMyInfo._gmode == 1) return;
			char tuid = _ginfo.Pairs[0].IUID;
			if (tuid == CMyInfo._IUID)
				tuid = _ginfo.Pairs[1].IUID;
			
			// With unchanged levels the rematch packet names the opponent in Para. Otherwise a new
			// call goes to the opponent found in CUserMgr, with both channel ids cut to their low
			// byte, and the flag is set back to true.
			if (_isSameCondition) {
				TOWPaPacket op = new TOWPaPacket();
				op.PktKind = '\uc369';
				op.PktSize = '\n';
				op.IUID = CMyInfo._IUID;
				op.Para = tuid;
				op.ICnt = 0;
				op.ChkS = 0;
				byte[] b = op.setpack(op.PktSize);
				CNetwork.getInstance().send(b, op.PktSize);
			} else {
				TMODURec tar = CUserMgr.getInstance().lookup(tuid);
				if (tar != null) {
					TCallPacket cp = new TCallPacket();
					cp.PktKind = '\u7922';
					cp.PktSize = '\u0010';
					cp.CUID = CMyInfo._IUID;
					cp.CCID = (char) (CMyInfo._CUID & 0xff);
					cp.TUID = tar.IUID;
					cp.TCID = (char) (tar.CUID & 0xff);
					cp.Slot = 0;
					cp.ChkC = 0;
					cp.ChkS = 0;
					byte[] b = cp.setpack(cp.PktSize);
					CNetwork.getInstance().send(b, cp.PktSize);
					this._isSameCondition = true;
				}
			}
			
			String name;
			if (CMyInfo._stone == 1)
				name = _userBar.GetWUserInfo();
			else
				name = _userBar.GetBUserInfo();

			String msg = name + " ";
			msg += CUtils.localString(R.string.MSG_ONEMORE_REQUEST, "");
			CMessageBox mbox = new CMessageBox(CMessageBox.MBS_NONE, 0, msg);
			mbox.show();
		}
	}
	public void setGame(TMODSRec g) {
		
	}
	/**
	 * Zooming in lets the scroll view fill its parent and sizes the board square at its full board
	 * width, so the user pans it with the scroll views.
	 */
	public void zoomIn() {
		int w = _board.getBoardWidth();
		int h = w;
		_v_scroll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		_board.setLayoutParams(new FrameLayout.LayoutParams(w, h));
		_board.refresh2();
		_board.invalidate();
		_isZoom = true;
	}
	public void zoomOut() {
		// Zooming out returns the board and scroll view to a square of the screen width.
		int w = _board._screen_w;
		int h = w;
		_v_scroll.setLayoutParams(new LinearLayout.LayoutParams(w, h));
		_board.setLayoutParams(new FrameLayout.LayoutParams(w, h));
		_board.setNeedsDisplay();
		_isZoom = false;
	}
	//
	// for Net Events
	//
	@Override
	public void net_onOpen(int err) {
		super.net_onOpen(err);
	}
	@Override
	public void net_handleData(byte[] buff) {
		super.net_handleData(buff);
		// Only the header is decoded first to read the kind. Each case then unpacks the whole
		// buffer into its own packet type.
		THeadPkt h = new THeadPkt();
		h.unpack(buff);
		switch(h.PktKind) {
			case '\u811a': {
				CMyInfo._gmode = 2;
				break;
			}
			case '\u8ceb': {
				TParaPacket pp = new TParaPacket();
				pp.unpack(buff);
				_bglvl = pp.BPara;
				_wglvl = pp.WPara;
				break;
			}
			case '\u8cff': {
				_cp.unpack(buff);
				break;
			}
			case '\u8d04': {
				_mp.unpack(buff);
				break;
			}
			case '\u8d0e': {
				synchronized (this) {
					if (!_wusers.isEmpty())
						_wusers.clear();
				}
				break;		
			}
			case '\u8d18': {
				TMODUPacket mp = new TMODUPacket();
				mp.unpack(buff);
				// Records of 22 bytes are read while both nUser and the buffer length allow. A
				// 50-byte buffer gives records at 6 and 28, and a third at 50 would pass the end,
				// so the loop stops at two.
				int rec_size = 22;
				byte[] t_buf = new byte[rec_size];
				// user records follow the 6-byte header
				int pos = 6;
				for (int i = 0; i < mp.nUser && pos + rec_size <= buff.length; i++) {
					System.arraycopy(buff, pos, t_buf, 0, rec_size);
					TMODURec rec = new TMODURec();
					rec.unpack(t_buf);
					synchronized (this) { _wusers.add(rec); }
					pos += rec_size;
				}
				break;
			}
			case '\uafd7': {
				// This path passes false, so setGameInfo returns at once.
				setGameInfo(false);
				break;
			}
			case '\uafdc': {
				_gm.unpack(buff);
				break;
			}
			case '\uafe1': {
				_sp.unpack(buff);
				break;
			}
			case '\ub3b0': {
				_gend.unpack(buff);
				break;
			}
			case '\ub3b5': {
				// These kinds pause the clock, as onGaega does locally. The kind after each of
				// them resumes it.
				_btimer.pause();
				_gend.unpack(buff);
				break;
			}
			case '\ub3bf': {
				_btimer.resume();
				break;
			}
			case '\ub3c4': {
				_btimer.pause();
				_gend.unpack(buff);
				break;
			}
			case '\ub3ce': {
				_btimer.resume();
				break;
			}
			case '\ub3e2': {
				_gi.unpack(buff);
				break;
			}
			case '\ub3f1': {
				_gi.unpack(buff);
				break;
			}
			case '\ub3f6': {
				_gend.unpack(buff);
				break;
			}
			case '\ub405': {
				_gend.unpack(buff);
				break;
			}
			case '\ubb85': {
				_gp.unpack(buff);
				int mylvl, talvl;
				if (CMyInfo._stone == 1) {
					mylvl = _bglvl; talvl = _wglvl;
				} else {
					talvl = _bglvl; mylvl = _wglvl;
				}
				// The level is compared with the level recorded for the same side, masked the same
				// way. A change on either side marks the conditions as different, and the local
				// user's own new level and record are stored.
				if (CMyInfo._IUID == _gp.IUID) {
					if (mylvl != (_gp.Glvl & 0xff))
						this._isSameCondition = false;
					CMyInfo._Glvl = _gp.Glvl;
					CMyInfo.updateRecord(_gp.Trgm);
				} else {
					if (talvl != (_gp.Glvl & 0xff))
						this._isSameCondition = false;
				}
				break;
			}
			case '\uc36e': {
				// Turns the current header into a new-game request and sends it back. NTurn
				// becomes 1 when Handi is above 1 and 0 otherwise, and in an even game (Handi 0)
				// the two players and names are swapped so the colours change.
				_ginfo.PktKind = '\uafcd';
					_ginfo.IUID = CMyInfo._IUID;
					if (_ginfo.Handi > 1) _ginfo.NTurn = 1;
					else                   _ginfo.NTurn = 0;
					if (_ginfo.Handi == 0) {
						 char t_id = _ginfo.Pairs[0].IUID;
						_ginfo.Pairs[0].IUID = _ginfo.Pairs[1].IUID;
						_ginfo.Pairs[1].IUID = t_id;
						String t_name = _ginfo.Pairs[0].Name;
						_ginfo.Pairs[0].Name = _ginfo.Pairs[1].Name;
						_ginfo.Pairs[1].Name = t_name;
					}

					byte[] sbuff = _ginfo.setpack(_ginfo.PktSize);
					CNetwork.getInstance().send(sbuff, _ginfo.PktSize);
				break;
			}
			case '\uc378': {
				_ct.unpack(buff);
				discTimerClose();
				break;
			}
			default:
				break;
		}
	}
	@Override
	public void net_handleUI(int kind) {
		switch (kind) {
			case 33050: {
				// Back to play from stone marking.
				setToolbar1();
				_btimer.start();
				setTurn(_board.getCurTurn());
				break;
			}
			case 36075: {
				// Rebuilds both name and level labels, for example after new levels were unpacked.
				String usr = _bnick + " " + CUtils.glvl2str(_bglvl);
				_userBar.SetBUserInfo(usr);
				usr = _wnick + " " + CUtils.glvl2str(_wglvl);
				_userBar.SetWUserInfo(usr);
				break;
			}
			case 36095: {
				String name;
                // The sender's nick is shown when the sender's language matches the local one, and
                // the name otherwise. The text comes straight from the packet.
                if (CMyInfo._dbi.Lang == _cp.Lang)
                	name = _cp.Nick;
                else
                    name = _cp.Name;
                
                String lvl = CUtils.glvl2str(_cp.Glvl & 0xff);
                String head = name + " [" + lvl + "]";
                String body = _cp.Text;
                if (_vwchat != null) {
                	_vwchat.setMessage(head, body);
                }
                break;
			}
			case 36100: {
                String name;
                if (CMyInfo._dbi.Lang == _mp.Lang)
                	name = _mp.Nick;
                else
                    name = _mp.Name;
                
                String lvl = CUtils.glvl2str(_mp.Glvl & 0xff);
                String head = name + " [" + lvl + "]";
                // The message body is a stored sentence looked up by the packet's code, not text
                // from the packet.
                String body = CDBHandler.getInstance().querySentense(_mp.Code, 9, 0);
                
                if (_vwchat != null) {
                	_vwchat.setMessage(head, body);
                }
                break;
			}
			case 36115: {
                // the receive thread fills the list while this reads it
                synchronized (this) {
                    int count = _wusers.size();
                    // An empty list leaves the shown list as it is. The two players are matched by
                    // nick or name and listed with flags -1 and -2 under their display names, and
                    // everyone else gets Lang minus one.
                    if (count != 0) {
                    	_userList.RemoveAll();
                    	for (int i = 0; i < count; i++) {
                    		TMODURec rec = _wusers.get(i);
                    		String lvl = CUtils.glvl2str(rec.Glvl & 0xff);
                    		String rp = (int) rec.RPnt + " RP";
                    		int flag = rec.Lang - 1;
                    	 	if (rec.Name.equals(_bnick) || rec.Name.equals(_bname)) {
                    	 		flag = -1;
                    	 		_userList.addItem(flag, this._b_name, lvl, rp);
                    	 	} else if (rec.Name.equals(_wnick) || rec.Name.equals(_wname)) {
                    	 		flag = -2;
                    	 		_userList.addItem(flag, this._w_name, lvl, rp);
                    	 	} else
                    	 		_userList.addItem(flag, rec.Name, lvl, rp);
                    	}
					}
                }
				break;
			}
			case 45010: {     // start game
				CNetwork net = CNetwork.getInstance();
				// Both branches run setInfo. The reconnect marker is only reset to -1.
				if (net._reconnector >= 0) {
					this.setInfo();
					net._reconnector = -1;
				} else
					this.setInfo();

				String s = CUtils.localString(R.string.MSG_GAME_START, "대국을 시작합니다.");
				_vwchat.chatMsg(0, s);
				break;
			}
			case 45015: {
				this.setGameInfo(true);
				break;
			}
			case 45020: {
				// In review mode the move is applied with onGameMove2 and the turn taken from
				// getCurTurn2, so the user's review stays on screen. There is no sound and no
				// move-count update.
				if (_board.isAnalysisMode()) {
					_board.onGameMove2(_gm.MoveP.x, _gm.MoveP.y);
					if (_gm.MoveP.x == 0) {
						String lstr = CUtils.localString(R.string.MSG_TURNPASS, "");
						new CMessageBox(CMessageBox.MBS_NONE, 0, lstr).show();
					}
					_btimer.setTimeInfo(_gm.Stone + 1, _gm.NTime.RTime, _gm.NTime.TickC, _gm.NTime.TickO);
					setTurn(_board.getCurTurn2());
					break;
				}
				// The server echoes the local player's own move. The stone is already on the board
				// from onTouchPlayG, so only the clock is synced.
				if (_gm.IUID == CMyInfo._IUID) {// skip sound...
					_btimer.setTimeInfo(_gm.Stone + 1, _gm.NTime.RTime, _gm.NTime.TickC, _gm.NTime.TickO);
					break;
				}
				_board.onGameMove(_gm.MoveP.x, _gm.MoveP.y);
				_board.setNeedsDisplay();
				// A move with x equal to 0 is a pass and shows a message instead of the stone
				// sound.
				if (_gm.MoveP.x == 0) {
					String lstr = CUtils.localString(R.string.MSG_TURNPASS, "");
					new CMessageBox(CMessageBox.MBS_NONE, 0, lstr).show();
				} else {
					CSoundMgr.getInstance().play(0);
				}
				_btimer.setTimeInfo(_gm.Stone + 1, _gm.NTime.RTime, _gm.NTime.TickC, _gm.NTime.TickO);
				setTurn(_board.getCurTurn());
				updateSeqNo();
				break;
			}
			case 45025: {
				// Codes below 14999 end the game as stopped. With at least 10 moves a 300-second
				// countdown ticks every 10000 ms through onTimeout, and with fewer moves only the
				// message is shown.
				if (_sp.Code < 14999) {
					/*** call timer. ***/
					int su = _board.getMaxSeqNo();
					String msg;
					if (su >= 10) {
						this._t_disconn = 300;
						_timer_dis = new CTTimer();
						_timer_dis.start(10000, new Runnable() {
							public void run() { onTimeout(); }
						});
						msg = CUtils.localString(R.string.MSG_DICONN_TIMEWIN, "상대방의 접속이 끊겼습니다. 5분내 접속하지 않으면 시간승 처리됩니다.");
					} else
						msg = CUtils.localString(R.string.MSG_DICONN_NORECORD, "상대방의 접속이 끊겼습니다. 10수 미만으로 전적반영 및 이어두기 불가입니다.");
					new CMessageBox(CMessageBox.MBS_NONE, 0, msg).show();
					_vwchat.chatMsg(0, msg);
					gameEnd(CUtils.localString(R.string.MSG_DAEGUK_STOP, "대국중단"));
				}
				break;
			}
			case 46000: {
				String res = "";
				// Indx is the sender's stone minus one, as onGiveUp fills it. Indx 0 means the
				// black side resigned, so white wins.
				if (_gend.Indx == 0) {
					res = CUtils.localString(R.string.MSG_WHITE_BULGAE_WIN, "백 불계승");
				} else {
					res = CUtils.localString(R.string.MSG_BLACK_BULGAE_WIN, "흑 불계승");
				}
				// The result is shown, then the game ends and the record is saved with that
				// result.
				new CMessageBox(CMessageBox.MBS_OK, 0, res) {
					public void onSelect(int b) {}
				}.show();
				gameEnd(res);
				saveGibo();
				break;
			}
			case 46005: {
				String msg = CUtils.localString(R.string.MSG_ACCEPT_GAMESTOP, "대국 중단요청을 수락하시겠습니까?");
				new CMessageBox(CMessageBox.MBS_OKCANCEL, 0, msg) {
					public void onSelect(int b) {
						if (b == 1) {
							// Accepting answers with one kind and declining with another.
							// Declining also resumes the local clock. The rest of _gend is reused
							// from the last unpacked packet, and only kind, sender and index
							// change.
							_gend.PktKind = '\ub3ba';
						} else {
							_gend.PktKind = '\ub3bf';
							_btimer.resume();
						}
						_gend.IUID = CMyInfo._IUID;
						_gend.Indx = (char) (CMyInfo._stone - 1);
						byte[] buff = _gend.setpack(_gend.PktSize);
						CNetwork.getInstance().send(buff, _gend.PktSize);
					}
				}.show();
				break;
			}
			case 46010: {
				String msg = CUtils.localString(R.string.MSG_GAMESTOP, "대국자의 합의로 대국이 중단되었습니다.");
				new CMessageBox(CMessageBox.MBS_NONE, 0, msg).show();
				_vwchat.chatMsg(0, msg);
				String res = CUtils.localString(R.string.MSG_TIE, "무승부");
				// A stop that both players agreed on is recorded as a tie.
				gameEnd(res);
				saveGibo();
				break;
			}
			case 46015: {
				String msg = CUtils.localString(R.string.MSG_DONOT_AGREE, "상대방이 동의하지 않았습니다.");
				new CMessageBox(CMessageBox.MBS_NONE, 0, msg).show();
				_vwchat.chatMsg(0, msg);
				break;
			}
			case 46020: {
				String msg = CUtils.localString(R.string.MSG_AGREE_GAEGA, "계가요청에 동의하십니까?");
				new CMessageBox(CMessageBox.MBS_OKCANCEL, 0, msg) {
					public void onSelect(int b) {
						// Only 1 accepts and 2 declines. Any other value sends nothing and leaves
						// the clock paused.
						if (b == 1) {
							_gend.PktKind = '\ub3c9';
							_gend.IUID = CMyInfo._IUID;
							_gend.Indx = (char) (CMyInfo._stone - 1);
							byte[] buff = _gend.setpack(_gend.PktSize);
							CNetwork.getInstance().send(buff, _gend.PktSize);
						} else if (b == 2) {
							_gend.PktKind = '\ub3ce';
							_gend.IUID = CMyInfo._IUID;
							_gend.Indx = (char) (CMyInfo._stone - 1);
							byte[] buff = _gend.setpack(_gend.PktSize);
							CNetwork.getInstance().send(buff, _gend.PktSize);
							_btimer.resume();
						}
					}
				}.show();
				break;
			}
			case 46025: {
				// Both players enter marking mode, and the chat notes that the game ended and
				// counting is in progress.
				gameStop();
				String s = CUtils.localString(R.string.MSG_COMPLETE_POINTING, "마우스로 사석을 지정하세교. 끝나면 지정마침 버튼을 누르세요");
				CMessageBox mb = new CMessageBox(CMessageBox.MBS_NONE, 0, s);
				mb.show();
				_vwchat.chatMsg(0, s);
				String s1 = CUtils.localString(R.string.MSG_DAEGUK_END, "대국이 종료되었습니다.");
				_vwchat.chatMsg(2, s1);
				s1 = CUtils.localString(R.string.MSG_GAEGA_DOING, "계가 중입니다.");
				_vwchat.chatMsg(2, s1);
				break;
			}

			case 46030: {

				String msg = CUtils.localString(R.string.MSG_NOAGREE, "상대방이 동의하지 않았습니다.");
				CMessageBox mb = new CMessageBox(CMessageBox.MBS_NONE, 0, msg);
				mb.show();
				_vwchat.chatMsg(0, msg);
				break;
			}
			case 46050: {
				// Marks made by the opponent are applied from MoveP[1]. The local user's own marks
				// were already applied when they were tapped.
				if (_gi.IUID != CMyInfo._IUID) {
					TMove mv = _gi.MoveP[1];
					Point p = new Point();
					_board.assignSasuk(mv.x, mv.y, p);
					_board.setNeedsDisplay();
				}
				break;
			}
			case 46055: {
				Point _r = _board.getEvalResult();
				String black = CUtils.localString(R.string.MSG_BLACK,"흑");
				String white = CUtils.localString(R.string.MSG_WHITE, "백");
				String nwin = CUtils.localString(R.string.MSG_N_WIN, "집 승");
				String tie = CUtils.localString(R.string.MSG_TIE, "무승부");
				String res;
				int diff;
				int winner;
				// In an even game komi is added to white as a whole number and the half point is
				// implied. Black 60, white 50, komi 6 gives ws 56 and diff 4, shown as black by
				// 3.5. Black 56 against ws 56 gives diff 0, shown as white by 0.5, so there is no
				// tie.
				if (_ginfo.Handi == 0) {
					int bs = _r.x;
					int ws = _r.y + _ginfo.KomiV;
					diff = bs - ws;
					if (diff > 0) {
						diff = diff - 1;   // half.
						winner = 1;
						if (CMyInfo._stone == 1) {}
						if (CMyInfo._lang == CMyInfo.LANG_ENGLISH)
							res = "Black wins by "+diff+".5points!";
						else
							res = black + " " + diff + ".5" + nwin + "!";
					} else {
						winner = 2;
						if (CMyInfo._stone == 2) {}
						diff *= -1;
						if (CMyInfo._lang == CMyInfo.LANG_ENGLISH)
							res = "White wins by "+diff+".5points!";
						else
							res = white + " " + diff + ".5" + nwin + "!";
					}
				} else {
					// With a handicap, the raw count difference decides, and equal counts give a
					// tie with winner code 3.
					diff = _r.x - _r.y;
					if (diff > 0) {
						winner = 1;
						if (CMyInfo._stone == 1) {}
						if (CMyInfo._lang == CMyInfo.LANG_ENGLISH)
							res = "Black wins by "+diff+"points!";
						else
							res = black + " " + diff + nwin + "!";
					} else if (diff == 0) {
						winner = 3; res = tie;
					} else {
						winner = 2;
						if (CMyInfo._stone == 2) {}
						diff *= -1;
						if (CMyInfo._lang == CMyInfo.LANG_ENGLISH)
							res = "White wins by "+diff+"points!";
						else
							res = white + " " + diff + nwin + "!";
					}
				}
				// The server receives the whole-number margin: 3 in the 3.5 example above.
				sendGameEnd(winner, diff);
				String msg = black + "(" + _r.x + ") " + white + "(" + _r.y + ") >> " + res;
				new CMessageBox(CMessageBox.MBS_OK, 0, msg) {
					public void onSelect(int b) {}
				}.show();
				gameEnd(res);
				saveGibo();
				break;
			}
			case 46060: {
				// The opponent rejected the count, so play goes back to marking and the territory
				// overlay disappears.
				CMyInfo._gmode = 4;
				_board.setNeedsDisplay();
				String msg = CUtils.localString(R.string.MSG_NOAGREE, "상대방이 동의하지 않았습니다.");
				CMessageBox mbox = new CMessageBox(CMessageBox.MBS_NONE, 0, msg);
				mbox.show();
				_vwchat.chatMsg(0, msg);
				break;
			}
			case 46065: {
				if (_gi.IUID != CMyInfo._IUID) {
					// The opponent confirmed the marking. Mode 5 shows the territory while the
					// local user checks the count. Accepting sends the confirming kind, and
					// rejecting sends the other kind and returns to marking.
					CMyInfo._gmode = 5;
					Point _r = _board.gaega();
					String black = CUtils.localString(R.string.MSG_BLACK, "흑");
					String white = CUtils.localString(R.string.MSG_WHITE, "백");
					String confirm = CUtils.localString(R.string.MSG_CONFIRM, "확인해 주세요.");
					String msg = black + "(" + _r.x + ")" + " " + white + "(" + _r.y + ") " + confirm;
					new CMessageBox(CMessageBox.MBS_OKCANCEL, 0, msg) {
						public void onSelect(int b) {
							TGameIPacket gi = new TGameIPacket();
							if (b == 1) {
								gi.PktKind = '\ub3e7';
								gi.PktSize = '\f';
								gi.IUID = (short) CMyInfo._IUID;
								gi.Game = (short) _ginfo.Game;
								gi.MoveS = 0;
								gi.ChkS = 0;
								gi.ChkC = 0;
								byte[] buff = gi.setpack(gi.PktSize);
								CNetwork.getInstance().send(buff, gi.PktSize);
							} else {
								gi.PktKind = '\ub3ec';
								gi.PktSize = '\f';
								gi.IUID = (short) CMyInfo._IUID;
								gi.Game = (short) _ginfo.Game;
								gi.MoveS = 0;
								gi.ChkS = 0;
								gi.ChkC = 0;
								byte[] buff = gi.setpack(gi.PktSize);
								CNetwork.getInstance().send(buff, gi.PktSize);
								CMyInfo._gmode = 4;
								_board.setNeedsDisplay();
							}
						}
					}.show();
					_vwchat.chatMsg(0, msg);
				}
				break;
			}
			case 46070: {
				String res;
				// Indx 0 means black ran out of time, so white wins.
				if (_gend.Indx == 0)
					res = CUtils.localString(R.string.MSG_WHITE_TIMEWIN, "백 시간 승");
				else
					res = CUtils.localString(R.string.MSG_BLACK_TIMEWIN, "흑 시간 승");
				new CMessageBox(CMessageBox.MBS_OK, 0, res) {
					public void onSelect(int b) {}
				}.show();
				gameEnd(res);
				discTimerClose();
				saveGibo();
				break;
			}
			case 46085: {
				// Requests sent by the local user come back too and are ignored. On yes, the reply
				// header carries the game number in its IUID field.
				if (_gend.IUID != CMyInfo._IUID) {
					String msg = CUtils.localString(R.string.MSG_Q_DAEGUKMODE, "대국상태로 돌아가기 요청입니다.");
					CMessageBox mb = new CMessageBox(CMessageBox.MBS_YESNO, 0, msg) {
						public void onSelect(int b) {
							if (b == 1) {
								THeadPacket h = new THeadPacket();
								h.PktKind = '\uc38c';
								h.PktSize = '\b';
								h.IUID = (short) _ginfo.Game;
								byte[] buff = h.setpack(h.PktSize);
								CNetwork.getInstance().send(buff, h.PktSize);
							} else {
								_gend.PktKind = '\ub40a';
								_gend.IUID = CMyInfo._IUID;
								_gend.Indx = (char) (CMyInfo._stone - 1);
								byte[] buff = _gend.setpack(_gend.PktSize);
								CNetwork.getInstance().send(buff, _gend.PktSize);
							}
						}
					};
					mb.show();
					_vwchat.chatMsg(0, msg);
				}
				break;
			}
			case 46090: {
				String msg = CUtils.localString(R.string.MSG_NOAGREE, "상대방이 동의하지 않았습니다.");
				new CMessageBox(CMessageBox.MBS_NONE, 0, msg).show();
				_vwchat.chatMsg(0, msg);
				break;
			}
			case 50025: {
				String name;
				if (CMyInfo._stone == 1)
					name = _userBar.GetWUserInfo();
				else
					name = _userBar.GetBUserInfo();

				String msg = CUtils.localString(R.string.MSG_DAEGUK_ONEMORE, "님이 한판 더 두기를 원합니다.");
				String str = name + msg;
				CMessageBox mbox = new CMessageBox(CMessageBox.MBS_OKCANCEL, 0, str) {
					public void onSelect(int b) {
						// tuid is the opponent. Accepting names the local user as sender and the
						// opponent in Para, and declining reverses the two.
						char tuid = _ginfo.Pairs[0].IUID;
						if (tuid == CMyInfo._IUID)
							tuid = _ginfo.Pairs[1].IUID;
						TOWPaPacket op = new TOWPaPacket();
						op.PktSize = '\n';
						op.ICnt = 0;
						op.ChkS = 0;
						if (b == 1) {
							op.PktKind = '\uc36e';
							op.IUID = CMyInfo._IUID;
							op.Para = tuid;
						} else {
							op.PktKind = '\u7d32';
							op.IUID = tuid;
							op.Para = CMyInfo._IUID;
						}
						byte[] buff = op.setpack(op.PktSize);
						CNetwork.getInstance().send(buff, op.PktSize);
					}
				};
				mbox.show();
				_vwchat.chatMsg(0, str);
				break;
			}
			case 50040: {
				this.discTimerClose();
				String b = _ct.Pairs[0].Name;
				String w = _ct.Pairs[1].Name;
				String res;
				// Winer 0 is a tie, 1 a black time win, and any other value a white time win.
				// Black and white names come from the packet's two pairs.
				if (_ct.Winer == 0) {
					res = CUtils.localString(R.string.MSG_TIE, "무승부");
				} else if (_ct.Winer == 1) {
					res =  CUtils.localString(R.string.MSG_BLACK_TIMEWIN, "흑 시간 승");
				} else {
					res =  CUtils.localString(R.string.MSG_WHITE_TIMEWIN, "백 시간 승");
				}
				String msg = CUtils.localString(R.string.MSG_BLACK, "흑") + ":" + b + ", " + CUtils.localString(R.string.MSG_WHITE, "백") + ":" + w + " ";
				msg += CUtils.localString(R.string.MSG_DAEGUK_IS, "대국은") + " " + res + CUtils.localString(R.string.MSG_DAEGUK_DONE, "로 처리되었습니다.");
				new CMessageBox(CMessageBox.MBS_NONE, 0, msg).show();
				break;
			}
			default:
				break;
		}
	}
	@Override
	public void net_onClose() {
		super.net_onClose();
		// After the connection closes, the left button becomes the leave button.
		this.setExitButton();
	}
	@Override
	public void net_onCloseForcibly() {
		super.net_onCloseForcibly();
		finish();
	}
	public void onTimeout() {
		// The first message after arming shows 290 as 4 min 50 sec. The tick after the one that
		// reaches 0 closes the timer.
		if (_timer_dis != null) {
			if (_t_disconn < 10) {
				this.discTimerClose();
			} else {
				_t_disconn -= 10;
				int min = _t_disconn / 60;
				int sec = _t_disconn % 60;
				String msg1 = CUtils.localString(R.string.RUL_BASET_0, "분");
				String msg2 = CUtils.localString(R.string.MSG_WIN_TIMEOVER, "초내에 상대가 접속하지 않으면 중단대국이 시간승 처리됩니다.");
				String msg3 = CUtils.localString(R.string.MSG_ABOUT, "약");
				String str = msg3 + " " + min + msg1 + sec + msg2 + ".";
				CMessageBox mbox = new CMessageBox(CMessageBox.MBS_NONE, 0, str);
				mbox.show();
				_vwchat.chatMsg(0, str);
			}
		}
	}
	void discTimerClose() {
		_t_disconn = 0;
		if (_timer_dis != null) {
			_timer_dis.stop();
			_timer_dis = null;
		}
	}
	void setViewportToLastStone() {
		// Scrolls to the last stone only while zoomed in. In the normal view the whole board is
		// already shown.
		if (_isZoom) {
			CBoardProc.TMoveRec mr = _board.getLastStone();
			if (mr != null) {
				Point _p = _board.setViewport(new Point(mr.px, mr.py));
				this.scrollTo(_p.x, _p.y);
			}
		}
	}
	//
	// for Time Events
	//
	@Override
	public void time_onUpdate(int t, String s, String c) {
		super.time_onUpdate(t, s, c);
		int ticko;
		// The tick count shown is the one of the side that changed. The clock icon appears only
		// while that side counts down.
		if (t == 1)
			ticko = _btimer._BTicO;
		else
			ticko = _btimer._WTicO;
		_userBar.SetTickC(t, ticko);
		_userBar.SetTimeInfo(t, s + " " + c);
		if(_btimer.isCountDown(t)) {
			_userBar.ShowClock(t);
		} else {
			_userBar.HideClock();
		}
	}
	@Override
	public void time_onTimeover() {
		super.time_onTimeover();
		// On local time-over the loss is reported with the local stone minus one as index.
		TGEndPacket ge = new TGEndPacket();
		ge.PktKind = '\ub3f6';
		ge.PktSize = '\f';
		ge.IUID = CMyInfo._IUID;
		ge.Game = _ginfo.Game;
		ge.Indx = (char) (CMyInfo._stone - 1);
		byte[] buff = ge.setpack(ge.PktSize);
		CNetwork.getInstance().send(buff, ge.PktSize);
	}
	@Override
	public void time_onCountdown(int t, int count) {
		super.time_onCountdown(t, count);
		// The countdown number doubles as the sound index.
		CSoundMgr.getInstance().play(count);
		_userBar.RunClock(count);
	}
	//
	// for Board Events
	//
	@Override
	public void board_onDraw(Canvas c) {
		// The overlay follows the mode: a reserved stone in play, marked dead stones in marking,
		// and the whole territory on the result screen.
		int mode = CMyInfo._gmode;
		if (mode == 2)
			_board.drawReservedStone(c);
		if (mode == 4)
			_board.drawMarkedSasuks(c);
		if (mode == 5)
			_board.drawAllTerrian(c);
	}
	public void scrollBy(int dx, int dy) {
        _h_scroll.smoothScrollBy(dx, 0);
        _v_scroll.smoothScrollBy(0, dy);        
	}
	public void scrollTo(final int x, final int y) {
		// Posted to OroBaduk.__gHandler instead of run directly, so the scroll and redraw run on
		// that handler's thread.
		OroBaduk.__gHandler.post(new Runnable() {
			public void run() {
				_h_scroll.scrollTo(x,  0);
				_v_scroll.scrollTo(0,  y);
				_board.setNeedsDisplay();
			}
		});
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Point curPoint = new Point();
		int touch_n = event.getPointerCount();
		
		// Touches with more than one finger are ignored. Returning true consumes every event, so
		// the scroll views do not scroll from touches on their own.
		if (touch_n > 1) {} else {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					_anchor1.x = (int) event.getX(0);
					_anchor1.y = (int) event.getY(0);
					_touch_p1.x = _anchor1.x; _touch_p1.y = _anchor1.y;
					break;
				}
				case MotionEvent.ACTION_UP: {
					
					// The release x adds the horizontal scroll so that it is in board coordinates.
					// The down point gets the same shift so that canTouch compares both in one
					// frame, while y is used as reported.
					curPoint.x = (int) event.getX(0) + _h_scroll.getScrollX();
					curPoint.y = (int) event.getY(0);

					_touch_p1.x += _h_scroll.getScrollX();

					// The tap is routed by mode. Mode 1 and any other mode do nothing.
					if (CMyInfo._gmode == 2)
						onTouchPlayG(curPoint);
					else if (CMyInfo._gmode == 4)
						onTouchStopG(curPoint);
					else if (CMyInfo._gmode == 5)
						onTouchEnded(curPoint);
					else if (CMyInfo._gmode == 3)
						onTouchEnded(curPoint);
					break;
				}
			}
		}
		return true;
	}
	void onTouchPlayG(Point curPoint) {
		if (_board.canTouch(_touch_p1, curPoint)) {
			Point _p = _board.cvtPixToIdx(curPoint);
			// In review a tap on the last stone steps back one move, and any other tap tries to
			// play there.
			if (_board.isAnalysisMode()) {
				if (_board.isLastStone(_p))
					onBack();
				else if (_board.putStone(_p)) {
					_board.setNeedsDisplay();
					CSoundMgr.getInstance().play(0);
				}
			}
			else if (isMyTurn()) {
				// On the local player's turn the stone is put, sent and the turn switched only
				// when putReserveStone returns true. Otherwise the board just redraws.
				if (_board.putReserveStone(_p)) {
					if (_board.putStone(_p)) {
						_board.clearReserveStone();
						_board.setNeedsDisplay();
						CSoundMgr.getInstance().play(0);
						this.sendStone(_p, CMyInfo._stone, _board.getSeqNo());
						setTurn(_board.getCurTurn());
						updateSeqNo();
					}
				} else {
					_board.setNeedsDisplay();
				}
			}
		}
	}
	void onTouchStopG(Point curPoint) {
		if (this._board.canTouch(_touch_p1, curPoint)) {
			Point _p = _board.cvtPixToIdx(curPoint);
			int stone = _board.getStoneXY(_p);
			Point tp = new Point();
			tp.y = -1; tp.x = -1;
			// assignSasuk writes a point into tp when the mark changed. If tp stays at (-1,-1)
			// nothing is sent.
			boolean res = _board.assignSasuk(_p.x, _p.y, tp);
			_board.setNeedsDisplay();
			if (tp.x != -1 && tp.y != -1) {
				TGameIPacket gi = new TGameIPacket();
				// MoveP[0].x is 1 when assignSasuk returned true and 2 otherwise. MoveP[1] is the
				// point, and MoveS is 0 for a stone of value 1 and 1 for anything else.
				if (res) {
					gi.MoveP[0].x = 1; gi.MoveP[0].y = 0;
				} else {
					gi.MoveP[0].x = 2; gi.MoveP[0].y = 0;
				}
				gi.MoveP[1].x = (byte)tp.x; gi.MoveP[1].y = (byte)tp.y;
				gi.PktKind = '\ub3e2';
				gi.PktSize = '\u0010';
				gi.IUID = (short) CMyInfo._IUID;
				gi.Game = (short) _ginfo.Game;
				if(stone == 1) gi.MoveS = 0;
				else gi.MoveS = 1;
				gi.ChkS = 0;
				gi.ChkC = 0;
				byte[] buff = gi.setpack(gi.PktSize);
				CNetwork.getInstance().send(buff, gi.PktSize);
			}
		}
	}
	void onTouchEnded(Point curPoint) {
		if (this._board.canTouch(_touch_p1, curPoint)) {
			Point _p = _board.cvtPixToIdx(curPoint);
			// On the result and replay screens a tap outside review steps one move forward. In
			// mode 5 onFore first rewinds to the start.
			if (_board.isAnalysisMode()) {
				if (_board.isLastStone(_p))
					onBack();
				else if (_board.putStone(_p)) {
					_board.setNeedsDisplay();
					CSoundMgr.getInstance().play(0);
				}
			}
			else
				onFore();
		} else
			onFore();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded to the chat view after the base class has handled them.
		_vwchat.onActivityResult(requestCode, resultCode, data);
	}
}
