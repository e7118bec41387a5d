/*
 * Counts down both players' clocks once a second for a board screen, with main time followed by
 * byo-yomi periods of _TickT seconds. start runs a one-second tick and, in normal mode, a
 * thirty-second timer that sends the local player's remaining time to the server; start2 runs the
 * tick alone. Each tick updates the side to move and reports text and countdowns to the owning
 * CBoardActivity, calling time_onTimeover when the local player runs out. Turn 1 uses the B fields
 * and any other turn the W fields.
 */
package jp.or.torviren.ugen_tab.base;

import jp.or.torviren.ugen_tab.network.CNetwork;
import jp.or.torviren.ugen_tab.network.Protocol;

public class CBTimer {
	
	CBoardActivity _parent = null;

	/**
	 * 1 for start, 2 for start2; it stays 0 until one of them runs, so resume then takes start2.
	 */
	int  _type;	/* 1, normal mode, nomal -- byo-yomi (30sec)*/ 
	boolean _is_timer1;
	boolean _is_timer2;
	CTTimer _timer1 = null;
	CTTimer _timer2 = null;
	
	public int _BTime;	/*時間*/
	public int _WTime;
	public int _BTick;
	public int _WTick;
	public int _BaseT;
	public int _TickC;
	public int _TickT;
	int _myturn, _turn;
	
	/**
	 * 0 while main time runs, 1 once the side is in byo-yomi.
	 */
	public int _BTicO;/*ON 1, OFF,.0 */
	public int _WTicO;
	
	public CBTimer(CBoardActivity  p){
		_parent = p;
		_myturn = 0;
		_turn = 1;
		_BaseT = 0;
		_TickC = 0;
		_TickT = 0;
		_BTicO = 0;
		_WTicO = 0;
		_is_timer1 = false;
		_is_timer2 = false;
	}
	
	public void setValue(int myturn, int baset, int tickc, int tickt){
		_myturn = myturn;
		_turn = 1;
		_BaseT = baset;
		_TickC = tickc;
		_TickT = tickt;
	}
	
	/*start for normal mode*/
	public void start(){
		// A running timer is never restarted, so a second start cannot create duplicate timers.
		if (_is_timer1 == true || _is_timer2 == true)
			return ;
		_type = 1;
		// A side with no main time left goes straight into byo-yomi with a full period.
		if (_BTicO == 0 && _BTime == 0){
			_BTicO = 1;
			_BTime = _TickT;
		}
		if (_WTicO == 0 && _WTime == 0){
			_WTicO = 1;
			_WTime = _TickT;
		}
		_is_timer1 = true;
		_is_timer2 = true;
		open();
	}
	/*start for BOARD_MODE_FREE_TIMER */
	public void start2(){
		if (_is_timer1 == true)
			return ;
		_type = 2;
		if (_BTicO == 0 && _BTime == 0){
			_BTicO = 1;
			_BTime = _TickT;
		}
		if (_WTicO == 0 && _WTime == 0){
			_WTicO = 1;
			_WTime = _TickT;
		}
		_is_timer1 = true;
		open();
	}
	
	void open(){
		_timer1 = new CTTimer();
		_timer1.start(1000, new Runnable(){
			@Override
			public void run() {
				CBTimer.this.onTimer1();		
			}	
		});
		
		if (_type == 1){
			_timer2 = new CTTimer();
			_timer2.start(30000, new Runnable(){
				@Override
				public void run() {
					CBTimer.this.onTimer2();		
				}
			});
		}
	}
	
	public void  pause(){
		stop();
	}
	
	public void  resume(){
		if (_type == 1)
			start();
		else
			start2();
	}

	public void  stop(){
		if (_timer1!=null){
			_timer1.stop();
			_timer1 = null;
		}
		// Timer2 exists only in normal mode, so only that mode stops it.
		if (_type == 1 && _timer2!=null){
			_timer2.stop();
			_timer2 = null;
		}
		
		_is_timer1 = false;
		_is_timer2 = false;
	}

	public void setTurn(int t){
		_turn = t;
	}
	
	public void setTimeInfo(int turn, int time, int tick, int tico  ){
		if (turn == 1){
			_BTime = time;
			_BTick = tick;
			_BTicO = tico;
			// When black's time comes from the server, white's period is refilled if white is in
			// byo-yomi; the else branch does the same for black.
			if (_WTicO > 0)
				_WTime = _TickT;
		}
		else{
			_WTime = time;
			_WTick = tick;
			_WTicO = tico;
			if (_BTicO > 0)
				_BTime = _TickT;
		}
		update(turn);
	}
	
	public void onTimer1(){
		
		if (_is_timer1){
				if (_turn == 1){
					if (_BTicO == 1){
						// With more than one period left, reaching zero spends a period: _TickT
						// 30, _BTick 3, _BTime 0 gives _BTick 2 and _BTime 30.
						if (_BTick >  1){
							if (_BTime > 0){
								_BTime--;
							}
							else{
								_BTick--;
								if (_BTick > 0)
									_BTime = _TickT;
							}
						}
						else{
							if (_BTime > 0){
								_BTime--;
							}
							else{
								// The last period ran out; only the local player's timeout is
								// reported, and the return skips the display update.
								if (_myturn == 1){
									_parent.time_onTimeover();
									return;
								}
							}
						}
					}
					else{
						if (_BTime > 0){
							_BTime--;	
						}
						else{
							// Main time used up: byo-yomi starts with a full period.
							_BTicO = 1;		/*Byo-Yomi시작 */
							_BTime = _TickT;
						}
					}
				}
				else{
					if (_WTicO == 1){
						if (_WTick >  1){
							if (_WTime > 0){
								_WTime--;
							}
							else{
								_WTick--;
								if (_WTick > 0)
									_WTime = _TickT;
							}
						}
						else{
							if (_WTime > 0){
								_WTime--;
							}
							else{
								if (_myturn == 2){
									_parent.time_onTimeover();
									return;
								}
							}
						}
					}
					else{
						if (_WTime > 0){
							_WTime--;	
						}
						else{
							_WTicO = 1;		
							_WTime = _TickT;
						}
					}
				}
				update2(_turn);
		}
	}
	
	public void onTimer2(){
		/* Timer2는 대국자만 처리한다. */
		if (_is_timer2 && _myturn == _turn){
			Protocol.TTimeInfo ti = new Protocol.TTimeInfo();
			if (_turn == 1){
				// The remaining seconds are narrowed to a 16-bit char and the period values to
				// bytes for the packet.
				ti.RTime = (char) _BTime;
				ti.TickC = (byte) _BTick;
				ti.TickO = (byte) _BTicO;
			}
			else{
				ti.RTime = (char) _WTime;
				ti.TickC = (byte) _WTick;
				ti.TickO = (byte) _WTicO;
			}
			
			Protocol.TTimePacket tp = new Protocol.TTimePacket();
			tp.PktKind = 50020;
			tp.PktSize  = 16;
			tp.IUID  = 0;
			tp.Game = 0;
			tp.Turn = (char) _turn;
			tp.Time.RTime = ti.RTime;
			tp.Time.TickC = ti.TickC;
			tp.Time.TickO = ti.TickO;
			
			// The packet is serialized to PktSize bytes, and that many are sent.
			byte[] b = tp.setpack(tp.PktSize);
			CNetwork.getInstance().send(b, tp.PktSize);
		}
	}
	
	public void update(int t){
		String time;
		String tstr;
		if (t == 1){
			time = time2str(_BTime);
			tstr = "("+_TickT+"/"+_BTick+")";
		}
		else{
			time = time2str(_WTime);
			tstr = "("+_TickT+"/"+_WTick+")";
		}
		_parent.time_onUpdate(t, time, tstr);
	}
	
	public boolean isCountDown(int t){
		boolean res = false;
		if (t == 1){
			if (_BTicO == 1){
				// Only in byo-yomi with 1 to 9 seconds left; update2 then reports 10 minus the
				// time, so 3 seconds gives 7.
				if (_BTime > 0 && _BTime < 10)
					res = true;
			}
		}
		else{
			if (_WTicO == 1){
				if (_WTime > 0 && _WTime < 10)
					res = true;
			}
		}
		return res;
	}
	
	void update2(int t){
		String time;
		String tstr;
		if (t == 1){
			time = time2str(_BTime);
			tstr = "("+_TickT+"/"+_BTick+")";
			if (isCountDown(t))
				_parent.time_onCountdown(t, 10-_BTime);
		}
		else{
			time = time2str(_WTime);
			tstr = "("+_TickT+"/"+_WTick+")";
			if (isCountDown(t))
				_parent.time_onCountdown(t, 10-_WTime);
		}
		_parent.time_onUpdate(t, time, tstr);
	}
	
	String time2str(int t){
		// For 3725 seconds: h 1, m 2, s 5, giving "1:02:05".
		int h = t / 3600;
		int m = (t - h * 3600) / 60;
		int s = t - h*3600 - m*60;
		String str = h+":";
		if (m < 10) str += "0";
		str += m + ":";
		if (s < 10) str += "0";
		str += s;
		
		return str;
	}
	
	public void getTime(int turn, Protocol.TTimeInfo  t){
		if (turn == 1){
			t.RTime = (char) _BTime;
			t.TickC = (byte) _BTick;
			t.TickO = (byte) _BTicO;
		}
		else if (turn == 2){
			t.RTime = (char) _WTime;
			t.TickC = (byte) _WTick;
			t.TickO = (byte) _WTicO;
		}
	}

	public boolean isRunning(){
		return _is_timer1;
	}
}
