/*
 * Keeps the state of a Go board and its move record: placing stones with capture, suicide and
 * single-stone ko checks, setting up handicap stones, stepping back and forth through the record,
 * marking dead groups and counting the score. Points are stored as [y][x] in 20×20 arrays, with
 * valid coordinates 1..board size, and a recorded pass has coordinate 0. A new move goes through
 * BoardProcess (or Progress when replaying): CanPut tests it on the live board and fills _NowDied,
 * DiedStone removes the captured stones and logs them in _DiedBuf, AddPutSeq appends the move to
 * _PutSeq, and TurnStone swaps the side to move. Retract reverses these steps using the _DiedBuf
 * entries tagged with the previous sequence number. The flood fills share the scratch stacks
 * _Stack, _cDied and _Evaled, so each fill must finish before another starts.
 */
package jp.or.torviren.ugen_tab.base;

import android.graphics.Point;

import jp.or.torviren.ugen_tab.R;

public class CBoardProc {
	
	
	/**
	 * Holds board size, handicap, capture counts, the capture log, the move record and two 20×20
	 * boards, sized like CBoardProc's own fields.
	 */
	public static class TGoBasic {
		byte    BSize;
		int     Handi;
		boolean H3Down;    //3子以上の置石の方向
		int     BCS, WCS;    //黒石 碁石の数
		//下記 棋譜
		TDiedBuf    DiedBuf = new TDiedBuf();
		int         Now;
		int         SeqNo;
		TMoveRec[]  PutSeq  = new TMoveRec[MaxMS];
		int[][]     Board, MarkB;
		
		
		TGoBasic(){
			Board  = new int[20][20];
			MarkB  = new int[20][20];
			for( int c = 0; c < MaxMS; c++ )  {
				PutSeq[c] = new TMoveRec();
			}
		}
	};
	
	
	/**
	 * One record entry: Stone is the colour that moved, px/py the point played (0 for a pass, -1
	 * in slots cleared by ResetBoard), and dx/dy the single stone the move captured when exactly
	 * one was taken, otherwise 0; Repeated reads these for the ko test.
	 */
	public static class TMoveRec {
		public int Stone;    //打った石
		public int px;    //打った石の座標
		public int py;
		public int dx;    //取った石の座標
		public int dy;
	};
	
	
	/**
	 * A point plus a number; in _DiedBuf, S is the sequence number the capture is filed under.
	 */
	public static class TBaseRec {
		int X;    //座標
		int Y;
		int S;    //手数
	};
	
	
	/**
	 * Log of captured stones in capture order; Top is the index of the newest entry, slot 0 stays
	 * unused, and Retract pops entries while their S matches.
	 */
	public static class TDiedBuf {
		TBaseRec[]  Info    = new TBaseRec[MaxMS];
		int         Top     = 0;
		
		TDiedBuf() {
			for( int c = 0; c < MaxMS; c++ ) {
				Info[c] = new TBaseRec();
			}
		}
	}

	
	/**
	 * Fixed-size stack of points where _SN is both the count and the index of the top element, so
	 * slot 0 is never filled. PushXY ignores a push once _SN reaches MaxMS - 1.
	 */
	class TStack {
		TBaseRec[] _Data = new TBaseRec[MaxMS];
		int _SN = 0;
		
		public TStack(){
			for( int c = 0; c < MaxMS; c++ ) {
				_Data[c] = new TBaseRec();
			}
		}
		
		void Initialize() {
			_SN = 0;
		}
		int Top() {
			return _SN;
		}
		/**
		 * -1 signals an empty stack; CanPut reads this only after a capture of exactly one stone.
		 */
		int TopX() {
			return (_SN > 0) ? _Data[_SN].X : -1;
		}
		int TopY() {
			return (_SN > 0) ? _Data[_SN].Y : -1;
		}
		int SeqNo() {
			return (_SN > 0) ? _Data[_SN].S : -1;
		}
		
		void Clear() {
			 _SN = 0;
		}
		
		void PopXY( Point p ) {
			if( _SN > 0 )  {
				p.x = _Data[_SN].X;
				p.y = _Data[_SN].Y;
				_SN--;
			}
		}
		
		void PushXY( int x, int y ) {
			if( _SN < MaxMS - 1 )  {
				_SN++;
				_Data[_SN].X = x;
				_Data[_SN].Y = y;
			}
		}
		
		void PushXYS( int x, int y, int s ) {
			_SN++;
			_Data[_SN].X = x;
			_Data[_SN].Y = y;
			_Data[_SN].S = s ;
		}
		
		void PopXYS( TBaseRec pop ) {
			if( _SN > 0 ) {
				pop.X = _Data[_SN].X;
				pop.Y = _Data[_SN].Y;
				pop.S = _Data[_SN].S;
				_SN--;
			}
		}
	};
	
	
	/**
	 * Numbering base for SetNumBase: with it, the move at index m shows m - MinSN + NumSV, and
	 * NumTag turns numbering on.
	 */
	public static class TNumInfo {
		int     NumSV;    //Show 開始番号
		int     MinSN;    //Base 棋譜番号
		boolean NumTag;
	};
	

	public static class TMoveInfo {
		int Seq;
		int Now;
		int X;
		int Y;
		int BCS, WCS;//捕獲ストーン数
	};
	
	
	public static class TMove {
		byte X;
		byte Y;
	};
	
	
	/**
	 * Compact copy of the record's coordinates; entries 1..MaxS are filled and entry 0 is left
	 * untouched.
	 */
	public static class TMoveSeq {
		TMove[] Move;
		int     MaxS;
		
		TMoveSeq(){
			Move = new TMove[MaxMS];
			MaxS = 0;
			for( int c = 0; c < MaxMS; c++ ) {
				Move[c] = new TMove();
			}
		}
	};
	
	
	public static class TGPBoard {
		byte M;
		byte S;
	}
	
	
	/**
	 * Point states. S_Check appears only in scratch copies of the board, as the visited marker in
	 * flood fills.
	 */
	public static final int S_Empty  = 0;
	public static final int S_Black  = 1;
	public static final int S_White  = 2;
	public static final int S_Check  = 3;
	public static final int M_Base   = 0;
	public static final int M_Number = 1;
	public static final int M_Free   = 2;
	/**
	 * In M_Back mode BoardProcess records moves even when they are illegal, and SetNow and
	 * SetSeqNo take effect.
	 */
	public static final int M_Back   = 3;
	/**
	 * Mark value for the newest stone when numbering is off; it sits above MaxMS.
	 */
	public static final int mvCurrent= 501;
	/**
	 * Capacity of the record, the capture log and each stack; index 0 is unused in each, so usable
	 * indices run 1..MaxMS-1.
	 */
	public static final int MaxMS    = 500;
	
	/**
	 * Scratch stacks reused by the flood fills; their contents only have meaning during one call.
	 */
	private TStack _cDied, _Stack, _Evaled;
	
	/**
	 * _NowX/_NowY hold the point being tested or played, _DieX/_DieY the single stone it captured,
	 * _Now the side to move and _Next the other side; _BCS and _WCS count the stones captured by
	 * black and by white. _MarkB holds display marks per point: move numbers, mvCurrent, or
	 * 650/651 for white/black stones marked dead.
	 */
	public int          _NowX, _NowY, _DieX, _DieY, _MarkV, _Now, _Next,
						_BCS, _WCS;    //黒石 碁石の数
	public int			_BBCS, _BWCS; // 捕獲した石の数
	public int          _Handi, _NumSV;
	public boolean      _OnPlay, _NumTag, _H3Down;
	//棋譜
	public int[][]      _MarkB, _Board;
	public TDiedBuf     _DiedBuf   = new TDiedBuf();
	/**
	 * Stones the move under test would capture; KillPut fills it and DiedStone empties it.
	 */
	public TStack       _NowDied;
	/**
	 * _nPreD is the capture count of the last played move, _SeqNo the index of the last move, and
	 * _MinSN with _NumSV form the numbering base.
	 */
	public int              _nPreD, _SeqNo, _MinSN, _Mode;
	/**
	 * _PutSeq[1.._SeqNo] is the played record; entries up to _MaxSN are forward moves kept for
	 * Progress.
	 */
	public TMoveRec[]       _PutSeq, _MaxPut    = new TMoveRec[MaxMS];
	/**
	 * Territory marks written by GetEvalResult: 650 for black's points, 651 for white's.
	 */
	public int[][]          _MarkT;
	public int              _BSize, _MaxSN;
	
	CBoardProc() {
		_MarkB   = new int[20][20];
		_NowDied = new TStack();
		_PutSeq  = new TMoveRec[MaxMS];
		_Board   = new int[20][20];
		_MarkT   = new int[20][20];
		_cDied   = new TStack();
		_Stack   = new TStack();
		_Evaled  = new TStack();
		for( int c = 0; c < MaxMS; c++ ) {
			_MaxPut[c] = new TMoveRec();
			_PutSeq[c] = new TMoveRec();
		}
	}
	
	
	/**
	 * Unlike ResetBoard, this leaves the board, capture counts, capture log and record as they
	 * are, and takes the last-move point from _PutSeq[0]; handicap stones are added to whatever
	 * the board holds.
	 */
	public void Init( int bsize, int handi ) {
		_Mode     = M_Base;
		_NumSV    = 0;
		_MinSN    = 0;
		_NumTag   = false;
		_Now      = S_Black;
		_BSize    = bsize;
		_SeqNo    = 0;
		_Handi    = handi;
		_H3Down   = false;
		_NowX     = _PutSeq[_SeqNo].px;
		_NowY     = _PutSeq[_SeqNo].py;
		_Next     = InvertStone( _Now );
		_MaxSN    = _SeqNo;
		SetHandi( _Handi, false );
	}
	
	
	/**
	 * Record slots get -1 as their point and both _Board and _MarkT are emptied; _MarkB is not
	 * touched here (clearMarkB does that).
	 */
	public void ResetBoard( int size_, int handi ) {
		_Mode     = M_Base;
		_NumSV    = 0;
		_MinSN    = 0;
		_NumTag   = false;
		_Now      = S_Black;
		_BSize    = size_;
		_SeqNo    = 0;
		_Handi    = handi;
		_H3Down   = false;
		_BCS      = 0;
		_WCS      = 0;
		_DiedBuf.Top = 0;
		for( int c = 0; c < MaxMS; c++ )  {
			_PutSeq[c].px = -1;
			_PutSeq[c].py = -1;
		}
		for( int r = 0; r < 20; r++ ) {
			for( int c = 0; c < 20; c++ )  {
				_Board[r][c] = S_Empty;
				_MarkT[r][c] = S_Empty;
			}
		}
		_NowX = -1;
		_NowY = -1;
		_Next = InvertStone( _Now );
		_MaxSN = _SeqNo;
		for( int c = 0; c < MaxMS; c++ )  {
			_MaxPut[c].Stone = S_Empty;
			_MaxPut[c].px = 0;
			_MaxPut[c].py = 0;
			_MaxPut[c].dx = 0;
			_MaxPut[c].dy = 0;
		}
		_NowDied.Clear();
		SetHandi( _Handi, false );
	}
	
	
	/**
	 * Any value other than S_Black, including S_Empty, maps to S_Black.
	 */
	public int InvertStone( int stone )
	{
		return  stone == S_Black ? S_White : S_Black;
	}
	
	
	/**
	 * Coordinates are 1-based, so 0 (a pass) and -1 both fail.
	 */
	public boolean IsValidXY( int x, int y ) {
		return  (x > 0) && (x <= _BSize) && (y > 0) && (y <= _BSize);
	}
	
	
	public boolean IsEmpty( int x, int y ) {
		return IsValidXY(x, y) && _Board[y][x] == S_Empty;
	}
	
	
	public int NowHandi() {
		return _Handi;
	}

	
	public int NowStone() {
		return _Now;
	}
	
	
	public boolean IsNow( int Stone ) {
		return _Now == Stone;
	}
	
	
	public boolean isHandi0() {
		return _Handi == 0;
	}
	
	
	/**
	 * Copies moves 1.._SeqNo; MMoveSeq does the same for a count the caller gives, such as _MaxSN
	 * to include forward moves.
	 */
	public void MoveSeq( TMoveSeq ms ) {
		ms.MaxS = _SeqNo;
		for( int c = 1; c <= _SeqNo; c++ ) {
			ms.Move[c].X = (byte)_PutSeq[c].px;
			ms.Move[c].Y = (byte)_PutSeq[c].py;
		}
	}
	
	
	public void MMoveSeq( int MaxSN, TMoveSeq ms ) {
		ms.MaxS = MaxSN;
		for( int c = 1; c <= MaxSN; c++ )  {
			ms.Move[c].X = (byte)_PutSeq[c].px;
			ms.Move[c].Y = (byte)_PutSeq[c].py;
		}
	}
	
	
	public int NowSeqNo() {
		return _SeqNo;
	}
	
	
	public int NowMaxSN ()    {
		return _MaxSN;
	}
	
	
	public void SetMaxSN( int nMxSN ) {
		_MaxSN = nMxSN;
	}
	
	
	public void SetNext() {
		if( _Now == S_Black )  _Next = S_White;
		else                   _Next = S_Black;
	}
	
	
	/**
	 * A swap keeps the pair right only if _Next already holds the other colour, which SetNext and
	 * InvertStone set up.
	 */
	public void TurnStone() {
		int     temp;
		temp  = _Now;
		_Now  = _Next;
		_Next = temp;
	}

        
	/**
	 * After a played move, TurnStone has made _Next the colour that played it, so S reports the
	 * colour of the last move.
	 */
	public void GetPXPY( TBaseRec br ) {
		br.X = _PutSeq[_SeqNo].px;
		br.Y = _PutSeq[_SeqNo].py;
		br.S = _Next;
	}
	
	
	public boolean EqualPoint( int Seq, int x, int y ) {
		return  Seq <= _SeqNo && _PutSeq[Seq].px == x && _PutSeq[Seq].py == y;
	}
	
	
	public void SetMarkXY( int x, int y, int markv ) {
		_MarkB[y][x] = markv;
	}
	
	
	public void RemoveMark( int x, int y ) {
		_MarkB[y][x] = S_Empty;
	}
	
	
	public void PutStone( int x, int y, int Stone ) {
		_Board[y][x] = Stone;
	}
	
	
	/**
	 * Uses whatever _MarkV that MarkValue, ResetSeqMark or SetDeadStone last left, so that value
	 * must be set first.
	 */
	public void PutnMark( int x, int y, int stone ) {
		_Board[y][x] = stone;
		SetMarkXY( x, y, _MarkV );
	}
	
	
	public void RemoveXY( int x, int y ) {
		_MarkB[y][x] = S_Empty;
		_Board[y][x] = S_Empty;
	}
	
	
	/**
	 * Computes _MarkV, the mark for the coming stone. With numbering on, the move about to become
	 * _SeqNo+1 shows _SeqNo - _MinSN + _NumSV + 1; for example, with _MinSN 1 and _NumSV 1,
	 * playing from _SeqNo 5 gives 6. With numbering off, a positive mark on the previous stone is
	 * cleared so that only the new stone carries mvCurrent. In M_Back mode _MarkV is left
	 * unchanged.
	 */
	public void MarkValue() {
		if( _Mode != M_Back && _NumTag )
			_MarkV = _SeqNo - _MinSN + _NumSV + 1;
		else if( _Mode != M_Back )    {
			TMoveRec mr = _PutSeq[_SeqNo];
			if( mr.px > 0 && _MarkB[mr.py][mr.px] > 0 )      {
				if( _NumTag )
					_MarkB[mr.py][mr.px] = _SeqNo - _MinSN + _NumSV;
				else
					_MarkB[mr.py][mr.px] = S_Empty;
			}
			_MarkV = mvCurrent;
		}
	}
	
	
	/**
	 * Searches the record backward from _SeqNo down to _MinSN+1 for the latest move at (x, y) and
	 * sets _MarkV to its displayed number, or to S_Empty if there is none; Retract uses this so a
	 * restored stone shows its number again.
	 */
	public void ResetSeqMark( int x, int y ) {
		int  k = _SeqNo;
		_MarkV = S_Empty;
		while( k > _MinSN && _MarkV == S_Empty ) {         
			if( (_PutSeq[k].px == x) && (_PutSeq[k].py == y) )
				_MarkV = k - _MinSN + _NumSV;
			k--;
		}
	}
	
	
	/**
	 * Handicap 0 and 1 each get their own resource string, 2..9 put the number before a suffix,
	 * and any other value gets the fixed prefix "13".
	 */
	public String HandiString( int handi ) {
		String _out;

		if( handi == 0 )
			_out = CUtils.localString( R.string.RUL_HANDI_0, "호선" );
		else if( handi == 1 )
			_out = CUtils.localString( R.string.RUL_HANDI_1, "정선" );
		else if( (handi >= 1) && (handi <= 9) )
			_out = "" + handi + CUtils.localString( R.string.INF_HADNI_2, "점 접바둑" );
		else
			_out = "13" + CUtils.localString( R.string.INF_HADNI_2, "점 접바둑" );
		return _out;
	}
	
	
	/**
	 * Places black handicap stones only when h is 2 to 19 and the board has 9, 13 or 19 lines;
	 * otherwise the board and the turn stay unchanged. Each placing branch calls TurnStone once so
	 * that white moves first, which needs _Now to still be black, as Init and ResetBoard leave it.
	 * Stones are added without clearing the board.
	 */
	public void SetHandi( int h, boolean d ) {
		_Handi  = h;
		_H3Down = d;
		if( (_Handi > 1) && (_Handi < 20) )  {
			if( _BSize == 19 )   {
				_MarkV = S_Empty;
				if( _Handi >= 2 ) {    //2子
					TurnStone();
				}
				if( _Handi >= 2 ) {
					PutStone( 16, 4, S_Black );
					PutStone( 4, 16, S_Black );
				}
				// _H3Down picks which diagonal corner the third stone takes and the fourth stone
				// takes the other, so four or more stones look the same either way.
				if( _Handi >= 3 ) {    //3子
					if( _H3Down )
						PutStone( 16, 16, S_Black );
					else
						PutStone( 4, 4, S_Black );
					if( _Handi >= 4 ) {
						if( _H3Down )
							PutStone( 4, 4, S_Black );
						else
							PutStone( 16, 16, S_Black );
					}
					// The centre point is used only for odd counts: 6 uses the two side points,
					// and 7 adds the centre to them.
					if( (_Handi == 5) || (_Handi == 7) || (_Handi == 9) ) {
						PutStone( 10, 10, S_Black );
					}                
					if( _Handi >= 6 ) {
						PutStone( 4, 10, S_Black );
						PutStone( 16, 10, S_Black );
					}
					if( _Handi >= 8 ) {    //8子
						PutStone( 10, 4, S_Black );
						PutStone( 10, 16, S_Black );
					}
					// Only 19 lines go past 9 stones, adding four inner points for handicap 10 and
					// above.
					if( _Handi >= 10 ) {
						PutStone( 7, 7, S_Black );
						PutStone( 7, 13, S_Black );
						PutStone( 13, 7, S_Black );
						PutStone( 13, 13, S_Black );
					}
				}
			}
			else if( _BSize == 13 ) {
				_MarkV = S_Empty;
				if( _Handi >= 2 )
					TurnStone();
				if( _Handi >= 2 ) {
					PutStone( 10, 4, S_Black );
					PutStone( 4, 10, S_Black );
				}
				if( _Handi >= 3 ) {     //3子
					if( _H3Down )
						PutStone( 10, 10, S_Black );
					else
						PutStone( 4, 4, S_Black );
				}
				if( _Handi >= 4 ) {
					if( _H3Down )
						PutStone( 4, 4, S_Black );
					else
						PutStone( 10, 10, S_Black );
				}
				if( (_Handi == 5) || (_Handi == 7) || (_Handi == 9) ) {    //5子、7子
					PutStone( 7, 7, S_Black );
				}
				if( _Handi >= 6 ) {     //6子
					PutStone( 4, 7, S_Black );
					PutStone( 10, 7, S_Black );
				}
				if( _Handi >= 8 ) {     //8子
					PutStone( 7, 4, S_Black );
					PutStone( 7, 10, S_Black );
				}
			}
			else if( _BSize == 9 ) {
				_MarkV = S_Empty;
				if( _Handi >= 2 )
					TurnStone();
				if( _Handi >= 2 ) {
					PutStone( 7, 3, S_Black );
					PutStone( 3, 7, S_Black );
				}
				if( _Handi >= 3 ) {     //3子
					if( _H3Down )
						PutStone( 7, 7, S_Black );
					else
						PutStone( 3, 3, S_Black );
				}
				if( _Handi >= 4 ) {
					if( _H3Down )
						PutStone( 3, 3, S_Black );
					else
						PutStone( 7, 7, S_Black );
				}
				if( (_Handi == 5) || (_Handi == 7) || (_Handi== 9) ) {
					PutStone( 5, 5, S_Black );
				}
				if( _Handi >= 6 ) {     //6子
					PutStone( 3, 5, S_Black );
					PutStone( 7, 5, S_Black );
				}
				if( _Handi >= 8 ) {     //8子
					PutStone( 5, 3, S_Black );
					PutStone( 5, 7, S_Black );
				}
			}
		}
	}
	
	
	public void SetMode( int v )    {
		_Mode = v;
	}
	
	
	/**
	 * Honoured only in M_Back mode; in any other mode the call does nothing.
	 */
	public void SetNow( int Value ) {
		if( _Mode == M_Back ) {
			_Now = Value;
			SetNext();
		}
	}
	
	
	public void SetSeqNo( int Value ) {
		if( _Mode == M_Back )
			_SeqNo = Value;
	}
	
	
	/**
	 * Advances _SeqNo before writing, so the record is 1-based; the byte casts leave coordinates
	 * 0..19 and -1 unchanged.
	 */
	public void AddPutSeq() { 
		_SeqNo++;      
		_PutSeq[_SeqNo].px = (byte)_NowX;
		_PutSeq[_SeqNo].py = (byte)_NowY;
		_PutSeq[_SeqNo].dx = (byte)_DieX;
		_PutSeq[_SeqNo].dy = (byte)_DieY;
		_PutSeq[_SeqNo].Stone = _Now;
	}
	
	
	public void SetOnPlay() {
		_nPreD  = 0;
		_OnPlay = false;
	}   
	
	
	/**
	 * Credits the captures to the side to move, so it must run before TurnStone. Each stone is
	 * logged with _SeqNo as it stands: captures by move 8, played from _SeqNo 7, get S = 7, which
	 * Retract matches after stepping back from 8.
	 */
	public void DiedStone()    {     
		Point pp = new Point();
		if( _NowDied.Top() > 0 ) {
			if( _Now == S_Black )
				_BCS += _NowDied.Top();
			else
				_WCS += _NowDied.Top();
			while( _NowDied.Top() > 0 ) {
				_NowDied.PopXY( pp );
				_DiedBuf.Top++;
				_DiedBuf.Info[_DiedBuf.Top].X = pp.x;
				_DiedBuf.Info[_DiedBuf.Top].Y = pp.y;
				_DiedBuf.Info[_DiedBuf.Top].S = _SeqNo;
				RemoveXY( pp.x, pp.y );
			}
		}
	}
	
	
	/**
	 * Single-stone ko test: true when the previous move was played on the stone now about to be
	 * captured and itself captured the point now being played. Example: move 20 at (5,4) took one
	 * stone at (5,5), so a reply at (5,5) that takes only (5,4) is refused; taking two or more
	 * stones skips this test in CanPut.
	 */
	public boolean Repeated ()    {
		return _PutSeq[_SeqNo].px == _DieX && _PutSeq[_SeqNo].py == _DieY && _PutSeq[_SeqNo].dx == _NowX && _PutSeq[_SeqNo].dy == _NowY;
	}

	
	/**
	 * Flood fills the mover's group from the new stone on a copy of the board; reaching any empty
	 * point means a liberty and ends with false. The new stone must already be on _Board, as
	 * CanPut does first.
	 */
	public boolean Suicide() {
		Point pp = new Point();
		int[][] CheckB = new int[20][20];
		boolean bResult = true;
		for( int r = 0; r < 20; r++ ) {
			for( int c = 0; c < 20;c++ ) {
				CheckB[r][c] = _Board[r][c];
			}
		}

		_Stack.Clear();
		_Stack.PushXY( _NowX, _NowY );
		while( bResult && _Stack.Top() > 0 ) {
			_Stack.PopXY( pp );
			int x = pp.x;
			int y = pp.y;
			if( CheckB[y][x] == S_Empty ) {
				bResult = false;
			}
			else if( CheckB[y][x] == _Now ) {
				CheckB[y][x] = S_Check;
				if( y - 1 > 0 ) _Stack.PushXY( x, y - 1 );
				if( x - 1 > 0 ) _Stack.PushXY( x - 1, y );
				if( y + 1 <= _BSize ) _Stack.PushXY( x, y + 1 );
				if( x + 1 <= _BSize ) _Stack.PushXY( x + 1, y );
			}
		}
		return bResult;
	}


	/**
	 * For each of the four neighbours that holds an opponent stone, flood fills that group on a
	 * board copy; a group that reaches no empty point is pushed onto _NowDied. Captured groups
	 * stay S_Check in the copy, so a group met again from a second neighbour is not added twice.
	 * The result counts on the caller having cleared _NowDied.
	 */
	public boolean KillPut() {
		int[][] CheckB = new int[20][20];
		for( int r = 0; r < 20; r++ ) {
			for( int c = 0; c < 20; c++ ) {
				CheckB[r][c] = _Board[r][c];
			}
		}
		Point pp = new Point();
		int x = 0;
		int y = 0;
		boolean bNoEsc;
		for( int k = 1; k <= 4; k++ ) {
			if( k == 1 ) { x = _NowX - 1; y = _NowY; }
			else if( k == 2 ) { x = _NowX + 1; y = _NowY; }
			else if( k == 3 ) { x = _NowX; y = _NowY - 1; }
			else if( k == 4 ) { x = _NowX; y = _NowY + 1; }
			if( IsValidXY( x, y ) && CheckB[y][x] == _Next )  {
				bNoEsc = true;
				_cDied.Clear();
				_Stack.Clear();
				_Stack.PushXY( x, y );
				while( bNoEsc && _Stack.Top() > 0 ) {
					_Stack.PopXY( pp );
					x = pp.x; y = pp.y;
					if( CheckB[y][x] == S_Empty ) {
						bNoEsc = false;
					}
					else if( CheckB[y][x] == _Next ) {
						_cDied.PushXY( x, y );
						CheckB[y][x] = S_Check;
						if( y - 1 > 0 ) _Stack.PushXY( x, y - 1 );
						if( x - 1 > 0 ) _Stack.PushXY( x - 1, y );
						if( y + 1 <= _BSize ) _Stack.PushXY( x, y + 1 );
						if( x + 1 <= _BSize ) _Stack.PushXY( x + 1, y );
					}
				}
				while( _cDied.Top() > 0 ) {
					_cDied.PopXY( pp );
					x = pp.x;
					y = pp.y;
					if( bNoEsc ) _NowDied.PushXY( x, y );
					else CheckB[y][x] = S_Empty;
				}
			}
		}
		return ( _NowDied.Top() != 0 );
	}
	

	/**
	 * Tries the move on the live board and takes the stone off again before returning, leaving
	 * _NowDied filled for the caller. A capture makes the move legal unless it is the ko case; a
	 * move with no capture is legal only if its group keeps a liberty. Occupied or off-board
	 * points return false at once.
	 */
	public boolean CanPut() {
		boolean bResult = false;
		if( IsEmpty( _NowX, _NowY ) ) {
			bResult = true;
			_Board[_NowY][_NowX] = _Now;
			if( KillPut() ) {
				if( _NowDied.Top() == 1 ) {
					_DieX = _NowDied.TopX();
					_DieY = _NowDied.TopY();

					if( Repeated() )
					     bResult = false;
					else
					     bResult = true;
				}
			}
			else {
				if( Suicide() )
					bResult = false;
				else
					bResult = true;
			}
			_Board[_NowY][_NowX] = S_Empty;
		}
		return bResult;
	}
	
	
	/**
	 * Leaves _NowX/_NowY set to the tested point, unlike CanPutXY, and clears _NowDied both before
	 * and after the test.
	 */
	public boolean ValidPut( int x, int y ) {
		boolean res;
		        
		_NowDied.Clear();
		_NowX = x;
		_NowY = y;
		res = CanPut();
		_NowDied.Clear();
		return res;
	}
	
	
	/**
	 * Toggles dead marks on the group at (X, Y): marked stones are unmarked, otherwise a black
	 * group gets 651 and a white group 650. The fill spreads through same-coloured stones and
	 * empty points alike, so stones of that colour joined only through empty space are marked
	 * together. pt receives the marked stone with the smallest x + y. With Clear set, an unmarking
	 * call also removes the stones and adds each one to the opposite side's capture count. Returns
	 * true only when at least one stone got a dead mark.
	 */
	public boolean SetDeadStone( int X, int Y, boolean Clear, Point pt ) {
		Point pp = new Point();
		if( IsValidXY( X, Y ) && ( _Board[Y][X] == S_Black || _Board[Y][X] == S_White ) ) {
			boolean z = false;
			if( _MarkB[Y][X] == 650 || _MarkB[Y][X] == 651) _MarkV = S_Empty;
			else if( _Board[Y][X] == S_Black ) _MarkV = 651;
			else _MarkV = 650;

			int[][] CheckB = new int[20][20];
			int Ts = _Board[Y][X];
			for( int r = 0; r < 20; r++ ) {
				for( int c = 0; c< 20; c++ ) {
					CheckB[r][c] = _Board[r][c];
				}
			}

			_cDied.Initialize();
			_Stack.Initialize();
			int x = X, y = Y;
			if( CheckB[y][x] == Ts || CheckB[y][x] == S_Empty ) {
				_Stack.PushXY( x, y );
				if( CheckB[y][x] == Ts ) _cDied.PushXY( x, y );
			}
			// A point is marked S_Check as soon as it is looked at, so each point is pushed at
			// most once and the stack stays within its limit even on 19 lines.
			CheckB[y][x] = S_Check;
			while( _Stack.Top() > 0 ) {
				_Stack.PopXY( pp );
				x = pp.x;
				y = pp.y;
				if( y - 1 > 0 ) {
					if( CheckB[y-1][x] == Ts || CheckB[y-1][x] == S_Empty ) {
						_Stack.PushXY( x, y - 1 );
						if( CheckB[y-1][x] == Ts ) _cDied.PushXY( x, y - 1 );
					}
					CheckB[y-1][x] = S_Check;
				}
				if( x - 1 > 0 ) {
					if( CheckB[y][x-1] == Ts || CheckB[y][x-1] == S_Empty ) {
						_Stack.PushXY( x-1, y );
						if( CheckB[y][x-1] == Ts ) _cDied.PushXY( x-1, y );
					}
					CheckB[y][x-1] = S_Check;
				}
				if( y + 1 <= _BSize ) {
					if( CheckB[y+1][x] == Ts || CheckB[y+1][x] == S_Empty ) {
						_Stack.PushXY( x, y + 1 );
						if( CheckB[y+1][x] == Ts ) _cDied.PushXY( x, y + 1 );
					}
					CheckB[y+1][x] = S_Check;
				}
				if( x + 1 <= _BSize ) {
					if( CheckB[y][x+1] == Ts || CheckB[y][x+1] == S_Empty ) {
						_Stack.PushXY( x+1, y );
						if( CheckB[y][x+1] == Ts ) _cDied.PushXY( x+1, y );
					}
					CheckB[y][x+1] = S_Check;
				}
			}

			// Starts above any x + y on the board, which is at most 38.
			int value = 100;
			while( _cDied.Top() > 0 ) {
				if( _MarkV != S_Empty ) {
					z = true;
				}
				_cDied.PopXY( pp );
				x = pp.x;
				y = pp.y;
				_MarkB[y][x] = _MarkV;
				if( y + x < value ) {
					pt.y = y;
					pt.x = x;
					value = y + x;
				}
				if( Clear ) {
					if( _MarkV == S_Empty ) {
						if( _Board[y][x] == S_Black ) ++_WCS;
						else ++_BCS;
						_Board[y][x] = S_Empty;
					}
				}
			}
			return z;
		}
		else return false;
	}
	

	/**
	 * Scores the position: pi.x is black's captures plus black's area, and pi.y the same for
	 * white. In the fill, dead-marked stones count as empty, while live stones only record which
	 * colour borders the region. A region bordered by one colour gives that colour 1 per point
	 * plus 1 more per enemy stone inside and is marked in _MarkT; a region touching both colours
	 * or neither is not counted. Example: a black-bordered region of three empty points and one
	 * dead white stone adds 3 + 1 + 1 = 5 to black.
	 */
	public void GetEvalResult( Point pi ) {
		Point pp = new Point();
		int[][] CheckB = new int[20][20];
		int[][] StackB = new int[20][20];
		int     _BI    = 0;
		int     _WI    = 0;

		for( int r = 0; r < 20; r++ ) {
			for( int c = 0; c < 20; c++ ) {
				CheckB[r][c] = _Board[r][c];
			}
		}
		for( int r = 0; r < 20; r++ ) {
			for( int c = 0; c < 20; c++ ) {
				_MarkT[r][c] = S_Empty;
			}
		}
		// Flood-fill each empty or dead-marked region and credit it to the only colour bordering it
		for( int i = 1; i <= _BSize; i++ ) {
			for( int j = 1; j <= _BSize; j++ ) {
				if( CheckB[i][j] == S_Empty && ( _Board[i][j] == S_Empty || _MarkB[i][j] == 650 || _MarkB[i][j] == 651 ) ) {
					boolean BOn = false;
					boolean WOn = false;
					_Stack.Initialize();
					_Evaled.Initialize();
					// StackB holds only the points entered for this region; border stones are
					// never entered, so each region sees its own borders even when an earlier
					// region already checked them.
					for( int r0 = 0; r0 < 20; r0++ ) {
						for( int c0 = 0; c0 < 20; c0++ ) {
							StackB[r0][c0] = S_Empty;
						}
					}

					int x = j, y = i;
					if( StackB[y][x] == S_Empty ) {
						if( _Board[y][x] != S_Empty && _MarkB[y][x] != 650 && _MarkB[y][x] != 651 ) {
							if( _Board[y][x] == S_Black ) BOn = true;
							else if( _Board[y][x] == S_White ) WOn = true;
						}
						else {
							StackB[y][x] = S_Check;
							_Stack.PushXY( x, y );
							_Evaled.PushXY( x, y );
						}
						CheckB[y][x] = S_Check;
					}

					while( _Stack.Top() > 0 ) {
						_Stack.PopXY( pp );
						x = pp.x;
						y = pp.y;
						if( y - 1 > 0 ) {
							if( StackB[y-1][x] == S_Empty ) {
								if( _Board[y-1][x] != S_Empty && _MarkB[y-1][x] != 650 && _MarkB[y-1][x] != 651 ) {
									if( _Board[y-1][x] == S_Black ) BOn = true;
									else if( _Board[y-1][x] == S_White ) WOn = true;
								}
								else {
									StackB[y-1][x] = S_Check;
									_Stack.PushXY( x, y - 1 );
									_Evaled.PushXY( x, y - 1 );
								}
								CheckB[y-1][x] = S_Check;
							}
						}
						if( x - 1 > 0 ) {
							if( StackB[y][x-1] == S_Empty ) {
								if( _Board[y][x-1] != S_Empty && _MarkB[y][x-1] != 650 && _MarkB[y][x-1] != 651 ) {
									if( _Board[y][x-1] == S_Black ) BOn = true;
									else if( _Board[y][x-1] == S_White ) WOn = true;
								}
								else {
									StackB[y][x-1] = S_Check;
									_Stack.PushXY( x-1, y );
									_Evaled.PushXY( x-1, y );
								}
								CheckB[y][x-1] = S_Check;
							}
						}
						if( y + 1 <= _BSize ) {
							if( StackB[y+1][x] == S_Empty ) {
								if( _Board[y+1][x] != S_Empty && _MarkB[y+1][x] != 650 && _MarkB[y+1][x] != 651 ) {
									if( _Board[y+1][x] == S_Black ) BOn = true;
									else if( _Board[y+1][x] == S_White ) WOn = true;
								}
								else {
									StackB[y+1][x] = S_Check;
									_Stack.PushXY( x, y + 1 );
									_Evaled.PushXY( x, y + 1 );
								}
								CheckB[y+1][x] = S_Check;
							}
						}
						if( x + 1 <= _BSize ) {
							if( StackB[y][x+1] == S_Empty ) {
								if( _Board[y][x+1] != S_Empty && _MarkB[y][x+1] != 650 && _MarkB[y][x+1] != 651 ) {
									if( _Board[y][x+1] == S_Black ) BOn = true;
									else if( _Board[y][x+1] == S_White ) WOn = true;
								}
								else {
									StackB[y][x+1] = S_Check;
									_Stack.PushXY( x + 1, y );
									_Evaled.PushXY( x + 1, y );
								}
								CheckB[y][x+1] = S_Check;
							}
						}
					}

					if( WOn && BOn || !WOn && !BOn );
					else {
						while( _Evaled.Top() > 0 ) {
							_Evaled.PopXY( pp );
							x = pp.x;
							y = pp.y;
							if( BOn ) {
								_BI++;
								if( _Board[y][x] == S_White ) ++_BI;
								_MarkT[y][x] = 650;
							}
							else {
								_WI++;
								if( _Board[y][x] == S_Black ) ++_WI;
								_MarkT[y][x] = 651;
							}
						}
					}
				}
			}
		}

		pi.x = _BCS + _BI;
		pi.y = _WCS + _WI;
	}
	

	/**
	 * Restores _NowX/_NowY and zeroes _DieX/_DieY, but leaves _NowDied holding the stones the move
	 * would capture.
	 */
	public boolean CanPutXY( int x, int y) {
		int tx = _NowX, ty = _NowY;
		boolean res;

		_DieX = _DieY = 0;
		_NowX = x;
		_NowY = y;
		_NowDied.Clear();
		res = CanPut();
		_NowX = tx;
		_NowY = ty;
		return res;
	}
	
	
	/**
	 * True after two passes in a row, that is when the last two records have px of 0 or below; at
	 * least two moves are needed.
	 */
	public boolean GameEnd() {
		return (_SeqNo > 1) && (_PutSeq[_SeqNo].px <= 0) && (_PutSeq[_SeqNo-1].px <= 0);
	}
	
	
	/**
	 * Flow for a new move. CanPut must run first because it fills _NowDied with the captured
	 * stones. DiedStone must run before AddPutSeq so that captures are logged under the sequence
	 * number that Retract looks for. A move that is played sets _MaxSN to _SeqNo, which drops any
	 * stored forward moves; a refused one keeps them.
	 */
	public void BoardProcess( boolean play, int x, int y, boolean visible ) {
		_OnPlay = play;
		_DieX = _DieY = 0;
		_NowX = x;
		_NowY = y;
		_NowDied.Clear();
		if( CanPut() ) {
			_nPreD = _NowDied.Top();
			// Keeps the numbering base no later than the current position.
			if( _MinSN > _SeqNo )
				_MinSN = _SeqNo;
			MarkValue();
			// With visible false the stone is not put on _Board, yet captures are still removed
			// and the move is recorded.
			if( visible )
				PutnMark( x, y, _Now );
			DiedStone();
			AddPutSeq();
			TurnStone();
			_MaxSN = _SeqNo;
		}
		else {
			// In M_Back mode an illegal move on a valid point is still recorded and placed, with
			// no capture handling.
			if( (_Mode == M_Back) && IsValidXY( x, y ) ) {
				AddPutSeq();
				if( visible )
					PutStone( x, y, _Now );
				TurnStone();
				_MaxSN = _SeqNo;
			}
		}
		_NowDied.Clear();
	}
	
	
	/**
	 * Replays the stored move at _PutSeq[_SeqNo+1], which AddPutSeq then overwrites with the same
	 * point; returns false at the end of the stored line. _MaxSN is not lowered here, so the later
	 * forward moves stay available.
	 */
	public boolean Progress() {
		boolean result = false;
		if( _SeqNo < _MaxSN ) {
			result = true;
			if( _PutSeq[_SeqNo+1].px == 0 ) {
				PassMove();
			}
			else {
				_DieX = _DieY = 0;
				_NowX = _PutSeq[_SeqNo+1].px;
				_NowY = _PutSeq[_SeqNo+1].py;

				_NowDied.Clear();
				if( CanPut() ) {
					MarkValue();
					PutnMark( _NowX, _NowY, _Now );
					DiedStone();
					AddPutSeq();
					TurnStone();
				}
				else {
					// A move recorded in M_Back mode is replayed as it was recorded.
					AddPutSeq();
					PutStone( _NowX, _NowY, _Now );
					TurnStone();
				}
			}
		}
		return result;
	}
	

	/**
	 * Records a pass as point 0. _MaxSN is only ever raised here, so a pass replayed through
	 * Progress keeps the moves after it.
	 */
	public void PassMove() {
		_NowX = _NowY = _DieX = _DieY = 0;
		MarkValue();
		AddPutSeq();
		TurnStone();
		if( _MaxSN < _SeqNo )
			_MaxSN = _SeqNo;
	}
	
	
	/**
	 * Undoes move _SeqNo. Here _Now is the opponent of the player who made the move, which is the
	 * colour of the stones it captured, so they are put back as _Now and the count is taken from
	 * the mover: if _Now is black, the mover was white and _WCS drops. A pass only steps back and
	 * swaps the turn; afterwards the previous move's point gets mvCurrent when numbering is off.
	 */
	public void Retract() {
		int kn, kx, ky;

		if( _SeqNo > 0 && _PutSeq[_SeqNo].px >= 0 ) {
			_NowX = _PutSeq[_SeqNo].px;
			_NowY = _PutSeq[_SeqNo].py;
			_SeqNo--;
			if( _NowX > 0 ) {
				kn = 0;
				RemoveXY( _NowX, _NowY );
				while( (_DiedBuf.Top > 0) && (_DiedBuf.Info[_DiedBuf.Top].S == _SeqNo) ) {
					kn++;
					kx = _DiedBuf.Info[_DiedBuf.Top].X;
					ky = _DiedBuf.Info[_DiedBuf.Top].Y;
					_DiedBuf.Top--;
					// With numbering on, each restored stone gets back the number of the latest
					// earlier move at its point; otherwise it gets no mark.
					if( ( _Mode != M_Back ) && _NumTag )
						ResetSeqMark( kx, ky );
					else
						_MarkV = S_Empty;
					PutnMark( kx, ky, _Now );
				}      
				if( _Now == S_Black )
					_WCS -= kn;
				else
					_BCS -= kn;
			}
			TurnStone();
			_NowX = _PutSeq[_SeqNo].px;
			_NowY = _PutSeq[_SeqNo].py;
			if( (_Mode != M_Back) && !_NumTag && ( _NowX > 0 ) )
				SetMarkXY(_NowX, _NowY, mvCurrent);
		}
	}
	
	
	public void SetNumBase( TNumInfo nb ) {
		_NumSV  = nb.NumSV;
		_MinSN  = nb.MinSN;
		_NumTag = nb.NumTag;
	}


	public void SetNumTag( boolean t ) {
		_NumTag = t;
	}


	public boolean GetNumTag() {
		return _NumTag;
	}


	/**
	 * Fills mb with move numbers for the stones still on the board; when a point was played more
	 * than once, the later move wins because the loop runs upward. The base of _NumSV 1 and _MinSN
	 * 1 lets MarkValue continue the same numbers: from _SeqNo 12 the next stone shows 13.
	 */
	public void GetSeqMarkB( int[][] mb ) {
		int [][] _mb = new int[20][20];
		for( int r = 0; r < 20; r++ ) {
			for( int c = 0; c <20; c++ ) {
				_mb[r][c] = 0;
			}
		}
		for( int i = 1; i <= _SeqNo; i++ ) {
			int x = _PutSeq[i].px;
			int y = _PutSeq[i].py;
			if( x > 0 && _Board[y][x] != S_Empty ) {
				_mb[y][x] = i;
			}
		}
		for( int r = 0; r < 20; r++ ) {
			for( int c = 0; c < 20; c++ ) {
				mb[r][c] = _mb[r][c];
			}
		}
		_NumSV = 1;
		_MinSN = 1;
		_NumTag = true;
	}


	/**
	 * Like GetSeqMarkB, but the loop stops before move _SeqNo and move i shows i + Base - 1, so
	 * with Base 51 move 1 shows 51; the base set afterwards makes MarkValue continue on that
	 * scale.
	 */
	public void GetSeqMarkBBase( int Base, int[][] mb ) {
		int[][] _mb = new int[20][20];
		for( int r = 0; r < 20; r++ ) {
			for( int c = 0; c < 20; c++ ) {
				_mb[r][c] = 0;
			}
		}
		for( int i = 1; i < _SeqNo; i++ ) {
			int x = _PutSeq[i].px;
			int y = _PutSeq[i].py;
			if( x > 0 && _Board[y][x] != S_Empty ) {
				_mb[y][x] = i + Base - 1;
			}
		}
		for( int r = 0; r < 20; r++ ) {
			for( int c = 0; c < 20; c++ ) {
				mb[r][c] = _mb[r][c];
			}
		}
		_NumSV = Base;
		_MinSN = 1;
		_NumTag = true;
	}
	
	
	/**
	 * Index of the latest move played at (x, y) among moves 1.._SeqNo, or 0 when there is none.
	 */
	public int GetDStoneSeqNo( int x, int y ) {
		int nSqNo = _SeqNo;
		while( nSqNo > 0 ) {
			if( _PutSeq[nSqNo].px == x && _PutSeq[nSqNo].py == y ) {
				return nSqNo;
			}
			--nSqNo;
		}
		return 0;
	}
	
	
	/**
	 * Returns 0 for both empty and off-board points.
	 */
	public int GetStone( int x, int y ) {
		int r;
		if( !IsValidXY(x, y) || IsEmpty(x, y))
			r = 0;
		else
			r = _Board[y][x];
		return r;
	}
	
	
	/**
	 * seqno is not checked against _SeqNo, so indices beyond it return stored forward moves; 0 or
	 * below gives an all-zero record.
	 */
	public void GetFinalStoneInfo(TMoveRec rc, int seqno) {
		if( seqno > 0 ) {
			rc.Stone = _PutSeq[seqno].Stone;
			rc.px = _PutSeq[seqno].px;
			rc.py = _PutSeq[seqno].py;
			rc.dx = _PutSeq[seqno].dx;
			rc.dy = _PutSeq[seqno].dy;
		}
		else {
			rc.Stone = 0;
			rc.px = 0;
			rc.py = 0;
			rc.dx = 0;
			rc.dy = 0;
		}
	}
	
	
	public boolean CanForeward() {
		return _SeqNo < _MaxSN;
	}
	
	
	public boolean CanBackward() {
		return _SeqNo > 0;
	}
	
	
	public void GetSasukCount( Point sp ) {
		sp.x = _BCS;
		sp.y = _WCS;
	}
	
	
	/**
	 * Returns the live array, so a caller's writes change this instance.
	 */
	public TMoveRec[] getPutSeq() {
		return _PutSeq;
	}
	
	
	public int[][] getBoard() {
		return _Board;
	}
	
	
	public int getBSize() {
		return _BSize;
	}
	
	
	/**
	 * Returns the record entry itself, or null when no move has been played or the last stone
	 * carries a dead mark (650/651); for a pass the mark is read from _MarkB[0][0].
	 */
	public TMoveRec getLastStone() {
		TMoveRec rec;
		if( _SeqNo > 0 ) {
			rec = _PutSeq[_SeqNo];
			int val = _MarkB[rec.py][rec.px];
			if( val == 650 || val == 651 )
				rec = null;
		}
		else
			rec = null;
		return rec;
	}
	
	
	public int[][] getMarkB() {
		return _MarkB;
	}
	
	
	public int[][] getMarkT() {
		return _MarkT;
	}
	
	
	public void clearMarkB() {
		for( int r = 0; r < 20; r++ )
			for( int c = 0; c < 20; c++ )
				_MarkB[r][c] = 0;
	}
	
	
	public int getMarkV( int x, int y ) {
		return _MarkB[y][x];
	}
	
	
	/**
	 * Builds SGF move nodes for record indices si to ei - 1, or null if the range is empty.
	 * Colours come from index parity, not the Stone field: with handicap above 1 white moves
	 * first, so odd indices are W; otherwise odd indices are B. Coordinates map 1 to 'a', so
	 * (4,16) becomes [dp].
	 */
	public String SGFStr( int si, int ei ) {
		String _out = null;
		byte c;
		for( int i = si; i < ei; i++ ) {
			if( _Handi > 1 ) {
				if( i % 2 == 1 )
					c = 'W';
				else
					c = 'B';
			}
			else {
				if( i % 2 == 0 )
					c = 'W';
				else
					c = 'B';
			}
			if( _out == null )
				_out = String.format( ";%c[%c%c]", c, _PutSeq[i].px + 96, _PutSeq[i].py + 96 );
			else
				_out += String.format( ";%c[%c%c]", c, _PutSeq[i].px + 96, _PutSeq[i].py + 96 );
		}
		return _out;
	}
	
	
	/**
	 * Copies values into the target's existing arrays, which the target's constructor must already
	 * have made. _NowDied is not copied: both instances then share it, and the scratch stacks are
	 * left alone.
	 */
	public void copyTo( CBoardProc _new ) {
		_new._Mode   = _Mode;
		_new._Next   = _Next;
		_new._NowX   = _NowX;
		_new._NowY   = _NowY;
		_new._DieX   = _DieX;
		_new._DieY   = _DieY;
		_new._MarkV  = _MarkV;
		_new._Now    = _Now;
		_new._BCS    = _BCS;
		_new._WCS    = _WCS;
		_new._BBCS   = _BBCS;
		_new._BWCS   = _BWCS;
		_new._H3Down = _H3Down;
		_new._Handi  = _Handi;
		_new._NumSV  = _NumSV;
		_new._MaxSN  = _MaxSN;
		for( int i = 0; i  < MaxMS; i++ ) {
			_new._MaxPut[i].Stone = _MaxPut[i].Stone;
			_new._MaxPut[i].px    = _MaxPut[i].px;
			_new._MaxPut[i].py    = _MaxPut[i].py;
			_new._MaxPut[i].dx    = _MaxPut[i].dx;
			_new._MaxPut[i].dy    = _MaxPut[i].dy;
			_new._DiedBuf.Top     = _DiedBuf.Top;
			_new._DiedBuf.Info[i].X = _DiedBuf.Info[i].X;
			_new._DiedBuf.Info[i].Y = _DiedBuf.Info[i].Y;
			_new._DiedBuf.Info[i].S = _DiedBuf.Info[i].S;
		}
		for( int i = 0; i < 20; i++ ) {
			for( int j = 0; j  < 20; j++ ) {
				_new._MarkB[i][j] = _MarkB[i][j];
			}
		}
		_new._NowDied = _NowDied;
		_new._BSize   = _BSize;
		_new._OnPlay  = _OnPlay;
		_new._NumTag  = _NumTag;
		_new._MinSN   = _MinSN;
		_new._nPreD   = _nPreD;
		_new._SeqNo   = _SeqNo;
		for( int i = 0; i < MaxMS; i++ ) { 
			_new._PutSeq[i].Stone = _PutSeq[i].Stone;
			_new._PutSeq[i].px = _PutSeq[i].px;
			_new._PutSeq[i].py = _PutSeq[i].py;
			_new._PutSeq[i].dx = _PutSeq[i].dx;
			_new._PutSeq[i].dy = _PutSeq[i].dy;
		}
		for( int i = 0; i < 20; i++ ) {
			for( int j = 0; j< 20; j++ ) {
				_new._Board[i][j] = _Board[i][j];
				_new._MarkT[i][j] = _MarkT[i][j];
			}
		}
	}

	public int getMinSN() {
		return _MinSN;
	}
}
