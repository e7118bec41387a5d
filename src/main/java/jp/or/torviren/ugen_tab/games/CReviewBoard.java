/*
 * Shows a review board: it decodes a move sequence and letter tags passed in the launching intent,
 * rewinds the board taken from the live game to where the sequence starts, and replays the
 * sequence in analysis mode. Navigation buttons, the seek slider, a repeating auto-play timer and
 * touch gestures then step through moves, and touch also scrolls, zooms and places stones.
 * _prevSlidePos holds the move number the slider last stood for, and both onSeek and updateSlider
 * keep it in step with the board. Auto-play is running exactly while _atimer is non-null. onCreate
 * must find _midTitle before setTitleButtons writes to it, and must call setBoard before open,
 * because open uses _board.
 */
package jp.or.torviren.ugen_tab.games;

import android.content.Intent;
import android.graphics.Canvas;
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
import android.widget.TextView;

import java.util.StringTokenizer;

import jp.or.torviren.ugen_tab.OroBaduk;
import jp.or.torviren.ugen_tab.R;
import jp.or.torviren.ugen_tab.base.CBoard;
import jp.or.torviren.ugen_tab.base.CBoardActivity;
import jp.or.torviren.ugen_tab.base.CMyInfo;
import jp.or.torviren.ugen_tab.base.CSoundMgr;
import jp.or.torviren.ugen_tab.base.CTTimer;
import jp.or.torviren.ugen_tab.base.CUtils;
import jp.or.torviren.ugen_tab.common.CCmdBar;
import jp.or.torviren.ugen_tab.common.CComment;
import jp.or.torviren.ugen_tab.common.CMessageBox;
import jp.or.torviren.ugen_tab.common.CNaviBar;
import jp.or.torviren.ugen_tab.common.CTitleBar;

/****** **********************************************************************
　機　能：復習碁盤操作
********* ****************************************************************/
public class CReviewBoard
    extends CBoardActivity
    implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener
{

	Point _anchor1;
	Point _anchor2;
	int _auto_button;
	Point _touch_p1;
	Point _touch_p2;
	boolean _steppedBack;

	ScrollView _v_scroll = null;
    HorizontalScrollView _h_scroll = null;
	CTitleBar _titleBar = null;
    TextView _midTitle = null;

	CBoard _board = null;

	CComment _comment = null;
	CCmdBar _cmdBar = null;
	CNaviBar _naviBar = null;

    // 指摘タグ
    class TMark {
        public int x;
        public int y;
        public int mark;
    };
    TMark _tags[] = new TMark[64];
    int _targc; // タグ数
    
    CTTimer _atimer = null;
    int _prevSlidePos = -1;
    int _self_put_count = 0;

	// 最上位activityか判定するためのフラグ
	boolean _isActive = false;

	protected void onCreate(Bundle savedInstanceState)
	{
		// 1. コンテント画面のセット
		setContentView(R.layout.creviewboard);
		super.onCreate(savedInstanceState);

		// 2. コンストラクション
		_cmdBar = (CCmdBar)findViewById(R.id.ccmdbar);
        _midTitle = (TextView)findViewById(R.id.midtitle);
		
		// 3. 各UI要素の初期化
		setTitleButtons();
		setBoard();
		setComment();
		setToolbar();

        open();

		// -1 tells the first onSeek to take the board's maximum move number as the previous slider
		// position, matching the slider being set to its end in setToolbar.
		_prevSlidePos = -1;
		_isActive = true;
	}

	protected void onStart()
	{
		super.onStart();
	}

	protected void onResume()
	{
		super.onResume();
		// Registration happens after onCreate, so setBoard still gets the previous top activity
		// when it casts it to CLiveBoard.
		OroBaduk.__setTopActivity(this,false);
	}

	protected void onPause()
	{
		super.onPause();
	}

	protected void onDestroy()
	{
		super.onDestroy();
		// Cancels the timer so onTimer no longer steps a board whose activity is gone.
		stopAuto(); // auto play stops with the board
	}

	// view event process
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)  {
		// Every progress change goes to onSeek, which stops auto-play and moves the board to the
		// matching move.
		onSeek();
	}

	public void onStartTrackingTouch(SeekBar seekBar) {}
	public void onStopTrackingTouch(SeekBar seekBar) {}

	public void onClick(View v) {
		switch(v.getId()) {
			case CNaviBar.CID_ONBACK: // 戻す
				onBack();
				break;
			case CNaviBar.CID_ONAUTO: // 自動
				onAuto();
				break;
			case CNaviBar.CID_ONSTOP: // 停止
				stopAuto();
				break;
			case CNaviBar.CID_ONFORE: // 進める
				onFore();
				break;
			default:
				break;
		}
	}

    // on back key pressed
    
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The activity is finished first, and the key is still passed on to the superclass.
		if(keyCode==KeyEvent.KEYCODE_BACK) {
			onBackButtonPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

    // 2文字(A..Z)を0〜676に変換
    int Str2Int(String str, int pos) {
        // Reads two letters as a base-26 number: "BC" gives 1*26+2 = 28. Characters outside A–Z
        // give values outside 0–675, and nothing checks for them.
        return (str.charAt(pos)-'A') * 26 + str.charAt(pos+1)-'A';
    }

    
	void open() {
		// 1. 手順データ解析
		Intent it = getIntent();
		String s = it.getStringExtra("data");
		// Input shorter than four characters cannot hold both two-letter headers of the first
		// token.
		if(s.length()<4) return;

		String token="";
		String seps = "\\!";
		// The delimiter set holds both a backslash and '!'. The tokens are, in order: the moves,
		// the tags, and the comment.
		StringTokenizer st = new StringTokenizer(s, seps);
		if(st.hasMoreTokens()) { // 序盤手順
			token = st.nextToken();
		}
		int pos = 0;
		int minsn = Str2Int(token,pos); // 最小手順番
		pos += 2;
		int np    = Str2Int(token,pos); // 序盤手数
		pos += 2;
		String ms = token.substring(pos);
		// The move part must hold exactly two letters, x then y, per move. Example: "ABACBDCE"
		// gives minsn=1 and np=2, followed by the moves (1,3) and (2,4).
		if(ms.length()!=np*2) return;
		int i = minsn+np-2; // 最大手順番
		
		int seqn = _board.getSeqNo();
        // Both branches leave seqn at minsn-1, so the replayed moves follow directly after the
        // move before the sequence's first.
        if(seqn>=minsn) { // 逆順
            for(;seqn>=minsn;seqn--) _board.goBackward();
		} else { // 正順
            for(;seqn<minsn-1;seqn++) _board.goForeward__();			
		}
		// Moves after that point are dropped before the new ones are put.
		_board.setMaxSeqN(seqn); // 手順削除
		// Analysis mode is switched on before the stones are put and stays on after open returns.
		_board.setAnalysisMode(true);
		Point point = new Point();
		for(i=0;i<np*2;i+=2) {
			// 指摘手順追加 
			point.x = ms.charAt(i)   - 'A';
			point.y = ms.charAt(i+1) - 'A';
			_board.putStone(point);
		}

		if(st.hasMoreTokens()) { // 指摘部分
			token = st.nextToken();
		}
		if(token.length()==0) return; 
		
		pos = 0;
		// The tag part is a two-letter count nm followed by nm groups of four characters: x
		// letter, y letter, and a two-letter mark code.
		int nm = Str2Int(token,pos); // 指摘数
		pos += 2;
		ms = token.substring(pos);

		if(st.hasMoreTokens()) { // コメント部分
			token = st.nextToken();
		}
		// The comment is set before the length check below, so a malformed tag part still shows
		// the comment but creates no tags.
		if(token!=null) _comment.SetComment(token);
		if(ms.length()!=nm*4) return;
		
		// 2. タグを生成
		_targc = 0;
		
		int k;
		// The 64 slots are freshly allocated on every call, and _targc counts only those filled.
		for(k=0;k<64;k++) _tags[k] = new TMark();
		for(i=0;i<nm*4;i+=4) {
			TMark mk = _tags[_targc]; 
			mk.x   = ms.charAt(i)   - 'A';
			mk.y   = ms.charAt(i+1) - 'A';
			// The mark code is kept as a number; board_onDraw turns it into the character drawn.
			mk.mark= Str2Int(ms.substring(i+2),0); // 指摘文字
			_targc++;
		}
		_board.setNeedsDisplay(); // 再描画
	}

	// 1. ScrollViewをセットする (初期化)
	void setScrollView() {
	}

	// 2. タイトルボタンをセット
	void setTitleButtons() {
		_titleBar = (CTitleBar)findViewById(R.id.ctitlebar);

        String t = getIntent().getStringExtra("title");
		_titleBar.SetTitle(t,"");
		String lb = CUtils.localString(R.string.BTN_PREV,"이전");
		// The title bar's left button leaves the same way as the hardware back key.
		_titleBar.SetLeftButton(lb,0,new View.OnClickListener() {
			public void onClick(View v) {
				onBackButtonPressed();
			}
		});
        // 노트제목
		_midTitle.setText(t);
	}

	void setBoard() {
		_anchor1 = new Point();
		_anchor2 = new Point();
		_touch_p1= new Point();
		_touch_p2= new Point();
		_v_scroll = (ScrollView)findViewById(R.id.verticalScroll);
		_v_scroll.setVerticalFadingEdgeEnabled(false);
		_v_scroll.setVerticalScrollBarEnabled(true);
		_v_scroll.setOnTouchListener(this);
		
		_h_scroll = (HorizontalScrollView)findViewById(R.id.horizontalScroll);
		_h_scroll.setHorizontalFadingEdgeEnabled(false);
		_h_scroll.setHorizontalScrollBarEnabled(true);
		_h_scroll.setOnTouchListener(this);
		
		// boardを生成
		_board = (CBoard)findViewById(R.id.board);
		_board.init(this,1);
		// 最上位の対局ボードActivity
		CLiveBoard _live = (CLiveBoard)OroBaduk.__getTopActivity();
		// The top activity must be a CLiveBoard, or the cast throws. Its board's copy is given
		// this board's processor before open rewinds the position by move number.
		_live._board.copy(_board.getBoardProc()); // コピー

		// The vertical scroll viewport is made as tall as the screen is wide, the same square that
		// zoomOut restores.
		_v_scroll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,_board._screen_w));
	}

	void setComment() {
		_comment = (CComment)findViewById(R.id.ccomment);
		_comment.SetDefaultBackgroundImage();
	}

	// 5. ツールボタンを作成
	void setToolbar() {
		_naviBar = (CNaviBar)findViewById(R.id.cnavibar);
		// 1 puts the slider at its end. onSeek treats slider values as a fraction of the maximum
		// move number.
		_naviBar.SetSeekValue(1);
		_naviBar.SetOnBtnsListener(this);
		_naviBar.SetOnSeekListener(this);

		if(_cmdBar!=null) {
			String s1 = CUtils.localString(R.string.BTN_PRE_PLAY,"놓아보기"); // 미리 두기
			String s2 = CUtils.localString(R.string.BTN_ESTIMATE,"형세분석"); // 국면분석
			CUtils.localString(R.string.BTN_ONEMORE,"한판 더"); // 한판 더

			_cmdBar.Clear();
			// The assignment inside the call records index 0, which ChangeButton later uses to
			// swap this button between entering and leaving analysis.
			_cmdBar.AddButton(_b_analysis=0,s1,new View.OnClickListener() { // 미리두기
				public void onClick(View v) { onAnalysis(); }
			});
			_cmdBar.AddButton(1,s2,new View.OnClickListener() { // 형세판단
				public void onClick(View v) { onEstimate(); }
			});
		}
	}

	//////////////////////////////////////////////////////////////
	// ボタン動作用
	// 미리두기
	int _b_analysis;
	void onAnalysis() {
		if(!_isActive) return;
        stopAuto();
		
		if(!_board.isAnalysisMode()) {
            // The access check is given how many times analysis has been entered so far. The
            // counter below rises once per successful entry.
            if(!CMyInfo.canAccess2(12,_self_put_count)) return;

			_board.setAnalysisMode(true);
			updateTitleText(true); // 타이틀 설정
			String s = CUtils.localString(R.string.BTN_PRE_PLAY_QUIT,"검토마침");
			_cmdBar.ChangeButton(_b_analysis,s,new View.OnClickListener() {
				public void onClick(View v) { onStopReview(); }
			});
			_self_put_count++;
		}
	}
	void onStopReview() {
		stopAuto();

		if(_board.isAnalysisMode()) {
			_board.setAnalysisMode(false);
			updateTitleText(false); // 원상태로 복원
			String s = CUtils.localString(R.string.BTN_PRE_PLAY,"놓아보기");
			_cmdBar.ChangeButton(_b_analysis,s,new View.OnClickListener() {
				public void onClick(View v) { onAnalysis(); }
			});
		}
	}
	// 국면분석
	int _b_estimate;
	void onEstimate() {
		if(!_isActive) return;
		// The result overlay is switched on before doAnalysis runs. Either button 1 or closing the
		// box switches it off again and redraws.
		if(!CMyInfo.canAccess2(11,_board.getAnalysisCount())) return;
		_board.showAnalysisResult(true);
		String msg = _board.doAnalysis();
		CMessageBox mbox = new CMessageBox(CMessageBox.MBS_ANALYSIS,0,msg) {
			public void onSelect(int b) {
				if(b==1) {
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
	// 한판더
	int _b_susun_move;

	// タイトルテキスト更新
	void updateTitleText(boolean analysis) {

		String sSubTitle = _titleBar.GetSubTitle();
		if(sSubTitle==null || sSubTitle.equals("")) 
		{
			String s = "("+CUtils.localString(R.string.MSG_CURRENT, "현재")+" 0 "+ CUtils.localString(R.string.MSG_SU,"수") +")";
		}

		if(analysis) {
			CUtils.localString(R.string.MSG_ANALYZE,"터치하시면 미리두기가 됩니다.");
		}
	}

	//////////////////////////////////////////////////////////////////////////////////
	// 画面遷移処理

	// 横画面切換えの動作
	void flipCurrentView() {
		// Called on a change to landscape; it undoes any zoom when the board allows it.
		if(_board.canZoomOut()) zoomOut();
	}

	void zoomIn() {
		int w = _board.getBoardWidth();
		int h = w;
		// When zoomed in, the viewport fills its parent and the board takes its full square width,
		// so the scroll views can pan over it.
		_v_scroll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		_board.setLayoutParams(new FrameLayout.LayoutParams(w,h));
		_board.refresh2();
		_board.invalidate();
	}

	void zoomOut() {
		int w = _board._screen_w;
		int h = w;
		_v_scroll.setLayoutParams(new LinearLayout.LayoutParams(w,h));
		_board.setLayoutParams(new FrameLayout.LayoutParams(w,h));
		_board.setNeedsDisplay();
	}

	///////////////////////////////////////////////////////////////////////////////
	// 戻るボタンを押す
	void onBackButtonPressed() {
		stopAuto();
		finish();
	}
    
	// 表示スライダー移動
	void onSeek() {
        stopAuto();

		int max = _board.getMaxSeqNo();
		if(_prevSlidePos<0) _prevSlidePos = max;
		// Example: max=100 and slider 0.5 give n=50. With a previous position of 100, delt=50,
		// which means 50 backward steps.
		int n = (int)(_naviBar.GetSeekValue()*max);
		int delt = _prevSlidePos-n;
		if(delt>0) { // 逆順
			for(int i=0;i<delt;i++) _board.goBackward__();
		} else { // 正順
			delt *= -1;
			for(int i=0;i<delt;i++) _board.goForeward__();
		}
		// After the forward branch, delt is already positive, so a redraw follows any move in
		// either direction; no move means no redraw.
		if(delt>0) _board.setNeedsDisplay(); // 再描画
		_prevSlidePos = n;
	}
	
	// ナビボタンの処理
	void updateSlider() {
		int cur = _board.getSeqNo();
		int max = _board.getMaxSeqNo();
		// Example: move 30 of 120 sets the slider to 0.25. Recording cur keeps the next onSeek
		// from moving the board again.
		float pos = (float)cur/(float)max;
		_naviBar.SetSeekValue(pos);
		_prevSlidePos = cur;
	}
	// 戻す
	void onBack() {
		stopAuto();
		_board.goBackward();
		this.updateSlider();
	}
	// 進める
	void onFore() {
		stopAuto();
		if(_board.canForeward()) {
			_board.goForeward();
			this.updateSlider();
			CSoundMgr.getInstance().play(0);
		}
	}
	// 自動
	void onAuto() {	
		// The navigation bar is switched to show stop before the toggle decides. If a timer
		// exists, the button stops it, and stopAuto switches the bar back.
		_naviBar.SetStop();
		if(_atimer!=null) this.stopAuto();
		else {
			_atimer = new CTTimer();
			// The timer repeatedly calls onTimer with 2000 as its interval, until stopAuto clears
			// it.
			_atimer.start(2000,new Runnable() {
				public void run() {
					onTimer(); 
				}
			});
		}
	}
	// 停止
	void stopAuto() {
		_naviBar.SetAuto();
		if(_atimer!=null) {
			_atimer.stop();
			_atimer = null;
		}
	}
	// 自動 (タイマー処理)
	void onTimer() {
		// Auto-play stops by itself when no further move exists.
		if(_board.canForeward()) {
			_board.goForeward();
			this.updateSlider();
			CSoundMgr.getInstance().play(0);
		} else stopAuto();		
	}

	/**
	 * Each nested scroll view moves along its own axis only.
	 */
	public void scrollBy(int dx,int dy) {
		_h_scroll.smoothScrollBy(dx,0);
		_v_scroll.smoothScrollBy(0,dy);
	}

	public void scrollTo(final int x,final int y) {
        // Posting runs the scroll on the handler after the current event, so a zoomIn made just
        // before has its layout change queued first.
        OroBaduk.__gHandler.post(new Runnable() {
                public void run() {
                    _h_scroll.scrollTo(x,0);
                    _v_scroll.scrollTo(0,y);
                    _board.setNeedsDisplay(); // 再描画
                }
            });
	}

	/**
	 * Both scroll views share this listener. Returning true always consumes the event, so they
	 * never scroll by themselves; only scrollBy and scrollTo move them.
	 */
	public boolean onTouch(View v, MotionEvent event) {

		Point curPoint = new Point();
		int touch_n = event.getPointerCount();

		// Multi-touch outside analysis mode steps one move back, once per gesture; the up that ends
		// such a gesture is no tap.
		if(touch_n>1) {
			if(!_steppedBack && !_board.isAnalysisMode()) {
				onBack();
				_steppedBack = true;
			}
		} else {
			float _scale = _board.getDefaultScale();
			switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				{
					_steppedBack = false;
					_anchor1.x = (int)event.getX(0);
					_anchor1.y = (int)event.getY(0);
					_touch_p1.x= _anchor1.x;
					_touch_p1.y= _anchor1.y;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Drag-scrolling happens only while not zoomed in, and points outside the board's
				// width and height are ignored.
				if(!_board.isZoomIn()) {
					curPoint.x = (int)event.getX(0);
					curPoint.y = (int)event.getY(0);
					if(curPoint.x<0 || curPoint.x>_board.getBoardWidth() || 
					   curPoint.y<0 || curPoint.y>_board.getBoardHeight()) break;
					int x = _anchor1.x-curPoint.x;
					int y = _anchor1.y-curPoint.y;
					// The drag must pass a quarter of a cell before scrolling. With an 80-pixel
					// cell, moves of 20 pixels or less are ignored and the anchor stays put.
					int cell = _board.getCurrentCell()/4;
					if(Math.abs(x)>cell || Math.abs(y)>cell) {
						scrollBy(x,y);
						_anchor1.x = curPoint.x;
						_anchor1.y = curPoint.y;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if(_steppedBack) break;
				// Only the horizontal scroll offset is added to the lifted point. The down point
				// gets the same offset before canTouch compares the two.
				curPoint.x = (int)event.getX(0)+_h_scroll.getScrollX();
				curPoint.y = (int)event.getY(0);

				if(_board.isZoomIn()) {
					_touch_p1.x += _h_scroll.getScrollX();
					if(_board.canTouch(_touch_p1,curPoint)) {
						Point _p = _board.cvtPixToIdx(curPoint);

						if(_board.isAnalysisMode()) {
							// In analysis mode, tapping the last stone undoes it, and the board
							// zooms back out when it can.
							if(_board.isLastStone(_p)) {
								onBack();
								if(_board.canZoomOut()) zoomOut();
							} else if(_board.putStone(_p)) {
								_board.setNeedsDisplay();
								CSoundMgr.getInstance().play(0);
								if(_board.canZoomOut()) zoomOut();
							}
						} else {
							onFore();
						}
					} else {
						onFore();
					}
				} else { // 拡大していない時
					if(_board.isAnalysisMode()) {
						// When not zoomed in, an analysis-mode tap zooms in and scrolls to the
						// point the board returns. Outside analysis mode, any tap advances one
						// move.
						Point _p = _board.canZoomIn(curPoint,_scale);
						if(_p!=null) { // 指定した位置へ移動
							zoomIn();
							scrollTo(_p.x,_p.y);
						}
					} else {
						onFore();
					}
				}
				break;
			}
		}
		return true;
	}

	////////////////////////////////////////////////////////////////////////////////
	// CBoard ON DRAW
	public void board_onDraw(Canvas c) {
		// Tags are drawn over the finished board. The stone at each tag point is passed to
		// drawChar along with the character made from the mark code.
		super.board_onDraw(c);

		Point point = new Point();
		int st,ch;
		for(int i=0;i<_targc;i++) { // タグ描画
			point.x = _tags[i].x;
			point.y = _tags[i].y;
			st      = _board.getStoneXY(point); // 該当位置の石
			ch      = (char)(_tags[i].mark-600 + 'A'); // 指摘文字
			_board.drawChar(c,point,st,(char)ch); // 指摘文字
		}
	}

	void setViewportToLastStone(){}
}
