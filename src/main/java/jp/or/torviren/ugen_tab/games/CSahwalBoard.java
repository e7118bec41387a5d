/*
 * Shows one stored board problem loaded from the database by the id in the launching intent. It
 * lays out a title bar, a scrollable board, a question comment and a command bar, then places the
 * problem's base stones. A first tap zooms the board in, and a second tap places a stone. After a
 * one-second delay, onReplySu checks the moves so far against the problem's answer diagrams. It
 * then plays the diagram's reply, ends with a result message, or undoes the move. Progress goes to
 * the database and to the parent list through updateProblemState, and analysis mode allows free
 * placement with no replies.
 */
package jp.or.torviren.ugen_tab.games;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import jp.or.torviren.ugen_tab.OroBaduk;
import jp.or.torviren.ugen_tab.R;
import jp.or.torviren.ugen_tab.base.CBoard;
import jp.or.torviren.ugen_tab.base.CBoardActivity;
import jp.or.torviren.ugen_tab.base.CBoardProc;
import jp.or.torviren.ugen_tab.base.CDBHandler;
import jp.or.torviren.ugen_tab.base.CProblem;
import jp.or.torviren.ugen_tab.base.CSoundMgr;
import jp.or.torviren.ugen_tab.base.CUtils;
import jp.or.torviren.ugen_tab.common.CCmdBar;
import jp.or.torviren.ugen_tab.common.CComment;
import jp.or.torviren.ugen_tab.common.CMessageBox;
import jp.or.torviren.ugen_tab.common.CTitleBar;
import jp.or.torviren.ugen_tab.lobby.CProblemsView;

public class CSahwalBoard extends CBoardActivity implements View.OnTouchListener {
	/**
	 * List fragment of the screen that launched this one, used for previous/next navigation and
	 * for recording problem state.
	 */
	CProblemsView _parent = null;
	
	ScrollView _v_scroll = null;
	HorizontalScrollView _h_scroll = null;
	CBoard _board = null;
	CComment _comment = null;
	CCmdBar _cmdBar = null;
	CTitleBar _titleBar;
	
	/**
	 * _anchor1 is the last drag position that caused a scroll, and _touch_p1 is where the current
	 * touch went down.
	 */
	Point _anchor1, _anchor2;
	Point _touch_p1, _touch_p2;
	boolean _isZoom;
	int _p_id;
	int _p_state;
	/**
	 * Working state derived from _p_state in open2; only the values 1 and 2 are ever persisted.
	 */
	int _problem_state;
	String _p_level, _p_no;

	/**
	 * Command bar ids of the four text buttons, kept so onAnalysis can enable and disable them.
	 */
	int _b_replay;
	int _b_hint;
	int _b_prev;
	int _b_next;

	/**
	 * True once a diagram has been played out or the answer shown; it stops automatic replies and
	 * hints.
	 */
	boolean _end;
	/**
	 * When true, board_onDraw marks the next move of every diagram that still matches the play so
	 * far.
	 */
	boolean _hint;
	CProblem.TProblem _problem = new CProblem.TProblem();
	/**
	 * Moves played so far by both sides, where slot k holds move k+1; onReplySu writes the
	 * coordinates in place, so every slot must exist first.
	 */
	CProblem.KStone _refs[] = new CProblem.KStone[50];

	/////////////////////////////////////////////////////////////////////////////////////////
	// Activity Lifecycle
	/////////////////////////////////////////////////////////////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.csahwalboard);
		super.onCreate(savedInstanceState);
		Fragment f = OroBaduk.__getTopActivity().getSupportFragmentManager().findFragmentById(R.id.details);
		_parent = (CProblemsView) f;
		OroBaduk.__setTopActivity(this, false);
		for(int i = 0; i < 50; i++) _refs[i] = new CProblem.KStone();
		// open2 must fill _problem before setComment reads the question and resetBoard reads the
		// base stones.
		open2();
		setTitleButtons();
		setTitleText();
		setBoard();
		setComment();
		setToolbar();
		resetBoard();
	}

	@Override
    protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		OroBaduk.__setTopActivity(this, true);
		_board.setNeedsDisplay();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void open(byte buf[]) {
		_end = false;
		_hint = false;
	}
	
	/**
	 * Rereads the extras from the current intent, so onPrev and onNext can call it again. A state
	 * of 0 becomes 1 and is written at once, 1 becomes 10 (not written), and any other value is
	 * kept.
	 */
	public void open2() {
		Intent it = getIntent();
		_p_state = it.getIntExtra("state", 0);
		_p_id = it.getIntExtra("id", 0);
		_p_level = it.getStringExtra("level");
		_p_no = it.getStringExtra("no");
		_end = false;
		_hint = false;

		_problem_state = _p_state;
		if (_p_state == 0) {
			_problem_state = 1;
		} else if (_p_state == 1) {
			_problem_state = 10;
		}
		updateProblemState();

		CDBHandler.getInstance().queryProblemByKey(_p_id, _problem);
	}

	
	public void SetTitle(String Title, int color, String subTitle) {
		if(_titleBar != null) {
			_titleBar.SetTitleTextColor(color);
			_titleBar.SetTitle(Title, subTitle);
			setTitleText(Title);
		}
	}
	
	public void setScrollView() {}
	
	public void setTitleButtons() {
		_titleBar = (CTitleBar) findViewById(R.id.ctitlebar);
		
		String lb = getIntent().getStringExtra("ptitle");
		
		_titleBar.SetLeftButton(lb, 0, new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		lb = CUtils.localString(R.string.BTN_PRE_PLAY, "놓아보기");
		// The right title button toggles analysis mode; onAnalysis swaps its label.
		_titleBar.SetRightButton(lb, 0, new View.OnClickListener() {
			public void onClick(View v) {
				onAnalysis();
			}
		});
	}

	public void setTitleText() {
		if((_titleBar != null) && _p_no != null) _titleBar.SetTitle(_p_no, _p_level);
	}

	public void setBoard() {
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
		_board._fullscreen = false;
		// The scroll view is made square at the screen width while zoomed out.
		_v_scroll.setLayoutParams(new LinearLayout.LayoutParams(_board._screen_w, _board._screen_w));
	}

	public void setComment() {
		_comment = (CComment) findViewById(R.id.ccomment);
		_comment.SetComment(_problem.quest);
	}
	
	public void setToolbar() {
		_cmdBar = (CCmdBar)findViewById(R.id.ccmdbar);
		_cmdBar.AddButton(0, R.drawable.b_prev, new View.OnClickListener() { public void onClick(View v) { onBack(); } }, 48, 48);
		_cmdBar.AddButton(1, R.drawable.b_next, new View.OnClickListener() { public void onClick(View v) { onFore(); } }, 48, 48);
		String s1 = CUtils.localString(R.string.BTN_PROBLEM_START, "재도전");
		String s2 = CUtils.localString(R.string.BTN_PROBLEM_HINT, "힌트");
		String s3 = CUtils.localString(R.string.BTN_PREV, "이전");
		String s4 = CUtils.localString(R.string.BTN_NEXT, "다음");
		// Text buttons take ids 2 to 5, after the two icon buttons 0 and 1.
		_b_replay = 2;
		_b_hint = 3;
		_b_prev = 4;
		_b_next = 5;
		_cmdBar.AddButton(_b_replay, s1, new View.OnClickListener() { public void onClick(View v) { onRetry(); } });
		_cmdBar.AddButton(_b_hint, s2, new View.OnClickListener() { public void onClick(View v) { onHint(); } });
		_cmdBar.AddButton(_b_prev, s3, new View.OnClickListener() { public void onClick(View v) { onPrev(); } });
		_cmdBar.AddButton(_b_next, s4, new View.OnClickListener() { public void onClick(View v) { onNext(); } });
	}

	public void resetTitle() {
		_titleBar.SetTitle(_p_no, _p_level);
	}
	
	/**
	 * Zooms out and rewinds to the first move before laying down the base position. Each base code
	 * maps to a stone colour: 1, 5, 7, 9 and 11 give colour 1; 2, 6, 8, 10 and 12 give colour 2;
	 * anything else gives 0. For example, a base entry with s = 7 places colour 1, and
	 * board_onDraw later draws its mark over it.
	 */
	public void resetBoard() {
		if(_board.canZoomOut()) {
			zoomOut();
		}
		backwardToFirst();
		_board.setInitValue(1, 0);
		int c = 0;
		for(int i = 0; i < _problem.base_n; i++) {
			CProblem.KStone s = _problem.base[i];
			// black and white variants of stones and stone marks
			switch(s.s) {
				case 1:
				case 5:
				case 7:
				case 9:
				case 11:
					c = 1;
					break;
				case 2:
				case 6:
				case 8:
				case 10:
				case 12:
					c = 2;
					break;
				default:
					c = 0;
					break;
			}
			_board.setStone(s.x, s.y, c);
		}
		_board.setNeedsDisplay();
	}
	
	public void resetComment() {
		if(_comment != null) _comment.SetComment(_problem.quest);
	}
	
	/**
	 * While analysis is on, the retry, hint, previous and next buttons are disabled, so the
	 * problem's own move sequence and state are not touched.
	 */
	public void onAnalysis() {
		if(_board.isAnalysisMode()) {
			_board.setAnalysisMode(false);
			updateTitleText(false);
			String la = CUtils.localString(R.string.BTN_PRE_PLAY, "놓아보기");
			_titleBar.SetRightButton(la, 0, new View.OnClickListener() { public void onClick(View v) { onAnalysis(); } });
			_cmdBar.SetEnable(_b_replay, true);
			_cmdBar.SetEnable(_b_hint, true);
			_cmdBar.SetEnable(_b_prev, true);
			_cmdBar.SetEnable(_b_next, true);
		} else {
			_board.setAnalysisMode(true);
			updateTitleText(true);
			String la = CUtils.localString(R.string.BTN_PRE_PLAY_QUIT, "검토마침");
			_titleBar.SetRightButton(la, 0, new View.OnClickListener() { public void onClick(View v) { onAnalysis(); } });
			_cmdBar.SetEnable(_b_replay, false);
			_cmdBar.SetEnable(_b_hint, false);
			_cmdBar.SetEnable(_b_prev, false);
			_cmdBar.SetEnable(_b_next, false);
		}
	}

	public void updateTitleText(boolean analysis) {
		String sub_title = _p_level;
		String title;
		int color;
		if(analysis) {
			color = Color.YELLOW;
			title = CUtils.localString(R.string.MSG_ANALYZE, "놓아보기");
		} else {
			color = Color.WHITE;
			title = _p_no;
		}
		SetTitle(title, color, sub_title);
	}

	void flipCurrentView() {
		if(_board.canZoomOut()) {
			zoomOut();	
		}
	}
	
	void onBackButtonPressed() {
		finish();
    }
	
	/**
	 * The scroll view grows to full screen height and the board to its full board width. This
	 * makes the board larger than the view, so the two scroll views can pan it.
	 */
	public void zoomIn(Point mp) {
        int w = _board.getBoardWidth();
        int h = w;
		_v_scroll.setLayoutParams(new LinearLayout.LayoutParams(_board._screen_w, _board._screen_h));
		_board.setLayoutParams(new FrameLayout.LayoutParams(w, h));
		_board.refresh2();
		_board.invalidate();
	}
	
	public void zoomOut() {
		int w = _board._screen_w;
		int h = _board._screen_h;
		_v_scroll.setLayoutParams(new LinearLayout.LayoutParams(w, h));
		_board.setLayoutParams(new FrameLayout.LayoutParams(w, h));
		_board.setNeedsDisplay();
	}
	
	/**
	 * Returns the first diagram whose first seq moves equal _refs[0..seq-1], or null if none
	 * match. For seq = 3, a diagram qualifies only if all three positions match. Each diagram read
	 * must hold at least seq moves.
	 */
	CProblem.TResDiag selectDiag2(int seq) {
		for(int i = 0; i < _problem.diag_n; i++) {
			CProblem.TResDiag rd = _problem.diagrams[i];
			int count = 0;
			for(int j = 0; j < seq; j++) {
				CProblem.KStone s = rd.diag[j];
				if(s.x == _refs[j].x && s.y == _refs[j].y) count++;
			}
			if(count == seq) return rd;
		}
		return null;
	}
	/**
	 * Matches only the single move at index seq against (x, y), ignoring earlier moves.
	 */
	CProblem.TResDiag selectDiag(int seq, int x, int y) {
		for(int i = 0; i < _problem.diag_n; i++) {
			CProblem.TResDiag rd = _problem.diagrams[i];
			CProblem.KStone s = rd.diag[seq];
			if(s.x == x && s.y == y) return rd;
		}
		return null;
	}
	
	void callAI() {
		// The reply runs after one second; CountDownTimer calls onFinish on the thread that
		// created it, here the UI thread.
		CountDownTimer timerds = new CountDownTimer(1000, 1000) {
			public void onTick(long millisUntilFinished) { }
	        public void onFinish() { onReplySu(); }
	    };
	    timerds.start();
	}
	
	/**
	 * Treats the board's move count as the length of the sequence and records the newest stone
	 * into _refs first. If no diagram matches, a failure message is shown and the move is taken
	 * back.
	 */
	void onReplySu() {
		int seqn = _board.getSeqNo();
		if(seqn > 0) {
			CBoardProc.TMoveRec mr = _board.getLastStone();
			if(mr != null) {
				_refs[seqn - 1].x = mr.px;
				_refs[seqn - 1].y = mr.py;
				CProblem.TResDiag rd = selectDiag2(seqn);
				if(rd == null) {
					String msg = CUtils.localString(R.string.PRO_MSG0, "실패 했습니다.");
					CMessageBox mbox = new CMessageBox(CMessageBox.MBS_OK, 0, msg);
					mbox.show();
					_board.goBackward();
				} else {
					// With rd.n = 5, the user's fourth move gives seqn = 4, which is at least 4,
					// so diag[4] is played as the last reply and the diagram ends. At seqn = 2,
					// diag[2] is played instead and recorded into _refs[2] so the next match sees
					// it.
					if(seqn >= rd.n - 1) {
						if(seqn < rd.n) {
							CProblem.KStone st = rd.diag[seqn];
							Point point = new Point(st.x, st.y);
							_board.putStone(point);
							CSoundMgr.getInstance().play(0);
						}
						setCommentText(rd.result, rd.comment);
						_board.setNumberTag(true);
						// Rewinding and then replaying to the end redraws the whole sequence with
						// number tags shown.
						backwardToFirst();
						forewardToEnd();
						_end = true;
					} else {
						CProblem.KStone st = rd.diag[seqn];
						Point point = new Point(st.x, st.y);
						_board.putStone(point);
						CSoundMgr.getInstance().play(0);
						_refs[seqn].x = st.x;
						_refs[seqn].y = st.y;
					}
					_board.setNeedsDisplay();
				}
			}
		}
	}
	
	/**
	 * Result 0 reports failure and leaves the state as is. Any other result reports success: a
	 * state of 2 becomes 20, and anything else becomes 2. For example, opening with intent state 1
	 * gives 10, and a success turns it into 2, which is written. Solving again from 2 gives 20,
	 * which updateProblemState does not write.
	 */
	void setCommentText(int result, String c) {
		if(result == 0) {
			String msg = CUtils.localString(R.string.PRO_MSG0, "실패 했습니다.");
			CMessageBox mbox = new CMessageBox(CMessageBox.MBS_OK, 0, msg);
			mbox.show();
		} else {
			String msg = CUtils.localString(R.string.PRO_MSG1, "정해 입니다.");
			CMessageBox mbox = new CMessageBox(CMessageBox.MBS_OK, 0, msg);
			mbox.show();

			if (_problem_state == 2) {
				_problem_state = 20;
			} else {
				_problem_state = 2;
			}
		}
		updateProblemState();
	}

	/**
	 * Only states 1 and 2 are written to the database and passed to the parent list.
	 */
	void updateProblemState() {
		if (_problem_state != 1 && _problem_state != 2)
			return;

		CDBHandler.getInstance().updateProblemState(_p_id, _problem_state);
		_parent.addProbState(_problem_state);
	}
	
	void onBack() {
		_board.goBackward();
	}

	void onFore() {
		// Sound plays only when there was a move to step forward to.
		if(_board.canForeward()) {
			_board.goForeward();
			CSoundMgr.getInstance().play(0);
		}
	}

	/**
	 * Restores the question text and hides number tags. _refs is not cleared; new moves overwrite
	 * its slots from the start.
	 */
	void onRetry() {
		_end = false;
		_hint = false;
		backwardToFirst();
		_board.setNeedsDisplay();
		_board.setNumberTag(false);
		setComment();
	}

	void onHint() {
		if(!_end) {
			_hint = true;
			_board.setNeedsDisplay();
		}
	}

	void onPrev() {
		// open2 rereads the same intent once the parent call returns true; otherwise a
		// first-problem message is shown.
		if(_parent.getPrevIndexPath(getIntent())) {// prev problem
			open2();
			resetTitle();
			resetBoard();
			setComment();
		} else {
			String s = CUtils.localString(R.string.MSG_FIRST_PROBLEM, "첫 문제입니다.");
			CMessageBox mbox = new CMessageBox(CMessageBox.MBS_OK, 0, s);
			mbox.show();
		}
	}

	void onNext() {
		if(_parent.getNextIndexPath(getIntent())) {
			open2();
			resetTitle();
			resetBoard();
			setComment();
		} else { // not found
			String s = CUtils.localString(R.string.MSG_LAST_PROBLEM, "마지막 문제입니다.");
			CMessageBox mbox = new CMessageBox(CMessageBox.MBS_OK, 0, s);
			mbox.show();
		}
	}

	/**
	 * Plays every move of the first diagram whose result is 1, shows the result, and replays it
	 * with number tags, then marks the problem ended.
	 */
	void onAnswer() {
		backwardToFirst();
		CProblem.TResDiag rd = null;
		for(int i = 0; i < _problem.diag_n; i++) {
			rd = _problem.diagrams[i];
			if(rd.result == 1) {
				for(int j = 0; j < rd.n; j++) {
					CProblem.KStone s = rd.diag[j];
					_board.putStone(new Point(s.x, s.y));
				}
				break;
			}
		}
		setCommentText(rd.result, rd.comment);
		_board.setNumberTag(true);
		backwardToFirst();
		forewardToEnd();
		_end = true;
		_board.setNeedsDisplay();
	}

	/**
	 * Step to either end using the board's __ variants of goBackward and goForeward, looping until
	 * no further step is possible.
	 */
	void backwardToFirst() { while(_board.canBackward()) _board.goBackward__(); }
	void forewardToEnd()   { while(_board.canForeward()) _board.goForeward__(); }

	/**
	 * Base marks are drawn on every pass. Hints follow only diagrams longer than the current
	 * sequence whose first seqn moves match _refs. Their next move is marked with symbol 691, only
	 * when its code is 66 or 98 and the point is empty.
	 */
	@Override
	public void board_onDraw(Canvas c) {
		for(int j = 0; j < _problem.base_n; j++) {
			CProblem.KStone s = _problem.base[j];
			board_drawSymbol(c, s.x, s.y, s.s);
		}
		if(!_hint) return;
		int seqn = _board.getSeqNo();
		Point p = new Point();
		for(int i = 0; i < _problem.diag_n; i++) {
			CProblem.TResDiag rd = _problem.diagrams[i];
			if(rd.n > seqn) {
				boolean ok = true;
				for(int n = 0; n < seqn; n++) {
					CProblem.KStone st = rd.diag[n];
					if(st.x != _refs[n].x || st.y != _refs[n].y) {
						ok = false;
						break;
					}
				}
				if(ok) {
					CProblem.KStone s = rd.diag[seqn];
					// mark the next expected move on an empty point
					if(s.s == 66 || s.s == 98) {
						p.x = s.x;
						p.y = s.y;
						if(_board.isEmpty(p)) {
							board_drawSymbol(c, s.x, s.y, 691);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Codes 5 to 12 draw a mark only over an existing stone, using that stone's value. Codes 65 to
	 * 90, 97 to 122 and 130 to 138 draw the character with that code. Codes 690 to 693 draw a
	 * symbol with no stone. Any other code, including 1 and 2, draws nothing.
	 */
	void board_drawSymbol(Canvas c, int x, int y, int s) {
		Point p = new Point(x, y);
		if(s >= 5 && s <= 12) {
			int n = _board.getStoneXY(p);
			if(n != 0) _board.drawSymbol(c, p, n, s);
		} else 
		if(s >= 65 && s <= 90) {
			_board.drawChar(c, p, 0, (char) s);
		} else
		if(s >= 97 && s <= 122) {
			_board.drawChar(c, p, 0, (char) s);
		} else
		if(s >= 130 && s <= 138) {
			_board.drawChar(c, p, 0, (char) s);
		} else
		if(s >= 690 && s <= 693) {
			_board.drawSymbol(c, p, 0, s);
		}
	}

	public void scrollBy(int dx, int dy) {
		_h_scroll.scrollBy(dx, 0);
		_v_scroll.scrollBy(0, dy);
	}

	public void scrollTo(final int x, final int y) {
		// Posted rather than run directly, so the scroll happens on a later pass of the main loop,
		// after the layout change made by zoomIn.
		OroBaduk.__gHandler.post(new Runnable() {
			public void run() {
				_h_scroll.scrollTo(x, 0);
				_v_scroll.scrollTo(0, y);
				_board.setNeedsDisplay();
			}
        });
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Point _p, curPoint = new Point();
		int x, y, cell, touch_n = event.getPointerCount();

		// Any gesture with more than one pointer is consumed and ignored.
		if(touch_n > 1) return true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			_anchor1.x = (int) event.getX(0);
			_anchor1.y = (int) event.getY(0);
			_touch_p1.x = _anchor1.x;
			_touch_p1.y = _anchor1.y;
			break;
		case MotionEvent.ACTION_MOVE:
			if(!_board.isZoomIn()) {
				curPoint.x = (int) event.getX(0);
				curPoint.y = (int) event.getY(0);
				if(curPoint.x >= 0 && curPoint.x <= _board.getBoardWidth()) {
					if(curPoint.y >= 0 && curPoint.y <= _board.getBoardHeight()) {
						x = _anchor1.x - curPoint.x; 
						y = _anchor1.y - curPoint.y;
						// Dragging scrolls only once the finger has moved more than a quarter cell
						// from the last anchor. With a cell of 40 px, that means more than 10 px
						// on either axis.
						cell = _board.getCurrentCell() / 4;
						if(Math.abs(x) > cell || Math.abs(y) > cell) {
							scrollBy(x, y);
							_anchor1.x = curPoint.x;
							_anchor1.y = curPoint.y;
						}
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// The horizontal scroll offset is added so that the x position refers to the board
			// rather than to the visible window.
			curPoint.x = (int) event.getX(0) + _h_scroll.getScrollX();
			curPoint.y = (int) event.getY(0);
			if(_board.isZoomIn()) {
				// The down point is shifted by the same offset, so canTouch compares both points
				// in board coordinates.
				_touch_p1.x += _h_scroll.getScrollX();
				if(_board.canTouch(_touch_p1, curPoint)) {
					_p = _board.cvtPixToIdx(curPoint);
					if(_board.isAnalysisMode()) {
						// In analysis, tapping the newest stone takes it back instead of placing
						// another.
						if(_board.isLastStone(_p)) {
							onBack();
							if (_board.canZoomOut()) {
								zoomOut();
							}
						} else {
							if(_board.putStone(_p)) {
								_board.setNeedsDisplay();
								CSoundMgr.getInstance().play(0);
								if(_board.canZoomOut()) zoomOut();
							}
						}
					} else {
						// A tap clears the hint. While the problem is not ended, a placed stone
						// gets its reply.
						if(_hint) _hint = false;
						if(_board.putStone(_p)) {
							_board.setNeedsDisplay();
							CSoundMgr.getInstance().play(0);
							if(!_end) callAI();
						}
						if(_board.canZoomOut()) zoomOut();
					}
				}
			} else {
				// While zoomed out, a tap only zooms in by 3.0 around the point that canZoomIn
				// returns, and no stone is placed.
				_p = _board.canZoomIn(curPoint, 3.0f);
				if(_p != null) {
					zoomIn(_p);
					scrollTo(_p.x, _p.y);
				}
			}
			break;
		}
		return true;
	}
}
