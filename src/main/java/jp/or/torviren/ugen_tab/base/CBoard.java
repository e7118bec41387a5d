/*
 * Draws a Go board as an Android view and forwards board actions to a CBoardProc game model. Each
 * redraw paints into an off-screen bitmap in layers: board texture, grid and star points, stones,
 * analysis marks, last-move tag, and finally the parent activity's overlay. onDraw only copies
 * that bitmap to the screen. onResize derives the cell size, panel rectangle and grid origin from
 * the screen size and zoom scale, and pixel/index conversion, stone images and measuring all read
 * those values, so it must run after init and after every change of line count, scale or mode.
 * _bdproc points at either the game CBoardProc or an analysis copy, and doAnalysis scores the
 * active position with CNowState into a static grid.
 */
package jp.or.torviren.ugen_tab.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.view.View;

import jp.or.torviren.ugen_tab.OroBaduk;
import jp.or.torviren.ugen_tab.R;
import jp.or.torviren.ugen_tab.analysis.CNowState;
import jp.or.torviren.ugen_tab.lobby.CSetting;
import jp.or.torviren.ugen_tab.network.Protocol;

public class CBoard extends View {
	/**
	 * Receives board_onDraw at the end of every refresh and setBoardBackground from
	 * setAnalysisMode, so it must be set before analysis mode is toggled.
	 */
	public CBoardActivity _parent = null;
	private Paint _paint;
	private Paint _paint_text;
	private Rect _panel;
	/**
	 * Square bitmap of _view_width pixels that every draw* method paints into; onResize replaces
	 * it through loadOffScreen.
	 */
	private Bitmap _offBitmap = null;
	private Canvas _offScreen = null;
	private Bitmap _bstone = null;
	private Bitmap _wstone = null;
	/**
	 * Image drawn for the reserved (tentative) stone in drawReservedStone.
	 */
	private Bitmap _tstone = null;
	private Bitmap _bmpBoard;
	static final int LINESZ_19 = 19;
	static final int LINESZ_13 = 13;
	static final int LINESZ_9  = 9;
	static final int LINESZ_7  = 7;
	static final int LINESZ_5  = 5;
	private int _lines;
	/**
	 * Pixel spacing between grid lines, kept between 10 and 59 by onResize; stone and board sizes
	 * are all derived from it.
	 */
	private int _cell;
	private int _handi;
	/**
	 * Pixel position of grid point (1,1); _board_w and _board_h span from the first line to the
	 * last, one cell less than the panel.
	 */
	private int _board_x;
	private int _board_y;
	private int _board_w;
	private int _board_h;
	static final int BOARD_OFFSET = 10;
	/**
	 * Chooses the allocator in loadOffScreen: 0 uses CUtils.allocBitmap, any other value
	 * Bitmap.createBitmap.
	 */
	private int _type;
	public float _scale;
	private float _dotsz;
	boolean _showAnalysisResult = false;
	/**
	 * Static, so every CBoard instance shares the same analysis grid written by doAnalysis.
	 */
	static CNowState.SB_Type _rid = new CNowState.SB_Type();

	public int _screen_w;
	public int _screen_h;
	int _offBitmapX = 0;
	int _offBitmapY = 0;
	int _view_width = 0;
	int _view_height = 0;
	public boolean _fullscreen;
	public static int COLOR_BACKGROUND = Color.rgb(0xcf,0xd2,0xd7);
	public static int COLOR_OUTLINE = Color.rgb(75,86,93);
	public static int COLOR_NORMAL = Color.rgb(0xd4,0xd0,0xc8);
	public static int COLOR_TRY = Color.rgb(64,128,128);
	public static int COLOR_LINE = Color.rgb(251,218,162);
	private CBoardProc _boardPrc;
	/**
	 * Active model: it refers to either _boardPrc or _boardAnalysis, and isAnalysisMode compares
	 * references rather than contents.
	 */
	private CBoardProc _bdproc;
	private CBoardProc _boardAnalysis;
	static final int CELLSZ_25 = 25;
	static final int CELLSZ_36 = 36;
	static final int CELLSZ_50 = 50;
	static final int CELLSZ_53 = 53;
	static final int CELLSZ_59 = 59;
	static final int MAX_DOTS = 9;
	public static final int S_Empty = 0;
	public static final int S_Black = 1;
	public static final int S_White = 2;
	public static final int S_Check = 3;
	static final int SCREEN_W = 320;
	static final int SCREEN_H = 480;
	/**
	 * Maps the supported cell sizes 25, 36, 50, 53 and 59 to indices 0 through 4; any other size
	 * falls through and also yields 0.
	 */
	public int getImageIdx(int cell) {
		int ret = 0;
		switch(cell) {
		case CELLSZ_25:
			ret = 0;
			break;
		case CELLSZ_36:
			ret = 1;
			break;
		case CELLSZ_50:
			ret = 2;
			break;
		case CELLSZ_53:
			ret = 3;
			break;
		case CELLSZ_59:
			ret = 4;
			break;
		}
		return(ret);
	}
	static final int BOARD_CELL = 16;
	/********* 화점 표시 좌표 *********/
	static int[][][] _starPoints = {
		{{4,16}, {16,4}, {4,4}, {16,16}, {10,10}, {4,10}, {16,10}, {10,16}, {10,4}},
		{{4,10}, {10,4}, {4,4}, {10,10},  {7,7}, new int[2], new int[2], new int[2], new int[2]},
		{{7,3}, {3,7},   {3,3}, {7,7},    {5,5}, new int[2], new int[2], new int[2], new int[2]},
		{{3,5},   {5,3}, {3,3}, {5,5},    {4,4}, new int[2], new int[2], new int[2], new int[2]},
		{{3,3}, new int[2], new int[2], new int[2], new int[2], new int[2], new int[2], new int[2], new int[2]},
	};
	/**
	 * (-1,-1) means no stone is reserved; putReserveStone and clearReserveStone use that as the
	 * empty marker.
	 */
	Point _reservedStone = new Point(-1,-1);
	public CBoard(Context context) {
		super(context);
	}

	public CBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CBoard(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	}

	public void setParent(CBoardActivity parent) {
		_parent = parent;
	}
	/**
	 * Must be called before the view is drawn or measured: it creates the paints, panel rectangle
	 * and CBoardProc models that onResize and the draw methods use. It starts on a 19-line,
	 * no-handicap board.
	 */
	public void init(CBoardActivity parent, int type) {
		this.setBackgroundColor(Color.GRAY);
		_parent = parent;
		_type = type;
		_screen_w = getContext().getResources().getDisplayMetrics().widthPixels;
		_screen_h = getContext().getResources().getDisplayMetrics().heightPixels;
		_panel = new Rect();
		_paint = new Paint();
		_paint.setStrokeWidth(0);
		_paint_text = new Paint();
		_paint_text.setAntiAlias(true);
		_paint_text.setStrokeWidth(5);
		  
		_paint_text.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
		// Texture tiled across the panel by drawBoard and also copied by drawEmptyStone to blank
		// out a single point.
		_bmpBoard = BitmapFactory.decodeStream(this.getResources().openRawResource(R.drawable.board));
		_fullscreen = true;
		_lines = LINESZ_19;
		_handi = 0;

		_boardPrc = new CBoardProc();
		_boardPrc.Init(_lines, _handi);
		_bdproc = _boardPrc;
		_boardAnalysis = new CBoardProc();
		// Computes geometry, allocates the off-screen bitmap, loads stone images and draws the
		// first frame.
		onResize(1.0f);
	}
	/**
	 * Background colour depends on the active model, so the off-screen bitmap must be rebuilt
	 * after switching _bdproc.
	 */
	void loadOffScreen() {
		int w = _view_width;
		int h = _view_height;
		if (_type == 0)
			_offBitmap = CUtils.allocBitmap(w,h);
		else
			_offBitmap = Bitmap.createBitmap(w,h,Bitmap.Config.ARGB_8888);
	    _offScreen = new Canvas(_offBitmap);
	    Canvas c = _offScreen;
	    if(this.isAnalysisMode()) _paint.setColor(CBoard.COLOR_TRY);
	    else _paint.setColor(Color.GRAY);
	    _paint.setStyle(Paint.Style.FILL);
	    c.drawRect(0,0,w,h,_paint);
	}
	void loadStoneImages() {
		// Resource names are built from the cell size, so a cell of 37 asks for drawables bs37,
		// ws37 and ts37; each clamped cell size needs a matching image.
		String bs = "bs" + _cell;
		String ws = "ws" + _cell;
		String ts = "ts" + _cell;
		int ibs = getResources().getIdentifier(bs, "drawable", OroBaduk.__rootActivity.getPackageName());
		int iws = getResources().getIdentifier(ws, "drawable", OroBaduk.__rootActivity.getPackageName());
		int its = getResources().getIdentifier(ts, "drawable", OroBaduk.__rootActivity.getPackageName());
		_bstone = BitmapFactory.decodeStream(this.getResources().openRawResource(ibs));
		_wstone = BitmapFactory.decodeStream(this.getResources().openRawResource(iws));
		_tstone = BitmapFactory.decodeStream(this.getResources().openRawResource(its));
	}
	/**
	 * At scale 1.0 with a 720x1280 screen and 19 lines, the view becomes 720x720, _cell is 720/19
	 * = 37, the panel is 703 pixels wide and starts at (720-703)/2 = 8, and point (1,1) sits at 8
	 * + 18 = 26.
	 */
	void onResize(float scale) {
		this._scale = scale;
		if(_scale == 1.0f) {
			_view_width = _screen_w;
			_view_height = _screen_h;
		} else {
			// The view fits the new scale's cell, which _cell only takes further down.
			_view_width = getCell(_scale) * _lines;
			if(_view_width < _screen_w) {
				_view_width = _screen_w;
			}
			_view_height = _view_width;
		}
        // Makes the view square by taking the smaller side; the panel centring below uses
        // _view_width for both axes on that basis.
        if (_view_width > _view_height)
        	_view_width = _view_height;
        else
        	_view_height = _view_width;

		if(_scale == 1.0f) {
			_cell = _view_width / _lines;
			_dotsz = 2.0f;
		} else {
			_cell = getCell(_scale);
			_dotsz = 3.0f;
		}
		// Keeps _cell within the range loadStoneImages is expected to find images for.
		if (_cell < 10)
			_cell = 10;
		else if (_cell > 59)
			_cell = 59;
		int w;
		int h;
		w = _cell * _lines;
		h = _cell * _lines;
		int x,y;
		// Centres the lines*_cell panel inside the square view; at zoomed scales the view is at
		// least that large, so x and y are never negative.
		x = (_view_width - w)/2;
		y = (_view_width - h)/2;
		_panel.left = x;
		_panel.top  = y;
		_panel.right = _panel.left + w;
		_panel.bottom = _panel.top + h;
		_board_w = _cell * (_lines-1);
		_board_h = _cell * (_lines-1);
		// Grid lines start half a cell inside the panel so that edge stones fit entirely within
		// it.
		int offset = (_cell)/2;
		_board_x = _panel.left + offset;
		_board_y = _panel.top + offset;
		// Order matters: the off-screen bitmap needs the new view size, stone images need the new
		// _cell, and the redraw needs both.
		loadOffScreen();
		loadStoneImages();
		setNeedsDisplay();
	}
	public void setInitValue(int lines, int handi) {
		// lines is an index 0 to 4 into this array, not a line count; for example 2 selects a
		// 9-line board.
		int aLines[] = {LINESZ_19, LINESZ_13, LINESZ_9, LINESZ_7, LINESZ_5};
		_lines = aLines[lines];
		_handi = handi;
		// reset must run before onResize so that the redraw reads the new board from the game
		// model.
		reset();
		onResize(1.0f);
	}
	/**
	 * Also leaves analysis mode, because the active model is pointed back at the game board before
	 * it is cleared.
	 */
	public void reset() {
		if(_boardPrc != null) {
			_bdproc = _boardPrc;
			_bdproc.ResetBoard(_lines, _handi);
			_bdproc.clearMarkB();
		}
	}
	/**
	 * Replays moves 0 through MoveS-1 of an unpacked packet onto the active model; an x of 0 is a
	 * pass.
	 */
	public void initBoard(byte[] buf) {
		Protocol.TGameIPacket gi = new Protocol.TGameIPacket();
		gi.unpack(buf);
		for(int i=0; i<gi.MoveS; i++) {
			int x = gi.MoveP[i].x;
			int y = gi.MoveP[i].y;
			if(x==0) {
				_bdproc.PassMove();
			} 
			else {
				_bdproc.BoardProcess(false, x, y, true);
			}
		}
		setNeedsDisplay();
	}
	public void initBoard(Protocol.TGameIPacket gi) {
		// Reads MoveP entries 1 through MoveS and does not redraw afterwards.
		for(int i=1; i<=gi.MoveS; i++) {
			int x = gi.MoveP[i].x;
			int y = gi.MoveP[i].y;
			if(x==0) {
				_bdproc.PassMove();
			} 
			else {
				_bdproc.BoardProcess(false, x, y, true);
			}
		}
	}
	public void initLiveBoard(Protocol.TGameIPacket gi) {
		// Replays MoveP entries 0 through MoveS-1 without redrawing.
		int mv = gi.MoveS - 1;
		for(int i=0; i<=mv; i++) {
			int x = gi.MoveP[i].x;
			int y = gi.MoveP[i].y;
			if(x==0) {
				_bdproc.PassMove();
			} 
			else {
				_bdproc.BoardProcess(false, x, y, true);
			}
		}
	}
	public CBoardProc getBoardProc() {
		return(_boardPrc);
	}
	/**
	 * Converts a 1-based grid index to a pixel centre: with _board_x 26 and _cell 37, column 3
	 * maps to 26 + 37*2 = 100.
	 */
	Point cvtIdxToPix(Point idx) {
		Point p = new Point();
		p.x = _board_x + _cell * (idx.x - 1);
		p.y = _board_y + _cell * (idx.y - 1);
		return(p);
	}
	/**
	 * Subtracts the grid origin from pix in place, so the caller's Point is changed; coordinates
	 * above or left of the grid clamp to index 1.
	 */
	public Point cvtPixToIdx(Point pix) {
		Point p = new Point();
		pix.x -= _board_x;
		pix.y -= _board_y;
		if(pix.x < 0) pix.x = 0;
		if(pix.y < 0) pix.y = 0;
		p.x = (pix.x/_cell) + 1;
		p.y = (pix.y/_cell) + 1;
		// Rounds to the nearest line: with _cell 37 and origin 26, pixel 120 gives offset 94,
		// which is 2 full cells plus 20; since 20 > 18 the index becomes 4 rather than 3.
		int d = _cell >> 1;
		if (pix.x % _cell > d)
			p.x++;
		if(pix.y % _cell > d)
			p.y++;
		return(p);
	}
	/**
	 * Scale that shows a board at a usable size: 1 for 9 lines or fewer, 2 for 13, 3 for 19; any
	 * other line count gets 1.
	 */
	public float getDefaultScale() {
		float _s = 1.0f;
		switch(_lines) {
		case LINESZ_5:
		case LINESZ_7:
		case LINESZ_9:
			_s = 1.0f;
			break;
		case LINESZ_13:
			_s = 2.0f;
			break;
		case LINESZ_19:
			_s = 3.0f;
			break;
		}
		return(_s);
	}
	/**
	 * Scale 1 fits the board to the screen width (at most 59 pixels), scales 2 and 3 use fixed 50
	 * and 59 pixel cells, and any other integer part returns 0.
	 */
	public int getCell(float scale) {
		int cell = 0;
		switch((int)scale) {
		case 1:
			cell = _screen_w / _lines;
			if (cell > 59)
				cell = 59;
			break;
		case 2:
			cell = 50;
			break;
		case 3:
			cell = 59;
			break;
		}
		return(cell);
	}
	public int getCurrentCell() {
		return(_cell);
	}
	public int getBoardWidth() {
		return _panel.right - _panel.left;
	}
	public int getBoardHeight() {
		return _panel.bottom - _panel.top;
	}

	/**
	 * True when point o lies within half a cell of c on both axes, a square hit box around c.
	 */
	public boolean canTouch(Point o, Point c) {
		int ce = _cell / 2;
		return((o.x >= c.x - ce) && (o.x <= c.x+ce)
				&& (o.y >= c.y - ce) && (o.y <= c.y+ce));
	}

	/**
	 * Despite the name, this is true when no zoom-in is possible or wanted: small board, already
	 * zoomed, or zoom disabled in settings.
	 */
	public boolean isZoomIn() {
		return(_lines != LINESZ_13 && _lines != LINESZ_19) 
				|| _scale > 1.0f
				|| !CSetting.isZoomIn();
	}

	/**
	 * Returns true whenever a 13- or 19-line board is zoomed, but only resets to scale 1.0 when
	 * the screen size type is below 2 or zoom-in is enabled in settings.
	 */
	public boolean canZoomOut() {
		boolean ret = false;
		if((_lines == LINESZ_13 || _lines == LINESZ_19) && _scale > 1.0f) {
			ret = true;
			int szType = CUtils.getScreenSizeType(getContext());
			if(szType < 2) {
				onResize(1.0f);
			} else if(CSetting.isZoomIn()) {
				onResize(1.0f);
			}
		}
		return(ret);
	}

	/**
	 * Returns null unless the scale actually changes to a value other than 1.0 and zooming is
	 * allowed; otherwise returns the scroll origin that centres the touched point in a
	 * screen-width square.
	 */
	public Point canZoomIn(Point pix, float scale) {
		Point sp = null;
		if(scale != 1.0f) {
			if(scale != _scale) {
				if(scale <= 1.0f
					|| CSetting.isZoomIn()) {
					Point ip;
					Point cp;
					int w,h;
					if(!_fullscreen) {
						cp = new Point(0,0);
						w = _screen_w;
						h = _screen_w;
					} else {
						cp = new Point(0,0);
						w = _screen_w;
						h = _screen_w;
					}
					// The touched index must be taken before onResize, because the conversion uses
					// the old cell size; its pixel position is then taken at the new size.
					ip = cvtPixToIdx(pix);
					onResize(scale);
					sp = cvtIdxToPix(ip);
					// With _cell 59, origin 29 and index 10 at 720 pixels wide, the point lands at
					// 560, and the scroll origin becomes 560 - 360 = 200, clamped so the square
					// stays inside the panel.
					sp.x -= cp.x + (w/2);
					sp.y -= cp.y + (h/2);
					if(sp.x < 0) sp.x = 0;
					else if(sp.x + w > _panel.right) sp.x = _panel.right - w;
					if(sp.y < 0) sp.y = 0;
					else if(sp.y + h > _panel.bottom) sp.y = _panel.bottom - h;
				}
			}
		}
		return(sp);
	}
	/**
	 * Returns the scroll origin that centres grid index p on the screen; fullscreen uses the full
	 * screen height, otherwise a square of the screen width.
	 */
	public Point setViewport(Point p) {
		Point sp = new Point();
		Point point = cvtIdxToPix(p);
		int w,h;
		if(_fullscreen) {
			w= _screen_w;
			h = _screen_h;
		} else {
			w = _screen_w;
			h = _screen_w;
		}
		sp.x = point.x - (w/2);
		sp.y = point.y - (h/2);
		if(sp.x < 0) {
			sp.x = 0;
		} else if(sp.x + w > _panel.right) {
			sp.x = _panel.right - w;
		}
		if(sp.y < 0) {
			sp.y = 0;
		} else if(sp.y + h > _panel.bottom) {
			sp.y = _panel.bottom - h;
		}
		return sp;
	}
	/**
	 * Only 13- and 19-line boards at scale 1.0 are eligible for automatic zoom.
	 */
	public boolean canAutoResize() {
		return _scale == 1.0f && (_lines == LINESZ_13 || _lines == LINESZ_19);
	}
	public void setNeedsDisplay() {
		refresh();
		invalidate();
	}
	/**
	 * Draws from the bottom layer up, so the board and grid are overwritten by stones, then
	 * analysis squares, then the last-move tag, and the parent draws on top of everything.
	 */
	public void refresh() {
		Canvas c = this._offScreen;
		drawBoard(c);
		drawLines(c);
		drawAllStone(c);
		drawAnalysisResult(c);
		drawLastTag(c);
		if(this._parent != null) {
			this._parent.board_onDraw(c);
		}
	}
	/**
	 * Redraws only the empty board and grid, leaving stones out.
	 */
	public void refresh2() {
		Canvas c = this._offScreen;
		drawBoard(c);
		drawLines(c);
	}
	public void setPosition(int x, int y) {
		_offBitmapX = x;
		_offBitmapY = y;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// All drawing happens off-screen; this only blits the prepared bitmap at the view origin.
		canvas.drawBitmap(_offBitmap, 0, 0, null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// At scale 1.0 the view is a screen-width square; when zoomed it is exactly the panel
		// size, so a scrolling parent can move across it.
		int w,h;
		if (_scale == 1.0f) {
			w = _screen_w;
			h = _screen_w;
		} else {
			w = _cell * _lines;
			h = _cell * _lines;
		}
        setMeasuredDimension(w,h);
	};

	void drawBoard(Canvas c) {
		_paint.setAntiAlias(true);
		_paint.setStyle(Paint.Style.STROKE);

		// Tiles the texture with one extra tile per axis so the panel is fully covered; tiles
		// crossing the panel's right or bottom edge have their destination cut at the edge.
		int bw = _bmpBoard.getWidth();
		int bh = _bmpBoard.getHeight();
		int pw = getBoardWidth();
		int ph = getBoardHeight();
		int x_c = pw/bw + 1;
		int y_c = ph/bh + 1;
		Rect src = new Rect(0,0,bw,bh);
		Rect dst = new Rect(0,0,0,0);
		for(int t=0; t<y_c; t++) {
			dst.top = _panel.top + t*bh;
			dst.bottom = dst.top + bh;
			if(dst.bottom > _panel.bottom) dst.bottom = _panel.bottom;
			for(int k=0; k<x_c; k++) {
				dst.left = _panel.left + k*bw;
				dst.right = dst.left + bw;
				if (dst.right > _panel.right)
					dst.right = _panel.right;
				c.drawBitmap(_bmpBoard, src, dst, null);
			}
		}
	}
	/**
	 * Each row of _starPoints is padded to MAX_DOTS entries, and max_dots limits how many are read. A
	 * 5-line board shows only its centre point.
	 */
	void drawLines(Canvas c) {
		// Relies on _paint still being in STROKE style from drawBoard for the lines and border
		// rectangle; the dots below switch it to FILL.
		_paint.setAntiAlias(false);
		_paint.setColor(Color.BLACK);
		int i;
		int nIdx = 0;
		int max_dots = 0;
		for(i=0; i<_lines; i++) {
			c.drawLine(_board_x, _board_y + _cell * i, _board_x+(_cell*(_lines-1)), _board_y + _cell*i, _paint);
			c.drawLine(_board_x + _cell * i, _board_y, _board_x + _cell * i, _board_y+(_cell*(_lines-1)), _paint);
		}
		c.drawRect(_board_x, _board_y, _board_x+_board_w, _board_y+_board_h, _paint);
		int n;
		switch(_lines) {
		case LINESZ_5:
			nIdx = 4;
			max_dots = 1;
			break;
		case LINESZ_7:
			nIdx = 3;
			max_dots = 5;
			break;
		case LINESZ_9:
			nIdx = 2;
			max_dots = 5;
			break;
		case LINESZ_13:
			nIdx = 1;
			max_dots = 5;
			break;
		case LINESZ_19:
			nIdx = 0;
			max_dots = 9;
			break;
		}
		_paint.setAntiAlias(true);
		_paint.setStyle(Paint.Style.FILL);
		RectF oval = new RectF();
		// Each star point is a filled circle of radius _dotsz, which is 2 pixels at scale 1.0 and
		// 3 when zoomed.
		for(n=0; n<max_dots; n++) {
			float ix = _board_x + (_cell * (_starPoints[nIdx][n][0] - 1));
			float iy = _board_y + (_cell * (_starPoints[nIdx][n][1] - 1));
			oval.left   = ix - _dotsz + 0.5f;
			oval.top    = iy - _dotsz + 0.5f;
			oval.right  = oval.left + (_dotsz * 2);
			oval.bottom = oval.top + (_dotsz * 2);
			c.drawArc(oval, 0, 360, true, _paint);
		}
	}
	void drawAllStone(Canvas c) {
		_paint.setAntiAlias(true);
		// The board array is indexed [y][x] with 1-based indices, matching the grid coordinates
		// used everywhere else.
		int bb[][] = _bdproc.getBoard();
		Point pos = new Point();
		for(int y=1; y<=_lines; y++) {
			pos.y = y;
			for(int x=1; x<=_lines; x++) {
				int stone = bb[y][x];
				pos.x = x;
				if(stone == S_Empty || stone == S_Check) {
					// 빈 점과 check에서는 바둑판 무늬만
				} else {
					drawStone(c, pos, stone);
					if(_bdproc.GetNumTag()) {
						int markv = _bdproc.getMarkV(x, y);
						// Move numbers are drawn only when number tags are enabled and the mark
						// value is between 1 and 360.
						if(markv > 0 && markv < 361) {
							drawNumber(c, pos, stone, markv);
						}
					}
				}
			}
		}
	}

	/**
	 * Draws every mark value from 1 to 360 in black text (the S_White colour) without drawing
	 * stones beneath it.
	 */
	void drawNumberedStones(Canvas c) {
		int mb[][] = _bdproc.getMarkB();
		Point p = new Point();
		int bsize = _lines;
		for(int i=1; i<=bsize; i++) {
			p.y = i;
			for(int j=1; j<=bsize; j++) {
				p.x = j;
				int markv = mb[i][j];
				if(markv > 0 && markv < 361) {
					drawNumber(c, p, S_White, markv);
				}
			}
		}
	}
	/**
	 * Mark value 650 is drawn as a black-filled square and 651 as a white-filled square, each at
	 * the largest marking size.
	 */
	public void drawMarkedSasuks(Canvas c) {
		int mb[][] = _bdproc.getMarkB();
		Point p = new Point();
		int bsize = _lines;
		for(int i=1; i<=bsize; i++) {
			p.y = i;
			for(int j=1; j<=bsize; j++) {
				p.x = j;
				int markv = mb[i][j];
				if(markv == 650) {
					drawMarking(c, p, S_White, 3);
				} else if(markv == 651) {
					drawMarking(c, p, S_Black, 3);
				}
			}
		}
	}
	/**
	 * Same mapping as drawMarkedSasuks, but reads the getMarkT grid.
	 */
	public void drawAllTerrian(Canvas c) {
		int mb[][] = _bdproc.getMarkT();
		Point p = new Point();
		int bsize = _lines;
		for(int i=1; i<=bsize; i++) {
			p.y = i;
			for(int j=1; j<=bsize; j++) {
				p.x = j;
				int markv = mb[i][j];
				if(markv == 650) {
					drawMarking(c, p, S_White, 3);
				} else if(markv == 651) {
					drawMarking(c, p, S_Black, 3);
				}
			}
		}
	}
	/**
	 * Only S_Black and S_White have images, so callers pass only those values.
	 */
	void drawStone(Canvas c, Point p, int stone) {
		Bitmap img = null;
		if(stone == S_Black)
			img = _bstone;
		else if(stone == S_White)
			img = _wstone;
		// The bitmap is drawn at its own size from the cell's top-left corner; loadStoneImages
		// chose it by the current _cell.
		Point rp = cvtIdxToPix(p);
		RectF dst = new RectF();
		dst.left = rp.x - (_cell/2);
		dst.top = rp.y - (_cell/2);
		dst.right = dst.left + _cell;
		dst.bottom = dst.top + _cell;
		// stone
		c.drawBitmap(img, dst.left, dst.top, null);
	}
	/**
	 * Does nothing while _reservedStone holds the (-1,-1) marker; not called from refresh, so the
	 * parent must call it in its overlay.
	 */
	public void drawReservedStone(Canvas c) {
		if(_reservedStone.x != -1 && _reservedStone.y != -1) {
			Point rp = cvtIdxToPix(_reservedStone);
			RectF dst = new RectF();
			dst.left = rp.x - (_cell/2);
			dst.top = rp.y - (_cell/2);
			dst.right = dst.left + _cell;
			dst.bottom = dst.top + _cell;
			// stone
			c.drawBitmap(_tstone, dst.left, dst.top, null);
		}
	}
	/**
	 * Covers one point with a square cut from the texture's top-left corner, hiding grid lines
	 * under a character or symbol; with _cell 36 the patch is 38 pixels square.
	 */
	void drawEmptyStone(Canvas c, Point rp) {
		float off = (_cell / 2) + 1.0f;
		Rect src = new Rect(0,0,(int)off*2,(int)off*2);	
		RectF dst = new RectF(rp.x - off, 
			rp.y - off, 
			rp.x - off + off*2, 
			rp.y - off + off*2);
		c.drawBitmap(_bmpBoard, src, dst, null);
	}
	/**
	 * Skipped while number tags are on, because the move numbers already identify the last stone;
	 * a px of 0 means the last move was a pass.
	 */
	void drawLastTag(Canvas c) {
		if(!_bdproc.GetNumTag()) {
			CBoardProc.TMoveRec mr = _bdproc.getLastStone();
			if(mr != null && mr.px != 0) {
				int stone = mr.Stone;
				if(stone != S_Empty && stone != S_Check) {
					Path path = new Path();
					Point p = new Point(mr.px, mr.py);
					Point rp = cvtIdxToPix(p);
					int delt = _cell/4;
					path.setFillType(Path.FillType.EVEN_ODD);
					path.moveTo(rp.x, rp.y-delt);
					path.lineTo(rp.x-delt, rp.y+(delt/2));
					path.lineTo(rp.x+delt, rp.y+(delt/2));
					path.lineTo(rp.x, rp.y-delt);					
					path.close();
					// The triangle is built in board pixel coordinates, while the drawable's
					// bounds are set to one cell at the canvas origin.
					ShapeDrawable sd = new ShapeDrawable(new PathShape(path, _cell, _cell));
					sd.setIntrinsicWidth(_cell);
					sd.setIntrinsicHeight(_cell);
					if(stone == S_Black) {
						sd.getPaint().setColor(Color.YELLOW);
					} else if(stone == S_White) {
						sd.getPaint().setColor(Color.BLUE);
					}
					sd.setBounds(0,0,_cell,_cell);
					sd.draw(c);
				}
			}
		}
	}
	/**
	 * Text is half a cell high, white on black stones and black on white ones; empty and check
	 * points draw nothing.
	 */
	void drawNumber(Canvas c, Point p, int stone, int num) {
		if(stone != S_Empty && stone != S_Check) {
			Point rp = cvtIdxToPix(p);
			int off = _cell / 2;
			String text = num + "";
			if(stone == S_Black) {
				_paint_text.setColor(Color.WHITE);
			} else if(stone == S_White) {
				_paint_text.setColor(Color.BLACK);
			}
			// kk picks the horizontal shift by digit count: 7 gives 0 (one digit), 42 gives 4 (two
			// digits), 123 gives 12 (three digits), so wider numbers move further left to stay
			// centred.
			int kk = num / 10;
			float offset_x;
			float offset_y;
			if(kk == 0) {
				offset_x = off / 3.5f;
				offset_y = off / 3.5f;
			} else if(kk < 10) {
				offset_x = off / 1.8f;
				offset_y = off / 3.5f;
			} else {
				offset_x = off / 1.2f;
				offset_y = off / 3.5f;
			}
			_paint_text.setTextSize(off);
			c.drawText(text, rp.x - offset_x, rp.y + offset_y, _paint_text);
		}
	}
	/**
	 * Any stone value other than black or white first blanks the point with the texture, then
	 * draws black text.
	 */
	public void drawChar(Canvas c, Point p, int stone, char ch) {
		Point rp = cvtIdxToPix(p);
		int off = _cell / 2;
		switch(stone) {
		case S_Black:
			_paint_text.setColor(Color.WHITE);
			break;
		case S_White:
			_paint_text.setColor(Color.BLACK);
			break;
		default:
			drawEmptyStone(c, rp);
			_paint_text.setColor(Color.BLACK);
			break;
		}
		String text = ch + "";
		float offset_x = off / 3.0f;
		float offset_y = offset_x;
		c.drawText(text, rp.x - offset_x, rp.y + offset_y, _paint_text);
	}
	
	/**
	 * Empty points are blanked first so the symbol is not crossed by grid lines; the colour
	 * contrasts with the stone beneath.
	 */
	public void drawSymbol(Canvas c, Point p, int stone, int symbol) {
		_paint.setAntiAlias(false);
		_paint.setStrokeWidth(1.0f);
		Point rp = cvtIdxToPix(p);
		switch(stone) {
		case S_Empty:
			drawEmptyStone(c, rp);
			_paint.setColor(Color.BLACK);
			break;
		case S_Black:
			_paint.setColor(Color.WHITE);
			break;
		case S_White:
			_paint.setColor(Color.BLACK);
			break;
		default:
			_paint.setColor(Color.BLACK);
			break;
		}
		
		// Three codes each select one of the triangle, cross, circle and square shapes; unknown
		// codes draw nothing beyond the optional blanking.
		switch (symbol) {
		// triangle
		case 5:
		case 6:
		case 690:
		{
			Path path = new Path();
			int delt = _cell/4;
			path.moveTo(rp.x, rp.y-delt);
			path.lineTo(rp.x-delt, rp.y+(delt/2));
			path.lineTo(rp.x+delt, rp.y+(delt/2));
			path.lineTo(rp.x, rp.y-delt);					
			path.close();
			ShapeDrawable sd = new ShapeDrawable(new PathShape(path, _cell, _cell));
			sd.setIntrinsicWidth(_cell);
			sd.setIntrinsicHeight(_cell);
			switch(stone) {
			case S_Black:
				sd.getPaint().setColor(Color.WHITE);
				break;
			case S_White:
				sd.getPaint().setColor(Color.BLACK);
				break;
			default:
				break;
			}
			sd.setBounds(0,0,_cell,_cell);
			sd.draw(c);
		}
			break;
		// cross
		case 7:
		case 8:
		case 691:
		{
			float delt = (float)_cell / 3.0f / 2.0f;
			float l = rp.x - delt;
			float t = rp.y - delt;
			float w = delt * 2;
			float h = delt * 2;
			float sx, sy, ex, ey;
			sx = l;
			sy = t;
			ex = sx + w;
			ey = sy + h;
			c.drawLine(sx, sy, ex, ey, _paint);
			sx = l;
			sy = t + h;
			ex = sx + w;
			ey = t;
			c.drawLine(sx, sy, ex, ey, _paint);
		}
			break;
		// circle
		case 9:
		case 10:
		case 692:
		{
			float delt = (float)_cell / 3.0f / 2.0f;
			float l = rp.x - delt;
			float t = rp.y - delt;
			float w = delt * 2;
			float h = delt * 2;
			RectF oval = new RectF(l, t, l + w, t + h);
			c.drawArc(oval, 0, 360, true, _paint);
		}
			break;
		// square
		case 11:
		case 12:
		case 693:
		{
			float delt = (float)_cell / 3.0f / 2.0f;
			float l = rp.x - delt;
			float t = rp.y - delt;
			float w = delt * 2;
			float h = delt * 2;
			RectF r = new RectF(l, t, l + w, t + h);
			c.drawRect(r, _paint);
		}
			break;
		}
	}
	/**
	 * Draws a filled square outlined in grey; size 1 to 3 picks its half-width, and any other
	 * size, an empty point or a check point draws nothing.
	 */
	void drawMarking(Canvas c, Point p, int stone, int size) {
		if(stone != S_Empty && stone != S_Check && size >= 1 && size <= 3) {
			Point rp = cvtIdxToPix(p);
			// With _cell 36, delt starts at 12 and becomes 3, 4 or 6 for sizes 1, 2 and 3, so the
			// square is 6, 8 or 12 pixels wide.
			float delt = (float)_cell / 3.0f;
			switch(size) {
			case 1:
				delt = delt / 4.0f;
				break;
			case 2:
				delt = delt / 3.0f;
				break;
			case 3:
				delt = delt / 2.0f;
				break;
			}
			float l = rp.x - delt + 0.5f;
			float t = rp.y - delt;
			float w = delt * 2;
			float h = delt * 2;
			_paint.setStyle(Paint.Style.FILL_AND_STROKE);
			_paint.setStrokeWidth(1);
			if(stone == S_Black)
				_paint.setColor(Color.WHITE);
			else if(stone == S_White)
				_paint.setColor(Color.BLACK);
			// Only this FILL style applies to the filled square; the method leaves _paint in
			// STROKE style afterwards.
			_paint.setStyle(Paint.Style.FILL);
			c.drawRect(l, t,
					l+w, t+h, _paint);
			_paint.setStyle(Paint.Style.STROKE);
			_paint.setColor(Color.rgb(128,128,128));
			c.drawRect(l, t,
					l+w, t+h, _paint);
		}
	}
	/**
	 * Implements two-tap confirmation: true means place the stone now (setting off, or the same
	 * point tapped again, which also clears the reservation), and false means the point is invalid
	 * or was just reserved.
	 */
	public boolean putReserveStone(Point ipos) {
		boolean ret = true;
		if(!CSetting.isRsvStone()) {
			ret = true;
		} else if(!_bdproc.IsValidXY(ipos.x,ipos.y)) {
			ret = false;
		} else if(_reservedStone.x == ipos.x && _reservedStone.y == ipos.y) {
			_reservedStone.x = -1;
			_reservedStone.y = -1;
			ret = true;
		} else {
			_reservedStone.x = ipos.x;
			_reservedStone.y = ipos.y;
			ret = false;
		}
		return(ret);
	}

	/**
	 * Redraws only when a reservation was actually present.
	 */
	public void clearReserveStone() {
		if(_reservedStone.x >= 0 || _reservedStone.y >= 0) {
			_reservedStone.x = -1;
			_reservedStone.y = -1;
			setNeedsDisplay();
		}
	}
	public void setStone(int x, int y, int stone) {
		_bdproc.PutStone(x, y, stone);
	}
	/**
	 * Index (0,0) is accepted without playing anything; otherwise the move is played only if
	 * CanPutXY allows it, and false is returned when it is refused.
	 */
	public boolean putStone(Point ipos) {
		boolean ret = true;
		if(ipos.x != 0 || ipos.y != 0) {
			if(_bdproc.CanPutXY(ipos.x, ipos.y)) {
				_bdproc.BoardProcess(false, ipos.x, ipos.y, true);
			} else
				ret = false;
		}
		return ret;
	}
	/**
	 * Plays without the CanPutXY check.
	 */
	public void putStone(int x, int y) {
		_bdproc.BoardProcess(false, x, y, true);
	}
	/**
	 * Starts move numbering from sequence sn; setAnalysisMode uses it so that analysis moves are
	 * numbered from the current position.
	 */
	public void setNumBase(int sv, int sn, boolean tag) {
		CBoardProc.TNumInfo ni = new CBoardProc.TNumInfo();
		ni.NumSV = sv;
		ni.MinSN = sn;
		ni.NumTag = tag;
		_bdproc.SetNumBase(ni);
	}
	public void setNumberTag(boolean t) {
		_bdproc.SetNumTag(t);
	}
	public boolean isNumberTag() {
		return(_bdproc.GetNumTag());
	}
	public int getCurTurn() {
		return(_bdproc.NowStone());
	}
	/**
	 * Reads the game board even while analysis mode is active.
	 */
	public int getCurTurn2() {
		return(_boardPrc.NowStone());
	}
	public int getSeqNo() {
		return _bdproc.NowSeqNo();
	}
	public int getMaxSeqNo() {
		return _bdproc.NowMaxSN();
	}
	/**
	 * The double-underscore variants of goBackward and goForeward step the model without
	 * redrawing, for batching several steps before one refresh.
	 */
	public void goBackward() {
		_bdproc.Retract();
		setNeedsDisplay();
	}
	public void goBackward__() {
		_bdproc.Retract();
	}
	public void goForeward() {
		_bdproc.Progress();
		setNeedsDisplay();
	}
	public void goForeward__() {
		_bdproc.Progress();
	}
	/**
	 * The sequence number ranges from 0 at the start to NowMaxSN, so forward is possible only
	 * below the maximum and backward only above 0.
	 */
	public boolean canForeward() {
		int now = _bdproc.NowSeqNo();
		int max = _bdproc.NowMaxSN();
		return(now < max);
	}
	public boolean canBackward() {
		int now = _bdproc.NowSeqNo();
		return(now > 0);
	}
	public void passMove() {
		_bdproc.PassMove();
	}
	public Point getSasukCount() {
		Point ps = new Point();
		_bdproc.GetSasukCount(ps);
		return(ps);
	}
	/**
	 * Same result as getEvalResult but also redraws the board afterwards.
	 */
	public Point gaega() {
		Point pd = new Point();
		_bdproc.GetEvalResult(pd);
		setNeedsDisplay();
		return(pd);
	}
	public Point getEvalResult() {
		Point pc = new Point();
		_bdproc.GetEvalResult(pc);
		return(pc);
	}
	public CBoardProc.TMoveRec getLastStone() {
		return(_bdproc.getLastStone());
	}
	public boolean isLastStone(Point p) {
		CBoardProc.TMoveRec mr = _bdproc.getLastStone();
		return(mr != null && p.x == mr.px && p.y == mr.py);
	}
	public boolean isEmpty(Point p) {
		return _bdproc.IsEmpty(p.x, p.y);
	}
	public int getStoneXY(Point p) {
		return _bdproc.GetStone(p.x, p.y);
	}
	public void setMaxSeqN(int n) {
		_bdproc.SetMaxSN(n);
	}
	/**
	 * Goes through putStone, so an illegal move is silently dropped on the active model.
	 */
	public void onGameMove(int x, int y) {
		if(x==0) {
			_bdproc.PassMove();
		} else {
			Point pos = new Point(x,y);
			putStone(pos);
		}
	}
	/**
	 * Always plays on the game board without a legality check, even during analysis.
	 */
	public void onGameMove2(int x, int y) {
		if(x==0) {
			_boardPrc.PassMove();
		} else {
			Point pos = new Point(x,y);
			_boardPrc.BoardProcess(false, pos.x, pos.y, true);
		}
	}
	public boolean assignSasuk(int x, int y, Point d) {
		return(_bdproc.SetDeadStone(x, y, false, d));
	}
	public void copy(CBoardProc target) {
		_bdproc.copyTo(target);
	}
	/**
	 * True only while the analysis copy is the active model.
	 */
	public boolean isAnalysisMode() {
		return(_bdproc == _boardAnalysis);
	}
	public String handiString(int handi) {
		return(_bdproc.HandiString(handi));
	}
	/**
	 * Exports moves 1 through NowMaxSN+1 of the active model.
	 */
	public String makeSGF() {
		int start = 1;
		int end = (_bdproc.NowMaxSN()+1);
		return(_bdproc.SGFStr(start,end));
	}
	/**
	 * Entering copies the current game into the analysis model before switching to it, so analysis
	 * starts from the live position and never changes the game board; leaving just points back at
	 * the game model.
	 */
	public void setAnalysisMode(boolean change) {
		if (change) {
			_parent.setBoardBackground(CBoard.COLOR_TRY);
			_bdproc.copyTo(_boardAnalysis);
			_bdproc = _boardAnalysis;
			setNumBase(0, _bdproc.NowSeqNo(), true);
		} else {
			_parent.setBoardBackground(Color.GRAY);
			_bdproc = _boardPrc;
		}
		// Rebuilds the off-screen bitmap so its background colour matches the new mode.
		onResize(_scale);
	}
	public void showAnalysisResult(boolean show) {
		_showAnalysisResult = show;
	}
	/**
	 * Positive values 1 to 3 use S_White, which drawMarking fills black; negative values use
	 * S_Black with the magnitude as size; other values draw nothing.
	 */
	void drawAnalysisResult(Canvas c) {
		if(_showAnalysisResult) {
			for(int i=1; i<=_lines; i++) {
				for(int j=1; j<=_lines; j++) {
					int val = _rid.val[i][j];
					if(val > 0 && val < 4) {
						drawMarking(c, new Point(j,i), S_White, val);
					} else if(val > -4 && val < 0) {
						drawMarking(c, new Point(j,i), S_Black, val*-1);
					}
				}
			}
		}
	}
	int _analysis_count = 0;
	/**
	 * This reads and evaluates the board's own _lines by _lines grid. It rewrites the static _rid
	 * in place, which drawAnalysisResult then shows. Positive values count for black and negative
	 * for white.
	 */
	public String doAnalysis() {
		// The bi/wi counters feed the territory figure and bp/wp the thickness figure in the
		// returned text.
		String gresult;
		int bi=0,wi=0,bp=0,wp=0,ba=0,wa=0;
		CNowState.BB_Type iBoard = new CNowState.BB_Type();
		int Board[][] = _bdproc.getBoard();
		int i,j;
		// Builds CNowState's character grid: 'B' and 'W' for stones and '-' for every other point,
		// with the same 1-based indices.
		for(i=1; i<=_lines; i++) {
			for(j=1; j<=_lines; j++) {
				if(Board[i][j] == S_Black) {
					iBoard.val[i][j] = 'B';
				} else if(Board[i][j] == S_White) {
					iBoard.val[i][j] = 'W';
				} else {
					iBoard.val[i][j] = '-';
				}	
			}
		}
		// Defaults to black when the model reports a turn other than black or white.
		char ts = 'B';
		int turn = _bdproc.NowStone();
		if(turn == S_Black) {
			ts = 'B';
		} else if(turn == S_White) {
			ts = 'W';
		}
		// Size must be set and the evaluator initialised before the state is loaded; the result is
		// then written into _rid.
		CNowState ns = new CNowState();
		ns.Set_Now_Size((byte)_lines);
		ns.Eval_Init();
		ns.Set_Now_State(iBoard, ts, (byte)0);
		ns.GetAnalysisResult(_rid);
		int EvalBoard[][] = new int[20][20];
		// A positive value on a black stone or a negative value on a white stone is dropped, so
		// stones do not count for their own colour. EvalBoard is sized 20 so indices 1 through 19
		// fit.
		for(i=1; i<=_lines; i++) {
			for(j=1; j<=_lines; j++) {
				if(Board[i][j] == S_Black && _rid.val[i][j] > 0) _rid.val[i][j] = 0;
				else if(Board[i][j] == S_White && _rid.val[i][j] < 0) _rid.val[i][j] = 0;
				EvalBoard[i][j] = _rid.val[i][j];
			}
		}
		// A stone whose value is strongly in the opponent's favour (beyond -2 or 2) becomes -5 or
		// 5; a black stone at -3, for example, becomes -5 and adds 2 to wi.
		for(i=1; i<=_lines; i++) {
			for(j=1; j<=_lines; j++) {
				if(Board[i][j] == S_Black && EvalBoard[i][j] < -2) EvalBoard[i][j] = -5;
				else if(Board[i][j] == S_White && EvalBoard[i][j] > 2) EvalBoard[i][j] = 5;
				int value = EvalBoard[i][j];
				value = Math.abs(value);
				// Magnitudes tally as follows: 2 adds thickness, 3 adds territory, 4 adds both, 5
				// adds two territory.
				if(value > 0) {
					if(EvalBoard[i][j] > 0) {
						switch(value) {
						case 1:
							ba++;
							break;
						case 2:
							bp++;
							break;
						case 3:
							bi++;
							break;
						case 4:
							bi++;
							bp++;
							break;
						case 5:
							bi+=2;
							break;
						}
					} else {
						switch(value) {
						case 1:
							wa++;
							break;
						case 2:
							wp++;
							break;
						case 3:
							wi++;
							break;
						case 4:
							wi++;
							wp++;
							break;
						case 5:
							wi+=2;
							break;
						}
					}
				}
			}
		}
	// end analysis and set the result
		setNeedsDisplay();
		// The x and y of GetSasukCount are added to black's and white's territory respectively.
		Point _c = new Point();
		_bdproc.GetSasukCount(_c);
		bi += _c.x;
		wi += _c.y;
		String black = CUtils.localString(R.string.MSG_BLACK, "흑");
		String white = CUtils.localString(R.string.MSG_WHITE, "백");
		String terri = CUtils.localString(R.string.MSG_TERRITORIES, "확정가");
		String thick = CUtils.localString(R.string.MSG_THICKNESS, "두터움");
		
		// Counts are shown with at least two digits, so 7 appears as 07.
		gresult =  "[" + black + "] " + terri + ":" + String.format("%02d", bi) + "  " + thick + ":" + String.format("%02d", bp) + "\n";
		gresult += "[" + white + "] " + terri + ":" + String.format("%02d", wi) + "  " + thick + ":" + String.format("%02d", wp);
		// Counts completed analyses for getAnalysisCount.
		_analysis_count++;
		return(gresult);
	}
	public int getAnalysisCount() {
		return(_analysis_count);
	}
}
