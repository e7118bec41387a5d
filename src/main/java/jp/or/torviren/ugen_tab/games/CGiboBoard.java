/*
 * Shows a recorded Go game and lets the user step through it, auto-play it, seek with a slider,
 * try moves in an analysis mode and request a position estimate. onCreate loads the record into
 * _cgibo and _gibo, then builds the bars and the board. setBoard replays every move onto the
 * CBoard and then rewinds, so the board holds the full line and navigation only moves through it.
 * Back, forward, timer and slider all move the board and then call updateSeqNo and updateSlider,
 * which keep the title count, the user bar counts and _prevSlidePos in step with the board.
 * Touches on both scroll views go to onTouch, which turns taps, drags and multi-finger presses
 * into navigation, scrolling, zooming or stone placement.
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

import jp.or.torviren.ugen_tab.OroBaduk;
import jp.or.torviren.ugen_tab.R;
import jp.or.torviren.ugen_tab.base.CBoard;
import jp.or.torviren.ugen_tab.base.CBoardActivity;
import jp.or.torviren.ugen_tab.base.CGibo;
import jp.or.torviren.ugen_tab.base.CMyInfo;
import jp.or.torviren.ugen_tab.base.CSoundMgr;
import jp.or.torviren.ugen_tab.base.CTTimer;
import jp.or.torviren.ugen_tab.base.CUtils;
import jp.or.torviren.ugen_tab.common.CCmdBar;
import jp.or.torviren.ugen_tab.common.CCommentTitle;
import jp.or.torviren.ugen_tab.common.CCommentView;
import jp.or.torviren.ugen_tab.common.CMessageBox;
import jp.or.torviren.ugen_tab.common.CNaviBar;
import jp.or.torviren.ugen_tab.common.CTitleBar;
import jp.or.torviren.ugen_tab.common.CUserBar;

/**
 * Registered as the click listener for the navigation buttons, the seek listener for the slider
 * and the touch listener for both scroll views.
 */
public class CGiboBoard extends CBoardActivity
implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener
{
	/**
	 * _gibo holds the decoded move list that setBoard replays; _cgibo holds the header strings,
	 * board type and handicap that the bars and info panel show.
	 */
	CUtils.TGibo _gibo = new CUtils.TGibo();
	CGibo _cgibo = new CGibo();
	
	CTTimer _atimer;		// auto play timer
	int _gtype;				// 0: sgf, 1: nipp
	boolean _isZoom;
	boolean _scrollingAni;
	boolean _hidden;
	/**
	 * Button ids for CCmdBar, set to 0 and 1 in setToolbar; _b_pre_play is reused to relabel the
	 * analysis toggle.
	 */
	int _b_pre_play;
	int _b_estimate;
	/**
	 * Counts entries into analysis mode in this activity; it is passed to CMyInfo.canAccess2 with
	 * code 12 before each new entry.
	 */
	int _self_put_count;
	
	ScrollView _v_scroll = null;
	HorizontalScrollView _h_scroll = null;
	CBoard _board = null;
	CTitleBar _titleBar;
	CCmdBar _cmdBar = null;
	CUserBar _userBar = null;
	CNaviBar _naviBar = null;
	CCommentTitle _cmtTitle = null;
	CCommentView _cmtView = null;
	// Slider
	int _prevSlidePos = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The content view is set before super.onCreate, so it is already in place while the base
		// class initialises.
		setContentView(R.layout.cgiboboard);
		super.onCreate(savedInstanceState);
		
		_prevSlidePos = -1;
		_isZoom = false;
		_scrollingAni = false;
		_hidden = true;
		_self_put_count = 0;
		
		Intent in = getIntent();
		_gtype = in.getIntExtra("gtype", 0);
		// Type 0 decodes one SGF string from the "gibo" extra; any other value reads each header
		// field and the move text from separate extras.
		if(_gtype == 0)
		{
			String data = in.getStringExtra("gibo");
			open(data);
		}
		else open2();
		
		// setBoard needs _gibo and _cgibo loaded, since it replays the moves and applies board
		// type and handicap; updateTitleText and setGiboInfo read the board's move numbers, so
		// they must come after it.
		setTitleButtons();
		setBoardInfo();
		setToolbar();
		setNaviToolbar();
		setBoard();
		
		_cmtTitle = (CCommentTitle)findViewById(R.id.ccommenttitle);
		_cmtView = (CCommentView)findViewById(R.id.ccommentview);
		updateTitleText(false);
		setGiboInfo();
		
		OroBaduk.__stop_nipp();
	}
	
	/**
	 * Last non-empty title and subtitle given to SetTitle; updateSeqNo reuses _tmpTitle so that
	 * only the move count changes.
	 */
	String _tmpTitle = "";
	String _tmpSubTitle = "";
	/**
	 * An empty title or subtitle keeps the stored one, and a color of 0 keeps the current text
	 * color; e.g. SetTitle("", 0, sseq) shows the stored title with a new count.
	 */
	public void SetTitle(String Title, int color, String subTitle) {
		if(Title.length()>0) _tmpTitle = Title;
		if(subTitle.length()>0) _tmpSubTitle = subTitle;
		if(_titleBar!=null) {
			if(color!=0) _titleBar.SetTitleTextColor(color);
			_titleBar.SetTitle(_tmpTitle+"  "+_tmpSubTitle, "");
			_titleBar.SetTitleFontSiz(18.0f);
			_titleBar.setTitleWeight(0.2f, 0.6f, 0.2f);
		}
	}

    @Override
    protected void onStart()
    {
        super.onStart();
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();
    	// Registers this activity with OroBaduk as the top one and redraws the board on return.
    	OroBaduk.__setTopActivity(this, true);
    	_board.setNeedsDisplay();
    }
    
    @Override
    protected void onPause()
    {
    	super.onPause();
    	// Stops the auto-play timer so moves do not keep advancing while the activity is paused.
    	stopAuto();
    }

    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    }
    
    @Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Every progress change goes through onSeek, whether or not it came from the user.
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
		// navigation bar button ids
		switch (v.getId()) {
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
	
	public void open(String buf)
	{
		// Decodes the SGF into _gibo, then copies its header fields, trimmed, into _cgibo and sets
		// board type and handicap to 0. If a conversion throws, the remaining assignments are
		// skipped and those fields keep their earlier values.
		_gtype = 0;
		CUtils.decordSGF(buf, _gibo);
		
		try
		{
			_cgibo._TE = String.valueOf(_gibo.TE).trim();
			_cgibo._RD = String.valueOf(_gibo.RD).trim();
			_cgibo._PC = String.valueOf(_gibo.PC).trim();
			_cgibo._TM = String.valueOf(_gibo.TM).trim();
			_cgibo._LT = String.valueOf(_gibo.LT).trim();
			_cgibo._LC = String.valueOf(_gibo.LC).trim();
			_cgibo._KO = String.valueOf(_gibo.KO).trim();
			_cgibo._RE = String.valueOf(_gibo.RE).trim();
			_cgibo._PB = String.valueOf(_gibo.PB).trim();
			_cgibo._BR = String.valueOf(_gibo.BR).trim();
			_cgibo._PW = String.valueOf(_gibo.PW).trim();
			_cgibo._WR = String.valueOf(_gibo.WR).trim();
			_cgibo._GK = String.valueOf(_gibo.GK).trim();
			_cgibo._TC = String.valueOf(_gibo.TC).trim();
			
			_cgibo._board_type = 0;
			_cgibo._handi = 0;
		}
		catch(Exception e) {}
	}
	
	public void open2()
	{
		// Each header field comes from its own extra, and getStringExtra yields null for a missing
		// key. The move text in GIBO is decoded into _gibo last, with decordSGF2.
		Intent it = getIntent();
		_cgibo._ID = it.getIntExtra("ID", 0);
		_cgibo._TE = it.getStringExtra("TE");
		_cgibo._RD = it.getStringExtra("RD");
		_cgibo._PC = it.getStringExtra("PC");
		_cgibo._TM = it.getStringExtra("TM");
		_cgibo._LT = it.getStringExtra("LT");
		_cgibo._LC = it.getStringExtra("LC");
		_cgibo._KO = it.getStringExtra("KO");
		_cgibo._RE = it.getStringExtra("RE");
		_cgibo._PB = it.getStringExtra("PB");
		_cgibo._BR = it.getStringExtra("BR");
		_cgibo._PW = it.getStringExtra("PW");
		_cgibo._WR = it.getStringExtra("WR");
		_cgibo._GK = it.getStringExtra("GK");
		_cgibo._TC = it.getStringExtra("TC");
		
		_cgibo._GIBO = it.getStringExtra("GIBO");
		_cgibo._board_type = it.getIntExtra("board_type", 0);
		_cgibo._handi = it.getIntExtra("handi", 0);
		
		CUtils.decordSGF2(_cgibo._GIBO, _gibo);
	}
	
	void setTitleButtons()
	{
		_titleBar = (CTitleBar)findViewById(R.id.ctitlebar);

		String lb = getIntent().getStringExtra("ptitle");
		// The left button shows the caller's "ptitle" label and closes the activity.
		_titleBar.SetLeftButton(lb, 0, new View.OnClickListener() {
            public void onClick(View v) {
				finish();
            }
        });

		String sTitle = CUtils.localString(R.string.TIT_GIBO, "기보감상");//기보감상
		String s1 = CUtils.localString(R.string.MSG_CURRENT, "현재");//현재
		String s2 = CUtils.localString(R.string.MSG_SU, "수");//수
		// The first subtitle shows move 0; updateTitleText replaces it once the board exists.
		String sSubTitle = "(" + s1 + " 0" + s2 + ")";
		SetTitle(sTitle, 0, sSubTitle);

	    setTitleText(sTitle);
	}
	
	public void setBoard()
	{
		// The touch points are allocated here because onTouch writes into them, and both scroll
		// views send their touches to onTouch.
		_anchor1 = new Point();
		_anchor2 = new Point();
		_touch_p1 = new Point();
		_touch_p2 = new Point();
        _v_scroll = (ScrollView)findViewById(R.id.verticalScroll);
        _v_scroll.setVerticalFadingEdgeEnabled(false);
        _v_scroll.setVerticalScrollBarEnabled(true);
        _v_scroll.setOnTouchListener(this);
        _h_scroll = (HorizontalScrollView)findViewById(R.id.horizontalScroll);
        _h_scroll.setHorizontalFadingEdgeEnabled(false);
        _h_scroll.setHorizontalScrollBarEnabled(true);
        _h_scroll.setOnTouchListener(this);
        _board = (CBoard)findViewById(R.id.board);
        _board.init(this, 0);
        // Board type and handicap are applied before the replay, so the moves are placed on that
        // setup.
        _board.setInitValue(_cgibo._board_type, _cgibo._handi);
        _v_scroll.setLayoutParams(new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.FILL_PARENT,
        		_board._screen_w));
        
    	// Replays every recorded move; a stone with x of 0 is played as a pass.
    	for(int i=0; i<_gibo.moves; i++)
    	{
    		CUtils.KStone stone = _gibo.stones[i];
    		if(stone.x == 0) 
    			_board.passMove();
    		else
    			_board.putStone(stone.x, stone.y);
    	}
    	
    	// Rewinds to the start so the whole line stays stored for forward navigation; onFore then
    	// shows the first move and syncs the title and slider.
    	while(_board.canBackward())
    		_board.goBackward__();
    	onFore();
    	_board.setNeedsDisplay();
	}
	
    void setBoardInfo()
    {
    	_userBar = (CUserBar)findViewById(R.id.cuserbar);
    	// Each label is the name followed by the rank in parentheses, e.g. PB "A" and BR "3d" give
    	// "A(3d)"; the timer is disabled for a replayed game.
    	String usr = _cgibo._PB + "(" + _cgibo._BR + ")";
       	_userBar.SetBUserInfo(usr);
    	usr = _cgibo._PW + "(" + _cgibo._WR + ")";
       	_userBar.SetWUserInfo(usr);
       	
       	_userBar.DisableTimer();
    }
    
    public void setToolbar()
    {
    	String s1 =  CUtils.localString(R.string.BTN_PRE_PLAY, "놓아보기");//놓아보기
    	String s2 =  CUtils.localString(R.string.BTN_ESTIMATE, "형세분석");//형세분석
        
        _cmdBar = (CCmdBar)findViewById(R.id.ccmdbar);
        _b_pre_play = 0;
        _b_estimate = 1;
        _cmdBar.AddButton(_b_pre_play, s1, new View.OnClickListener() {
            public void onClick(View v) {
        		onAnalysis();
            }
        });
        _cmdBar.AddButton(_b_estimate, s2, new View.OnClickListener() {
            public void onClick(View v) {
        		onEstimate();
            }
        });
    }
    
    void setNaviToolbar()
	{
		_naviBar = (CNaviBar)findViewById(R.id.cnavibar);
		_naviBar.SetOnBtnsListener(this);
		_naviBar.SetOnSeekListener(this);
	}
    
    public void updateTitleText(boolean analysis)
    {
    	int color;
    	String title;
    	// Analysis mode always shows the localized analyze label in yellow; otherwise the title is
    	// _TE for SGF records and _RE for the other type, in white.
    	if(_gtype == 0)
    	{
    		// sgf
    		if(analysis)
    		{
    			color = Color.YELLOW;// 노란색
    			title = CUtils.localString(R.string.MSG_ANALYZE, "놓아보기" );//놓아보기
    		}
    		else 
    		{
    			color = Color.WHITE;// 흰색
    			title = _cgibo._TE;
    		}
    	}
    	else
    	{
    		// nipp
    		if(analysis)
    		{
    			color = Color.YELLOW;// 노란색
    			title = CUtils.localString(R.string.MSG_ANALYZE, "놓아보기" );//놓아보기
    		}
    		else 
    		{
    			color = Color.WHITE;// 흰색
    			title = _cgibo._RE;
    		}
    	}
    	String s1 = CUtils.localString(R.string.MSG_CURRENT, "현재");//현재
    	int seq = _board.getSeqNo();
    	String s2 = CUtils.localString(R.string.MSG_SU, "수");//수
    	// e.g. seq 37 gives the current label, a space, 37 and the move suffix, all in
    	// parentheses.
    	String sseq = "(" + s1 + " " + seq + s2 + ")";
    	SetTitle(title, color, sseq);
    }
    
    public void setTurn(int turn, int seq)
    {
    }
    
    /**
     * Receives the black and white counts and forwards them to the user bar.
     */
    public void setSasuk(int bc, int wc)
    {
    	_userBar.SetBSasuk(bc);
    	_userBar.SetWSasuk(wc);
    }
    
    public void zoomIn()
    {
    	// When zoomed in, the scroll view fills its parent and the board becomes a square of its
    	// own board width, so it can be larger than the view and be scrolled.
    	int w = _board.getBoardWidth();
    	int h = w;
    	
    	_v_scroll.setLayoutParams(new LinearLayout.LayoutParams(
    			LinearLayout.LayoutParams.FILL_PARENT,
    			LinearLayout.LayoutParams.FILL_PARENT));
    	
    	_board.setLayoutParams(new FrameLayout.LayoutParams(
    			w,
    			h));
    	
    	_board.refresh2();
    	_board.invalidate();
    	_isZoom = true;
    }
    
    public void zoomOut()
    {
    	// When zoomed out, both the scroll view and the board become squares of the screen width.
    	int w = _board._screen_w;
    	int h = w;

    	_v_scroll.setLayoutParams(new LinearLayout.LayoutParams(
    			w,
    			h));
    	
    	_board.setLayoutParams(new FrameLayout.LayoutParams(
    			w,
    			h));
    	
    	_board.setNeedsDisplay();
    	_isZoom = false;
    }
    
    void onBackButtonPressed()
    {
    	finish();
    }
    
    void updateSeqNo()
    {
    	int seq = _board.getSeqNo();
    	String s1 = CUtils.localString(R.string.MSG_CURRENT, "현재");//현재
    	String s2 = CUtils.localString(R.string.MSG_SU, "수");//수
    	String sseq = "(" + s1 + " " + seq + s2 + ")";
    	SetTitle(_tmpTitle, 0, sseq);
    	
    	// The x of getSasukCount goes to black and y to white.
    	Point sasuk = _board.getSasukCount();
    	_userBar.SetBSasuk(sasuk.x);
    	_userBar.SetWSasuk(sasuk.y);
    }
    
    void onSeek()
    {
    	stopAuto();
    	int max = _board.getMaxSeqNo();
    	// -1 means no slider position is known yet, so the first seek measures from the last move.
    	if(_prevSlidePos < 0)
    		_prevSlidePos = max;
    	// e.g. max 200, _prevSlidePos 50 and a seek value of 0.3 give n = 60 and delt = -10, so
    	// the board steps forward 10 moves and _prevSlidePos becomes 60.
    	int n = (int)(_naviBar.GetSeekValue() * max);
    	int delt = _prevSlidePos - n;
    	if(delt > 0)
    	{
    		for(int i=0; i<delt; i++)
    			_board.goBackward__();
    	}
    	else
    	{
    		delt *= -1;
    		for(int i=0; i<delt; i++)
    			_board.goForeward__();
    	}
    	// After the else branch delt is never negative, so the redraw happens only when at least
    	// one step was taken.
    	if(delt > 0)
    	{
    		_board.setNeedsDisplay();
    		updateSeqNo();
    	}
		_prevSlidePos = n;
    }
    
    void updateSlider()
    {
		// e.g. move 50 of 200 sets the slider to 0.25.
		int cur = _board.getSeqNo();
		int max = _board.getMaxSeqNo();
		float pos = (float)cur / max;
		_naviBar.SetSeekValue(pos);
    	// The stored position is the move the board shows, so the next seek measures its delta
    	// from there (max * pos in float can fall just below cur).
    	_prevSlidePos = cur;
    }
    
    void onBack()
    {
    	stopAuto();
    	// Single steps use goBackward and goForeward; the double-underscore variants appear only
    	// in the bulk stepping of setBoard and onSeek.
    	_board.goBackward();
    	updateSeqNo();
		updateSlider();
    }
    
    void onFore()
    {
    	stopAuto();
    	// At the last move nothing happens: no sound and no change to title or slider.
    	if(_board.canForeward())
    	{
    		_board.goForeward();
    		updateSeqNo();
    		updateSlider();
			CSoundMgr.getInstance().play(0);
    	}
    }
    
    void onAuto()
    {
    	// Starts a 2000 ms timer that calls onTimer, only if none is running, and switches the
    	// navi bar to its stop button.
    	if(_atimer==null) {
    		if(_naviBar!=null) _naviBar.SetStop();
			_atimer = new CTTimer();
			_atimer.start(2000, new Runnable() {
				@Override
				public void run() {
		    		onTimer();
				}
			});
    	}
    }
    
    void stopAuto()
    {
    	// Resets the navi bar to its auto button even when no timer runs, and clears _atimer so
    	// that onAuto can create a new one.
    	if(_naviBar!=null) _naviBar.SetAuto();
    	if(_atimer!=null) {
			_atimer.stop();
			_atimer = null;
		}
    }
    
	void onTimer() {
		// Each tick advances one move as onFore does; at the last move the timer stops itself.
		if(_board.canForeward())
		{
			_board.goForeward();
			updateSeqNo();
			updateSlider();
			CSoundMgr.getInstance().play(0);
		}
		else stopAuto();
	}
    
    void onAnalysis()
    {
    	stopAuto();
    	if(!_board.isAnalysisMode())
    	{
    		// Entry is gated by CMyInfo.canAccess2 with code 12 and the number of earlier entries;
    		// if it refuses, nothing changes.
    		if(CMyInfo.canAccess2(12, _self_put_count))
    		{
		    	_board.setAnalysisMode(true);
		    	updateTitleText(true);
		    	String s =  CUtils.localString(R.string.BTN_PRE_PLAY_QUIT, "검토마침");//검토마침
		    	// The same button becomes the quit action; onStopReview restores its label and
		    	// handler.
		    	_cmdBar.ChangeButton(_b_pre_play, s, new View.OnClickListener() {
		    	    public void onClick(View v) {
		    	    	onStopReview();
		    	    }
		    	});
		    	_self_put_count++;
    		}
    	}
    }
    
    void onStopReview()
    {
    	stopAuto();
    	if(_board.isAnalysisMode())
    	{
    		_board.setAnalysisMode(false);
    		updateTitleText(false);
        	String s =  CUtils.localString(R.string.BTN_PRE_PLAY, "놓아보기");//놓아보기
        	_cmdBar.ChangeButton(_b_pre_play, s, new View.OnClickListener() {
        	    public void onClick(View v) {
        	    	onAnalysis();
        	    }
        	});
    	}
    }
    
	void onEstimate()
	{
		// Gated by code 11 and the board's analysis count; the result overlay stays shown until
		// the box is closed or button 1 is chosen.
		if(CMyInfo.canAccess2(11, _board.getAnalysisCount()))
		{
			_board.showAnalysisResult(true);
			String msg = _board.doAnalysis();
			CMessageBox mbox = new CMessageBox(CMessageBox.MBS_ANALYSIS, 0, msg) {
				@Override
				public void onSelect(int b) {
					if(b == 1) {
						_board.showAnalysisResult(false);
						_board.setNeedsDisplay();
					}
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
	
    public void scrollBy(int dx, int dy)
    {
    	// Each offset goes to the scroll view for its own direction.
    	_h_scroll.smoothScrollBy(dx, 0);
    	_v_scroll.smoothScrollBy(0, dy);
    }
    
    public void scrollTo(final int x, final int y)
    {
    	// Posted to OroBaduk.__gHandler, so the scroll and redraw run in a later message rather
    	// than inside the current call.
    	OroBaduk.__gHandler.post(new Runnable() {
			@Override
			public void run() {
		    	_h_scroll.scrollTo(x, 0);
		    	_v_scroll.scrollTo(0, y);
		    	_board.setNeedsDisplay();
			}
		});
    }
    
	@Override
	public void board_onDraw(Canvas c)
	{
		
	}
	
	Point _anchor1;
	Point _anchor2;
	Point _touch_p1;
	Point _touch_p2;
	/**
	 * Set once a multi-pointer gesture has stepped back, and cleared by the next single-finger
	 * down.
	 */
	boolean _steppedBack;
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		Point curPoint = new Point();
		int touch_n = event.getPointerCount();
		// A multi-pointer touch steps back one move, once per gesture, except in analysis mode.
		// Single-pointer handling is skipped for it, and so is the up of a gesture that stepped back.
		if(touch_n > 1)
		{
			if(!_steppedBack && !_board.isAnalysisMode())
			{
				onBack();
				_steppedBack = true;
			}
		}
		else
		{
			switch(event.getAction())
			{
			// A down sets both the drag anchor and the tap start point.
			case MotionEvent.ACTION_DOWN:
				_steppedBack = false;
				_anchor1.x = (int) event.getX(0);
				_anchor1.y = (int) event.getY(0); 
				_touch_p1.x = _anchor1.x;
				_touch_p1.y = _anchor1.y;
				break;
				
			case MotionEvent.ACTION_UP:
				if(_steppedBack)
					break;
				// The up point is shifted by the horizontal scroll offset into board coordinates;
				// the vertical value is used unshifted.
				curPoint.x = (int) event.getX(0) + _h_scroll.getScrollX();
				curPoint.y = (int) event.getY(0);
				if(_board.isZoomIn())
				{
					// The start point gets the same shift, so canTouch compares two points in
					// board coordinates; since a down resets _touch_p1, the shift is applied once
					// per gesture.
					_touch_p1.x += _h_scroll.getScrollX();
					if(_board.canTouch(_touch_p1, curPoint))
					{
						Point _p = _board.cvtPixToIdx(curPoint);
						if(_board.isAnalysisMode())
						{
							// In analysis mode, tapping the last stone takes it back.
							if(_board.isLastStone(_p))
							{
								onBack();
								if(_board.canZoomOut())
									zoomOut();
							}
							else if(_board.putStone(_p))
							{
								_board.setNeedsDisplay();
								CSoundMgr.getInstance().play(0);
								if(_board.canZoomOut())
									zoomOut();
							}
						}
						else
						{
							onFore();
						}
					}
					else
						onFore();
				}
				else
				{
					// 손가락을 접은 상태에서의 확대모드는 검토모드일때 인정한다
					if(_board.isAnalysisMode())
					{
						// canZoomIn returns the point to scroll to, or null when the tap does not
						// allow zooming at the default scale.
						float _scale = _board.getDefaultScale();
						Point _p = _board.canZoomIn(curPoint, _scale);
						if(_p != null)
						{
							zoomIn();
							scrollTo(_p.x, _p.y);
						}
					}
					else onFore();
				}
				break;
				
			case MotionEvent.ACTION_MOVE:
				// Drag scrolling runs only while the board is not zoomed in, and it ignores points
				// outside the board.
				if(!_board.isZoomIn())
				{
					curPoint.x = (int) event.getX(0);
					curPoint.y = (int) event.getY(0);
					if(curPoint.x < 0 || curPoint.x > _board.getBoardWidth() ||
							curPoint.y < 0 || curPoint.y > _board.getBoardHeight())
						break;
					int x = _anchor1.x - curPoint.x;
					int y = _anchor1.y - curPoint.y;
					// The threshold is a quarter cell: with a 40 px cell, a drag 12 px left of the
					// anchor gives x = 12 and scrollBy(12, 0), and the anchor moves to the new
					// point; a drag of 8 px does nothing yet.
					int cell = _board.getCurrentCell() / 4;
					if(Math.abs(x) > cell || Math.abs(y) > cell)
					{
						scrollBy(x, y);
						_anchor1.x = curPoint.x;
						_anchor1.y = curPoint.y;
					}
				}
				break;
			}
		}
		// Returning true consumes every event, so the scroll views do not scroll on their own and
		// onTouch does all scrolling.
		return true;
	}
	/**
	 * Builds an HTML text of sections, each a blue heading with an indented value, shows it in the
	 * comment view and puts the game-conditions string in the comment title.
	 */
	public void setGiboInfo()
    {
    	String title;
    	String str = "";

    	title = CUtils.localString(R.string.INF_TITLE_DATE, "대국일시");//대국일시
    	str += "<font color='#0080FF'>■ " + title + "</font><br>";
    	str += "&nbsp;&nbsp;&nbsp;&nbsp;" + _cgibo._RD + "<br>";

    	String bname = _cgibo._PB + " [" + _cgibo._BR + "]";
    	title = CUtils.localString(R.string.MSG_BLACK, "흑");//흑
    	str += "<font color='#0080FF'>■ " + title + "</font><br>";
    	str += "&nbsp;&nbsp;&nbsp;&nbsp;" + bname + "<br>";

    	String wname = _cgibo._PW + " [" + _cgibo._WR + "]";
    	title = CUtils.localString(R.string.MSG_WHITE, "백");//백
    	str += "<font color='#0080FF'>■ " + title + "</font><br>";
    	str += "&nbsp;&nbsp;&nbsp;&nbsp;" + wname + "<br>";
    	
		String data;
    	// SGF records show KO as stored; the other type formats it together with the handicap
    	// through getKomivString.
    	if(_gtype == 0)
    	{
    		data = _cgibo._KO;
    	}
    	else
    	{
    		data = CUtils.getKomivString(_cgibo._handi, _cgibo._KO);
    	}
    	_cmtTitle.SetTitle(data);
    	
    	title = CUtils.localString(R.string.LAB_GRULE, "대국조건");//대국조건
    	str += "<font color='#0080FF'>■ " + title + "</font><br>";
    	str += "&nbsp;&nbsp;&nbsp;&nbsp;" + data + "<br>";
    	
    	title = CUtils.localString(R.string.RUL_TITLE_4, "제한시간");//제한시간
    	str += "<font color='#0080FF'>■ " + title + "</font><br>";
    	// Only the non-SGF type adds unit labels: one after TM, one after LT and one after LC.
    	if(_gtype == 0)
    	{
        	str += "&nbsp;&nbsp;&nbsp;&nbsp;" + _cgibo._TM + "<br>";
    	}
    	else
    	{
        	str += "&nbsp;&nbsp;&nbsp;&nbsp;" + _cgibo._TM + CUtils.localString(R.string.RUL_BASET_0, "분") + "<br>";
    	}

    	String sec = CUtils.localString(R.string.RUL_TICKT_0, "초");
    	String tim = CUtils.localString(R.string.RUL_TICKC_0, "회");
    	
    	if(_gtype == 0)
    	{
        	data = _cgibo._LT + " " + _cgibo._LC;
    	}
    	else
    	{
    		data = _cgibo._LT + sec + " " + _cgibo._LC + tim;
    	}
    	
    	title = CUtils.localString(R.string.RUL_TITLE_5, "초읽기시간");//초읽기시간
    	str += "<font color='#0080FF'>■ " + title + "</font><br>";
    	str += "&nbsp;&nbsp;&nbsp;&nbsp;" + data + "<br>";
    	
    	
    	title = CUtils.localString(R.string.LAB_GRESULT, "대국결과");//대국결과
    	str += "<font color='#0080FF'>■ " + title + "</font><br>";
    	// The result line starts with the total move count, e.g. 211 and the move suffix, followed
    	// by _RE.
    	int su = _board.getMaxSeqNo();
    	data = su + CUtils.localString(R.string.MSG_SU, "수") + " " + _cgibo._RE;
    	str += "&nbsp;&nbsp;&nbsp;&nbsp;" + data + "<br>";
    	
    	
    	
    	_cmtView.Clear();
    	_cmtView.setComment(str);
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back finishes the activity, and the key is still passed on to the base class.
		if(keyCode == KeyEvent.KEYCODE_BACK)
			finish();
		
		return super.onKeyDown(keyCode, event);
	}
}
