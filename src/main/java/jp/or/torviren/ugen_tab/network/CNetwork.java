/*
 * Keeps one TCP connection to the game server, sends fixed-layout request packets and dispatches
 * the packets that come back. open() makes a TSock the current socket, adds it to a pool and
 * starts a ReceiveThread, which rebuilds packets from a 4-byte header holding kind and size. Each
 * complete packet goes to onParse on that thread, and its kind is then posted to a main-thread
 * Handler that calls the top activity's net_handleUI. onParse updates shared state in CMyInfo,
 * CUserMgr and this object's game fields, shows message boxes, starts activities, or forwards the
 * buffer to the top activity. Request methods fill a Protocol packet, pack it to its stated size
 * and send it through the current socket. onClose tears the socket down, stops CScheduler jobs and
 * tells the UI.
 */
package jp.or.torviren.ugen_tab.network;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Random;

import jp.or.torviren.ugen_tab.OroBaduk;
import jp.or.torviren.ugen_tab.R;
import jp.or.torviren.ugen_tab.base.CBaseActivity;
import jp.or.torviren.ugen_tab.base.CMyInfo;
import jp.or.torviren.ugen_tab.base.CScheduler;
import jp.or.torviren.ugen_tab.base.CUtils;
import jp.or.torviren.ugen_tab.common.CGameRule;
import jp.or.torviren.ugen_tab.common.CMessageBox;
import jp.or.torviren.ugen_tab.common.CUpdateMgr;
import jp.or.torviren.ugen_tab.common.CUserMgr;
import jp.or.torviren.ugen_tab.games.CDaegukBoard;
import jp.or.torviren.ugen_tab.games.CLiveBoard;
import jp.or.torviren.ugen_tab.games.CWatchBoard;
import jp.or.torviren.ugen_tab.lobby.CSetting;
import jp.or.torviren.ugen_tab.network.Protocol.*;

public class CNetwork {
	/**
	 * One thread per opened socket. It reads 4096-byte chunks into a 1 MiB assembly buffer until a
	 * read returns zero or less.
	 */
	private class ReceiveThread extends Thread {
		/**
		 * Set only by this thread, after it has reported the socket closed.
		 */
		private boolean m_bDone = false;
		TSock _ts = null;
		private THeadPkt _tHeadPkt;
		private byte[] _tRcvBuff;
		private byte[] _tPktBuff;
		/**
		 * Bytes of the current packet collected so far. Like _nPktLen, it survives across reads,
		 * so a packet split over several chunks carries on where it stopped.
		 */
		private int _nPktPos;
		/**
		 * Total size taken from the header, which includes the 4 header bytes. It stays 0 until
		 * the header is complete.
		 */
		private int _nPktLen;
		/**
		 * Header of the packet being assembled. The values are kept after the packet completes so
		 * they can be used to dispatch it.
		 */
		int _kind;
		int _size;

		public ReceiveThread(TSock ts) {
			_ts = ts;
			_tHeadPkt = new THeadPkt();
			_tRcvBuff = new byte[4096];
			_tPktBuff = new byte[1024 * 1024];
			_nPktPos = 0;
			_nPktLen = 0;
		}

		/**
		 * Error packets carry their code in the IUID field. Known codes become a localized message
		 * with a Korean fallback, and the message is only logged.
		 */
		public void onError(byte[] buff) {
			THeadPacket hp = new THeadPacket();
			hp.unpack(buff);
			int code = hp.IUID;
			String msg;
			switch (code) {
			case 21010:
				msg = CUtils.localString(R.string.MSG_BEFOREENTER,
						"이방에 이미 들어와 있음");
				break;

			case 22010:
				msg = CUtils.localString(R.string.MSG_EQUALROOM, "동일한 방입니다.");
				break;

			case 22020:
				msg = CUtils.localString(R.string.MSG_OTHERROOM, "다른 방입니다.");
				break;

			case 31010:
				msg = CUtils.localString(R.string.MSG_NOINVITE, "초대불가 상태");
				break;

			case 32010:
				msg = CUtils.localString(R.string.MSG_GAMEUSERNOCMD,
						"게임중인 사용자에게 이 명령어를 사용할 수 없음");
				break;

			case 32020:
				msg = CUtils.localString(R.string.MSG_GAMENOUSE,
						"게임중에는 사용 할수 없음");
				break;

			case 32030:
				msg = CUtils.localString(R.string.MSG_WAITNOUSE,
						"대기실에서 사용불가");
				break;

			case 33040:
				msg = CUtils.localString(R.string.MSG_CHANGEROOM,
						"사용자의 방이 바뀜");
				break;

			case 33050:
				msg = CUtils.localString(R.string.MSG_USEROUT,
						"대국 상대자중 한명이 이방에서 나갔습니다.");
				break;

			case 34010:
				msg = CUtils.localString(R.string.MSG_OTHERUSERPLAY,
						"다른 사람과 대국 중");
				break;

			case 34040:
				msg = CUtils.localString(R.string.MSG_GAMEEND, "게임이 종료 되었음");
				break;

			case 43000:
				msg = CUtils.localString(R.string.MSG_OTHERUSERGAMEEND,
						"다른 사용자의 요구로 접속이 종료되었습니다.");
				// Code 43000 also closes this socket. Because 5 is not 1, onClose shows the
				// connection-end text.
				onClose(_ts, 5);
				break;
			default:
				msg = "error = " + code;
				break;
			}
			Log.d("CNetwork-error", msg);
		}

		@Override
		public void run() {
			while (!m_bDone) {
				int i = 0;
				int r;
				int p;
				// Blocks until data arrives. The result is -1 at end of stream or on an
				// IOException, and 0 once the stream has been released.
				int len = _ts.read(_tRcvBuff, _tRcvBuff.length);
				_total_receive_bytes += len;
				Log.d("CNetwork-ReceiveThread", "rcv : " + len
						+ ", total_receive=" + _total_receive_bytes);
				// After onClose the loop below does not run, because i is 0 and len is not
				// positive.
				if (len <= 0) {
					onClose(_ts, 4);
					m_bDone = true;
				} else {
					// Incoming data stops the network check that sendEx starts after each
					// successful send.
					CScheduler.getInstance().stop_chk_net();
				}

				// Reassemble packets: 4-byte header (kind, size) followed by the body
				while (i < len) {
					// Header phase: copies the smaller of the bytes left in the chunk and the
					// header bytes still missing. For example, if 2 bytes are left and _nPktPos is
					// 0, both are copied and the header finishes on the next read.
					if (_nPktPos < 4) {
						r = len - i;
						p = 4 - _nPktPos;
						if (r >= p) {
							System.arraycopy(_tRcvBuff, i, _tPktBuff,
									_nPktPos, p);
							i += p;
							_nPktPos += p;
						} else {
							System.arraycopy(_tRcvBuff, i, _tPktBuff,
									_nPktPos, r);
							i += r;
							_nPktPos += r;
						}

						// PktSize counts the whole packet, header included. For example, a size of
						// 8 means 4 body bytes follow.
						if (_nPktPos == 4) {
							_tHeadPkt.unpack(_tPktBuff);
							_kind = _tHeadPkt.PktKind;
							_size = _tHeadPkt.PktSize;
							// A kind below 10000, a size under 4 or a size larger than the buffer
							// is taken as lost framing. The rest of the chunk is discarded and
							// assembly restarts with the next read.
							if (_kind < 10000 || _size < 4
									|| _size > _tPktBuff.length) {
								i = len;
								_nPktPos = 0;
								_nPktLen = 0;
							} else
								_nPktLen = _tHeadPkt.PktSize;
						}
					}
					// Body phase: copies the smaller of the bytes left and the bytes still
					// missing. A packet of size 4 skips this step and completes straight after its
					// header.
					if (_nPktPos >= 4 && _nPktPos < _nPktLen) {
						r = len - i;
						p = _nPktLen - _nPktPos;
						if (r >= p) {
							System.arraycopy(_tRcvBuff, i, _tPktBuff,
									_nPktPos, p);
							i += p;
							_nPktPos += p;
						} else {
							System.arraycopy(_tRcvBuff, i, _tPktBuff,
									_nPktPos, r);
							i += r;
							_nPktPos += r;
						}
					}
					// The counters are reset before dispatch so the next byte starts a new header.
					// _tPktBuff itself is reused for the next packet.
					if (_nPktPos == _nPktLen && _nPktPos > 0) {
						_nPktPos = 0;
						_nPktLen = 0;

						// Kind 11010 goes only to onError, and no UI message is posted for it.
						if (_kind == 11010) {
							onError(_tPktBuff);
						} else {
							CNetwork.this.onParse(_tPktBuff, _kind, _size);
							// onParse runs here on the receive thread. The Handler then delivers
							// only the kind to the main thread, after onParse has already updated
							// state.
							__sockHandler.sendEmptyMessage(_kind);
						}
					} else if (_nPktPos > 8192) {
						i = len;
						_nPktPos = 0;
						_nPktLen = 0;
					}
				}
			}
		}
	}

	/**
	 * Wraps one Socket and its buffered streams. _connected is true only between a successful open
	 * and close.
	 */
	class TSock {
		boolean _connected = false;
		Socket _sock = null;
		BufferedOutputStream _bos = null;
		BufferedInputStream _bis = null;

		/**
		 * Connects on the calling thread. On any failure it releases whatever was opened and
		 * returns false.
		 */
		public boolean open(String host, int port) {
			try {
				_sock = new Socket(host, port);
				_bos = new BufferedOutputStream(_sock.getOutputStream());
				_bis = new BufferedInputStream(_sock.getInputStream());
			} catch (Exception e) {
				e.printStackTrace();
				close();
				return false;
			}

			_connected = true;
			return true;
		}

		public void close() {
			_connected = false;
			try {
				if (_bos != null) {
					_bos.close();
					_bos = null;
				}
				if (_bis != null) {
					_bis.close();
					_bis = null;
				}
				if (_sock != null) {
					_sock.close();
					_sock = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Writes and flushes. It returns false when not connected or on an IOException, and adds
		 * to the send counter only on success.
		 */
		public boolean send(byte[] buffer, int size) {
			boolean result = false;
			if (_connected) {
				try {
					_bos.write(buffer, 0, size);
					_bos.flush();

				} catch (IOException e) {
					e.printStackTrace();
					return result;
				}
				_total_send_bytes += size;
				Log.d("CNetwork-send", "send : " + size + ", total_send="
						+ _total_send_bytes);
				result = true;
			}
			return result;
		}

		public int read(byte[] buff, int size) {
			int len = 0;
			if (_bis != null) {
				try {
					len = _bis.read(buff, 0, size);
				} catch (IOException e) {
					len = -1;
					e.printStackTrace();
				}
			}
			return len;
		}
	}

	/**
	 * Created lazily by getInstance and shared by the whole app.
	 */
	private static CNetwork _instance = null;
	/**
	 * Target of every send. Opening a new connection replaces it, while the older socket stays in
	 * the pool with its receive thread still running.
	 */
	TSock _cur_sock = null;
	ArrayList<TSock> _sock_pool = new ArrayList<TSock>();
	/**
	 * Last invite packet received (kind 31010). Accepting resends it with kind 31110, and rejectCG
	 * builds its reply from its fields.
	 */
	TCallPacket _caller = new TCallPacket();

	/**
	 * Last game header and game info packets, filled by onParse for kinds 45000/45010 and 45015.
	 * They are public for the board screens.
	 */
	public TGameHPacket _gh = new TGameHPacket();
	public TGameIPacket _gi = new TGameIPacket();
	public boolean _isRedoPlay = false;
	/**
	 * Set after kind 45010 starts a CDaegukBoard. The next 45015 then sets _isRedoPlay instead of
	 * starting a second board.
	 */
	boolean _isRunning = false;

	/**
	 * 4 when this user is one of the two players in the last 45010, and 6 when only watching. Kind
	 * 45015 branches on it.
	 */
	int _myState;
	int _total_send_bytes = 0;
	int _total_receive_bytes = 0;
	/**
	 * Mode given to open. While it is 0, the first 36005 or guest 22020 reply goes to the root
	 * activity and changes it to 3 or 4.
	 */
	int _nmode;

	/**
	 * A no-argument Handler binds to the Looper of the thread that builds CNetwork. getInstance
	 * must therefore first run on the main thread for net_handleUI to run there.
	 */
	Handler __sockHandler = new Handler() {
		public void handleMessage(Message msg) {
			CBaseActivity av = OroBaduk.__getTopActivity();
			av.net_handleUI(msg.what);
		}
	};

	/**
	 * Set from CUserMgr.change on a non-guest 22020. While it is 0 or more, the next 45010 for a
	 * player sets _isRedoPlay instead of opening a board, then it resets to -1.
	 */
	public int _reconnector = -1;
	/**
	 * True between kinds 36035 and 36040, while a user list is arriving. loadUsers sends nothing
	 * during that time.
	 */
	boolean _nipp_u = false;

	public static CNetwork getInstance() {
		if (_instance == null) {
			_instance = new CNetwork();
		}
		return _instance;
	}

	/**
	 * Uses the root activity's connectivity service. It returns false when no info exists for that
	 * transport.
	 */
	public static boolean isWifiNetwork() {
		ConnectivityManager cm = (ConnectivityManager) OroBaduk.__rootActivity
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return ni != null && ni.isConnected();
	}

	public static boolean isCellNetwork() {
		ConnectivityManager cm = (ConnectivityManager) OroBaduk.__rootActivity
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return ni != null && ni.isConnected();
	}

	/**
	 * Only checks that the connectivity service exists, not that any network is up.
	 */
	public static boolean canOpenNetwork() {
		ConnectivityManager cm = (ConnectivityManager) OroBaduk.__rootActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm != null;
	}

	/**
	 * If the connection fails, it returns false and leaves the current socket and pool unchanged.
	 */
	public boolean open(String sHost, int nPort, int mode) {
		TSock ts = new TSock();
		if (ts.open(sHost, nPort) == false) {
			return false;
		}

		_cur_sock = ts;
		_sock_pool.add(_cur_sock);
		ReceiveThread th = new ReceiveThread(_cur_sock);
		th.start();
		_nmode = mode;
		return true;
	}

	public boolean isConnected() {
		return (_cur_sock != null) ? _cur_sock._connected : false;
	}

	/**
	 * Clears the current socket, so when the receive thread then reaches end of stream, onClose
	 * finds a non-current socket and shows no message.
	 */
	public void close() {

		stopAllUpdate();

		if (_cur_sock != null) {
			_cur_sock.close();
			_cur_sock = null;
		}
	}

	public void stopAllUpdate() {
		CScheduler.getInstance().stopAll();
	}

	/**
	 * Compares by identity and removes only the first match.
	 */
	void removeSock(TSock ts) {
		for (int i = 0; i < _sock_pool.size(); i++) {
			TSock s = _sock_pool.get(i);
			if (s == ts) {
				_sock_pool.remove(i);
				break;
			}
		}
	}

	/**
	 * onClose can run on the receive thread, so the UI callback is posted to the main handler.
	 */
	void netClose(CBaseActivity ba) {
		final CBaseActivity c_ba = ba;
		OroBaduk.__gHandler.post(new Runnable() {

			@Override
			public void run() {
				c_ba.net_onClose();
			}
		});
	}

	void netCloseForcibly(CBaseActivity ba) {
		final CBaseActivity c_ba = ba;
		OroBaduk.__gHandler.post(new Runnable() {

			@Override
			public void run() {
				c_ba.net_onCloseForcibly();
			}
		});
	}

	/**
	 * Treats the current socket as lost with code 4, so a current socket must exist.
	 */
	public void netClose() {
		onClose(_cur_sock, 4);
	}

	/**
	 * Always closes and unpools ts. Only for the current socket does it also stop scheduler jobs,
	 * stop nipp, notify the top activity and show a message. Code 1 shows the reset text and any
	 * other code the end text; callers here pass 3, 4 or 5. Pressing OK calls net_onCloseForcibly.
	 */
	void onClose(TSock ts, final int err) {
		ts.close();
		removeSock(ts);
		if (ts == _cur_sock) {
			close();
			OroBaduk.__stop_nipp();
			netClose(OroBaduk.__getTopActivity());
			String s;
			if (err == 1) {
				s = CUtils.localString(R.string.MSG_CONNECTION_RESET, "");
			} else {
				s = CUtils.localString(R.string.MSG_CONNECTION_END, "");
			}

			final CMessageBox mb = new CMessageBox(CMessageBox.MBS_OK, 0, s) {
				@Override
				public void onSelect(int b) {
					super.onSelect(b);
					netCloseForcibly(OroBaduk.__getTopActivity());
				}
			};
			mb.show();
		}
	}

	/**
	 * Once the connection is closed there is no current socket: nothing is sent and the result is
	 * false, as for a socket that is not connected.
	 */
	public boolean send(byte[] buffer, int size) {
		return _cur_sock != null && _cur_sock.send(buffer, size);
	}

	/**
	 * On success it starts the network check that the receive thread stops when data arrives. On
	 * failure it closes the current socket with code 3. A current socket must exist.
	 */
	public boolean sendEx(byte[] buffer, int size) {
		boolean result;

		result = _cur_sock.send(buffer, size);
		if (result) {
			CScheduler.getInstance().start_chk_net();
		} else {
			onClose(_cur_sock, 3);
		}
		return result;
	}

	/**
	 * Header-only request padded to 124 bytes, sent even when not connected; send then simply
	 * returns false.
	 */
	public void getSvrInfo() {
		TDBNowSPkt db = new TDBNowSPkt();

		db.PktKind = 54010;
		db.PktSize = 124;

		byte[] b = db.setpack(db.PktSize);
		send(b, db.PktSize);
	}

	/**
	 * The packet kind depends on whether the language setting is Japanese.
	 */
	public void loginDbMo(String uid, String pwd) {
		TDBLogIPkt lo = new TDBLogIPkt();
		char kind;
		if (CMyInfo._lang == CMyInfo.LANG_JAPAN) {
			kind = 57910;
		} else {
			kind = 57905;
		}

		lo.PktKind = kind;
		lo.PktSize = 26;
		lo.Name = uid;
		lo.Pass = pwd;
		lo.VerI = 0;

		byte[] b = lo.setpack(lo.PktSize);
		send(b, lo.PktSize);
	}

	/**
	 * Copies the DB info stored on kind 10020 into the login packet. ParaB is 0 when invites are
	 * allowed and 5 otherwise.
	 */
	public void loginMo() {
		TDBMOUIPkt __dbi = CMyInfo.getDbInfo();
		TMOLoginPkt ml = new TMOLoginPkt();

		ml.PktKind = 36000;
		ml.PktSize = 72;

		ml.Grade = __dbi.Grade;
		ml.Glvl = __dbi.Level;
		ml.Name = __dbi.Name;
		ml.Nick = __dbi.Nick;
		for (int i = 0; i < 6; i++) {
			ml.GameR[i] = __dbi.GameR[i];
		}
		ml.NrPnt = __dbi.NrPnt;
		ml.WRPnt = __dbi.WRPnt;
		ml.NBPnt = __dbi.NBPnt;
		ml.NGPnt = __dbi.NGPnt;
		ml.ParaW = __dbi.ParaW;
		ml.Lang = (byte) __dbi.Lang;
		ml.DBID = __dbi.DBID;
		ml.UKind = __dbi.UKind;
		ml.OCoin = __dbi.OCoin;

		if (CSetting.isInvite()) {
			ml.ParaB = 0;
		} else {
			ml.ParaB = 5;
		}

		byte[] b = ml.setpack(ml.PktSize);
		send(b, ml.PktSize);
	}

	/**
	 * Builds a guest login. The identity comes from the flag of the first entry of the info stored
	 * on kind 54000: flags 1 to 3 pick a name, and any other flag leaves Name and Nick at the
	 * packet's defaults. CDID is random in 0 to 999999.
	 */
	public void loginGuest() {

		TDBNowIPkt __dbi2 = CMyInfo.getDbInfo2();

		TLogIPacket li = new TLogIPacket();

		li.PktKind = 20888;
		li.PktSize = 120;

		li.Grade = 8;
		li.CDID = new Random().nextInt(1000000);

		li.OrOF = 5;
		li.UKind = 0;

		switch (__dbi2.Info[0].Flag) {
		case 1:
			li.Name = "krguest";
			li.Nick = "KRGUEST";
			break;
		case 2:
			li.Name = "cnguest";
			li.Nick = "CNGUEST";
			break;
		case 3:
			li.Name = "jpguest";
			li.Nick = "JPGUEST";
			break;
		}

		li.Glvl = 25;
		li.GameR[0] = 0;
		li.GameR[1] = 0;
		li.GameR[2] = 0;
		li.GameR[3] = 0;
		li.GameR[4] = 0;
		li.GameR[5] = 0;
		li.NrPnt = 0;
		li.RDate = 0;
		li.Forum = 0;
		li.UDate = 0;
		li.CDate = 0;
		li.CTime = 0;
		li.UCoin = 0;
		li.NBPnt = 0;
		li.NGPnt = 0;
		li.WRPnt = 1000;
		li.UPnt = 0;
		li.GReq = 0;
		li.OCoin = 0;
		li.Lang = (byte) __dbi2.Info[0].Flag;
		li.DBID = 1;
		li.ParaA = 0;
		// This second assignment overrides the earlier 5, so OrOF is sent as 0.
		li.OrOF = 0;
		li.Avat = 81;
		li.BetG = 0;

		byte[] b = li.setpack(li.PktSize);
		li.unpack(b);
		send(b, li.PktSize);
	}

	/**
	 * Same body as regEvent; only the kind differs. The 57805 reply is handled in onParse.
	 */
	public void checkEvent() {
		TDBCPonPkt dp = new TDBCPonPkt();
		dp.PktKind = 57800;
		dp.PktSize = 80;
		dp.Code = 0;
		dp.Name = CMyInfo.getMyName();
		dp.DMNo = CUtils.getDeviceInfo();
		dp.DSNo = CUtils.getSerialNumber();

		byte[] b = dp.setpack(dp.PktSize);
		dp.unpack(b);
		send(b, dp.PktSize);
	}

	public void regEvent() {
		TDBCPonPkt dp = new TDBCPonPkt();
		dp.PktKind = 57805;
		dp.PktSize = 80;
		dp.Code = 0;
		dp.Name = CMyInfo.getMyName();
		dp.DMNo = CUtils.getDeviceInfo();
		dp.DSNo = CUtils.getSerialNumber();

		byte[] b = dp.setpack(dp.PktSize);
		dp.unpack(b);
		send(b, dp.PktSize);
	}

	/**
	 * Header-only 8-byte packet. startPing sends one at once and the scheduler repeats it.
	 */
	public void ping() {
		THeadPacket h = new THeadPacket();
		h.PktKind = 35060;
		h.PktSize = 8;
		h.IUID = 0;
		h.ChkS = 0;
		h.ChkC = 0;

		byte[] b = h.setpack(h.PktSize);
		send(b, h.PktSize);

		Log.d("CNetwork", "______ping");
	}

	/**
	 * Asks for the user list, unless one is already arriving.
	 */
	public void loadUsers() {

		if (!_nipp_u) {
			THeadPacket h = new THeadPacket();
			h.PktKind = 36030;
			h.PktSize = 8;
			h.IUID = (short) CMyInfo._IUID;
			h.ChkS = 0;
			h.ChkC = 0;

			byte[] b = h.setpack(h.PktSize);
			send(b, h.PktSize);
		}
	}

	/**
	 * Header-only request carrying this user's IUID truncated to a short. loadLives and
	 * loadSlotUsers follow the same pattern.
	 */
	public void loadGames() {
		THeadPacket h = new THeadPacket();
		h.PktKind = 36010;
		h.PktSize = 8;
		h.IUID = (short) CMyInfo._IUID;
		h.ChkS = 0;
		h.ChkC = 0;

		byte[] b = h.setpack(h.PktSize);
		send(b, h.PktSize);
	}

	public void loadLives() {
		THeadPacket h = new THeadPacket();
		h.PktKind = 36050;
		h.PktSize = 8;
		h.IUID = (short) CMyInfo._IUID;
		h.ChkS = 0;
		h.ChkC = 0;

		byte[] b = h.setpack(h.PktSize);
		send(b, h.PktSize);
	}

	public void loadSlotUsers() {
		THeadPacket h = new THeadPacket();
		h.PktKind = 36105;
		h.PktSize = 8;
		h.IUID = (short) CMyInfo._IUID;
		h.ChkS = 0;
		h.ChkC = 0;

		byte[] b = h.setpack(h.PktSize);
		send(b, h.PktSize);
	}

	/**
	 * Slot 0 is what onParse sends after another user cancels or declines a game.
	 */
	public void enterRoom(int slotn) {
		if (isConnected()) {
			TMovePacket mp = new TMovePacket();
			mp.PktKind = 24030;
			mp.PktSize = 18;
			mp.IUID = (short) CMyInfo._IUID;
			mp.Slot = (char) slotn;

			byte[] b = mp.setpack(mp.PktSize);
			send(b, mp.PktSize);
		}
	}

	/**
	 * Differs from leaveRoom2 only by Code 1 instead of 0. Both act only while in a game room
	 * (_groom 0 or more) and set it to -1, so a repeated call sends nothing.
	 */
	public void leaveRoom() {
		if (isConnected()) {
			if (CMyInfo._groom >= 0) {
				TStopPacket sp = new TStopPacket();
				sp.PktKind = 40005;
				sp.PktSize = 14;
				sp.Game = (char) CMyInfo._groom;
				sp.Para = CMyInfo._IUID;
				sp.Code = 1;

				byte[] b = sp.setpack(sp.PktSize);
				send(b, sp.PktSize);

				CMyInfo._groom = -1;
			}
		}
	}

	public void leaveRoom2() {
		if (isConnected()) {
			if (CMyInfo._groom >= 0) {
				TStopPacket sp = new TStopPacket();
				sp.PktKind = 40005;
				sp.PktSize = 14;
				sp.Game = (char) CMyInfo._groom;
				sp.Para = CMyInfo._IUID;
				sp.Code = 0;

				byte[] b = sp.setpack(sp.PktSize);
				send(b, sp.PktSize);

				CMyInfo._groom = -1;
			}
		}
	}

	public void leaveCast() {
		if (isConnected()) {
			THeadPacket h = new THeadPacket();
			h.PktKind = 62055;
			h.PktSize = 8;
			h.IUID = (short) CMyInfo._IUID;
			h.ChkS = 0;
			h.ChkC = 0;

			byte[] b = h.setpack(h.PktSize);
			send(b, h.PktSize);
		}
	}

	/**
	 * Swaps roles from the stored invite: the reply's sender is the invite's target, and its
	 * target is the caller.
	 */
	public void rejectCG() {
		if (isConnected()) {
			TSMsgPacket sp = new TSMsgPacket();
			sp.PktKind = 31140;
			sp.PktSize = 12;
			sp.IUID = _caller.TUID;
			sp.TUID = _caller.CUID;
			sp.TCID = _caller.CCID;
			sp.ChkS = 0;

			byte[] b = sp.setpack(sp.PktSize);
			send(b, sp.PktSize);
		}
	}

	/**
	 * The number to look up goes in the IUID field.
	 */
	public void getGlvl(char gno) {
		if (isConnected()) {
			TParaPacket pp = new TParaPacket();
			pp.PktKind = 36075;
			pp.PktSize = 12;
			pp.IUID = gno;
			pp.WPara = 0;
			pp.BPara = 0;

			byte[] b = pp.setpack(pp.PktSize);
			send(b, pp.PktSize);
		}
	}

	/**
	 * The type of the chat turned on selects the packet kind that sendChat uses later; turning a
	 * chat off leaves it as it is.
	 */
	public void chatOn(int ty, boolean on) {
		if (isConnected()) {
			if (on)
				_chat_ty = ty;
			THeadPacket hp = new THeadPacket();
			hp.PktKind = 36080;
			hp.PktSize = 8;
			hp.IUID = (short) CMyInfo._IUID;
			hp.ChkS = (byte) (on ? 1 : 0);
			hp.ChkC = 0;

			byte[] b = hp.setpack(hp.PktSize);
			send(b, hp.PktSize);
		}
	}

	/**
	 * Defaults to 0, which selects kind 36085 until chatOn turns on a chat of another type.
	 */
	int _chat_ty;

	/**
	 * Size is the text's encoded byte length plus 30. For example, "hi" in a one-byte encoding
	 * gives 32. If the encoding is unsupported, len stays 0 and the size is 30.
	 */
	public void sendChat(String msg) {
		if (isConnected()) {
			TDBMOUIPkt mydbi = CMyInfo.getDbInfo();
			TMOWCPacket chat = new TMOWCPacket();
			if (_chat_ty == 0) {
				chat.PktKind = 36085;
			} else {
				chat.PktKind = 36095;
			}
			int len = 0;
			try {
				String e = CUtils.getEncoder();
				len = msg.getBytes(e).length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			chat.PktSize = (char) (len + 30);
			chat.IUID = CMyInfo._IUID;
			chat.Name = mydbi.Name;
			chat.Nick = mydbi.Nick;
			chat.Glvl = CMyInfo._Glvl;
			chat.Lang = (byte) mydbi.Lang;
			chat.Size = (char) len;
			chat.Text = msg;

			byte[] b = chat.setpack(chat.PktSize);
			send(b, chat.PktSize);
		}
	}

	/**
	 * Para keeps the low 8 bits of CUID, so 0x1234 becomes 0x34. The 54000 reply makes onParse
	 * close the connection.
	 */
	public void sendAuto() {
		TOWPaPacket op = new TOWPaPacket();
		op.PktKind = 54000;
		op.PktSize = 10;
		op.IUID = CMyInfo._IUID;
		op.Para = (char) (CMyInfo._CUID & 255);
		op.ICnt = 0;
		op.ChkS = 0;

		byte[] b = op.setpack(op.PktSize);
		send(b, op.PktSize);
	}

	/**
	 * Clears the top screen before a new one starts: watch and live boards are left, and a
	 * CGameRule screen is finished.
	 */
	public void resetStateForReplay() {
		CBaseActivity ba = OroBaduk.__getTopActivity();

		if (ba.getClass() == CWatchBoard.class) {
			((CWatchBoard) ba).leaveForcibly();
		} else if (ba.getClass() == CLiveBoard.class) {
			((CLiveBoard) ba).leaveForcibly();
		} else if (ba.getClass() == CGameRule.class) {
			ba.finish();
		}
	}

	/**
	 * Also makes the parent activity the top activity again. It does nothing for CGameRule.
	 */
	public void resetStateForReplay2() {
		CBaseActivity ba_p = OroBaduk.__getParentAct();
		CBaseActivity ba_c = OroBaduk.__getTopActivity();

		if (ba_c.getClass() == CWatchBoard.class) {
			((CWatchBoard) ba_c).leaveForcibly();
			OroBaduk.__setTopActivity(ba_p, true);
		} else if (ba_c.getClass() == CLiveBoard.class) {
			((CLiveBoard) ba_c).leaveForcibly();
			OroBaduk.__setTopActivity(ba_p, true);
		}
	}

	/**
	 * Each start method sends one request at once and then starts the matching scheduler job. All
	 * of them do nothing while disconnected.
	 */
	public void startPing() {
		if (isConnected()) {
			ping();
			CScheduler.getInstance().start_p();
		}
	}

	public void startUpdateUsers() {
		if (isConnected()) {
			// Only guests get an immediate user-list request; the scheduler job starts either way.
			if (CMyInfo._isguest) {
				loadUsers();
			}
			CScheduler.getInstance().start_u();
		}
	}

	public void startUpdateGames() {
		if (isConnected()) {
			loadGames();
			CScheduler.getInstance().start_g();
		}
	}

	public void startUpdateLives() {
		if (isConnected()) {
			loadLives();
			CScheduler.getInstance().start_l();
		}
	}

	public void startUpdateSlotUsers() {
		if (isConnected()) {
			loadSlotUsers();
			CScheduler.getInstance().start_s();
		}
	}

	public void stopPing() {
		CScheduler.getInstance().stop_p();
	}

	public void stopUpdateUsers() {
		CScheduler.getInstance().stop_u();
	}

	public void stopUpdateGames() {
		CScheduler.getInstance().stop_g();
	}

	public void stopUpdateLives() {
		CScheduler.getInstance().stop_l();
	}

	public void stopUpdateSlotUsers() {
		CScheduler.getInstance().stop_s();
	}

	public void um_updateData(CUpdateMgr sender) {

	}

	/**
	 * Runs on the receive thread. buff is the shared assembly buffer and is overwritten by the
	 * next packet, so any data a handler keeps must be copied before it returns. Kinds without a
	 * case go to the top activity's net_handleData.
	 */
	void onParse(byte[] buff, int kind, int size) {

		CBaseActivity av = OroBaduk.__getTopActivity();

		Log.d("CNetwork-onParse", "rcv kind = " + kind + ", size = " + size);

		switch (kind) {
		case 10020:
			CMyInfo.setDbInfo(buff);
			av.net_handleData(buff);
			break;
		case 15320:
			break;
		// The slot number arrives in the IUID field.
		case 16015: {
			THeadPacket hp = new THeadPacket();
			hp.unpack(buff);
			CMyInfo._Slot = hp.IUID;
			break;
		}
		case 22020:
			if (CMyInfo._isguest) {
				CMyInfo.setGuestInfo(buff);
				if (_nmode == 0) {
					_nmode = 4;
					OroBaduk.__rootActivity.net_handleData(buff);
				} else {
					av.net_handleData(buff);
				}
			} else
				_reconnector = CUserMgr.getInstance().change(buff);
			break;
		case 22030:
			TBindPacket bp = new TBindPacket();
			bp.unpack(buff);
			CMyInfo._Slot = bp.Slot;
			break;
		// An invite from an unknown user is rejected at once. Otherwise a box is shown: button 1
		// accepts, shows a pending message and clears the top screen, and any other button
		// rejects.
		case 31010:
			_caller.unpack(buff);
			TMODURec tar = CUserMgr.getInstance().lookup(_caller.CUID);
			if (tar != null) {
				String name = tar.Name;
				String msg = CUtils.localString(R.string.MSG_GAMECALL,
						"대국초대");
				String message = name + "["
						+ CUtils.glvl2str(tar.Glvl & 255) + "] " + msg;

				final CMessageBox mb = new CMessageBox(CMessageBox.MBS_INVITE, 0,
						message) {

					@Override
					public void onSelect(int b) {
						if (b == 1) {
							_caller.PktKind = 31110;
							byte[] buff = _caller
									.setpack(_caller.PktSize);
							send(buff, _caller.PktSize);

							TMODURec tar = CUserMgr.getInstance().lookup(
									_caller.CUID);
							if (tar != null) {
								String target = tar.Name;
								String lvl = CUtils.glvl2str(tar.Glvl & 255);
								String msg = target
										+ "["
										+ lvl
										+ "]"
										+ CUtils.localString(
												R.string.MSG_DAEGUK_DOING_INV,
												"님이 대국신청 중입니다.");
								final CMessageBox mbox = new CMessageBox(
										CMessageBox.MBS_NONE, 0, msg);
								mbox.show();
								resetStateForReplay();
							}
						} else {
							rejectCG();
						}
					}
				};
				mb.show();
			} else {
				rejectCG();
			}
			break;
		// Shows who declined the invite, unless the sender is this user.
		case 31140:
			TSMsgPacket mp = new TSMsgPacket();
			mp.unpack(buff);
			tar = CUserMgr.getInstance().lookup(mp.IUID);
			if ((tar != null) && (tar.IUID != CMyInfo._IUID)) {
				String name = tar.Name;
				String msg = CUtils.localString(R.string.MSG_REJECTCG,
						"대국초대거절");
				String str = name + "(" + CUtils.glvl2str(tar.Glvl)
						+ ") " + msg;

				final CMessageBox mbox = new CMessageBox(CMessageBox.MBS_NONE, 0,
						str);
				mbox.show();
			}
			break;
		case 32010:
			TGSlotPacket sp = new TGSlotPacket();
			sp.unpack(buff);

			CMyInfo._Slot = sp.Slot;
			break;
		// Opens the rule screen in state 0 for a known requesting user.
		case 32020:
			THeadPacket hp = new THeadPacket();
			hp.unpack(buff);
			tar = CUserMgr.getInstance().lookup(hp.IUID);
			if (tar != null) {
				resetStateForReplay();
				Intent it = new Intent(av, CGameRule.class);
				it.putExtra("state", 0);
				it.putExtra("iuid", hp.IUID);
				av.startActivity(it);
			}
			break;

		// When another user cancels, a message appears if that user is known, and the room is
		// re-entered at slot 0 in either case.
		case 32040:
			hp = new THeadPacket();
			hp.unpack(buff);
			if (hp.IUID != CMyInfo._IUID) {
				tar = CUserMgr.getInstance().lookup(hp.IUID);
				if (tar != null) {
					String name = tar.Name;
					String msg = name
							+ CUtils.localString(R.string.MSG_DAEGUK_CANCEL,
									"님이 대국신청을 취소하였습니다.");
					final CMessageBox mbox = new CMessageBox(CMessageBox.MBS_NONE, 0,
							msg);
					mbox.show();
				}
				enterRoom(0);
			}
			break;

		case 32050:
			TOWPaPacket op = new TOWPaPacket();
			op.unpack(buff);
			if (op.Para != CMyInfo._IUID) {
				tar = CUserMgr.getInstance().lookup(op.Para);
				if (tar != null) {
					String name = tar.Name;
					String msg = name
							+ CUtils.localString(R.string.MSG_DAEGUK_REJECT,
									"님이 대국신청을 사양하였습니다.");
					final CMessageBox mbox = new CMessageBox(CMessageBox.MBS_NONE, 0,
							msg);
					mbox.show();
				}
				enterRoom(0);
			}
			break;

		case 36005:
			CMyInfo.setMyInfo(buff);

			if (_nmode == 0) {
				_nmode = 3;
				OroBaduk.__rootActivity.net_handleData(buff);
			} else {
				av.net_handleData(buff);
			}
			break;
		// Starts a user list: the list is cleared here, kind 36045 fills it and kind 36040 ends
		// it.
		case 36035:
			_nipp_u = true;
			CUserMgr.getInstance().clear();
			if (av != null && av.getClass() == OroBaduk.class) {
				av.net_handleData(buff);
			}
			break;
		case 36040:
			_nipp_u = false;
			if (av != null && av.getClass() == OroBaduk.class) {
				av.net_handleData(buff);
			}
			break;
		// The header is followed by 22-byte records starting at offset 6. Reading stops at the
		// packet size or the buffer end. For example, with size 50 and nUser 3, records at 6 and
		// 28 fit, and the one at 50 stops the loop.
		case 36045:
			TMODUPacket up = new TMODUPacket();
			up.unpack(buff);
			int pos;
			byte[] t_buf;
			pos = 0;
			t_buf = new byte[22];
			pos += 6;
			for (int i = 0; i < up.nUser; i++) {
				if (pos + 22 > size || pos + 22 > buff.length) {
					break;
				}
				System.arraycopy(buff, pos, t_buf, 0, 22);
				TMODURec rec = new TMODURec();
				rec.unpack(t_buf);
				CUserMgr.getInstance().add(rec);
				pos += 22;
			}
			break;

		case 36070:
			TRcrdPacket rp = new TRcrdPacket();
			rp.unpack(buff);
			CMyInfo._Glvl = rp.Glvl;
			CMyInfo._Twgm = rp.Twgm;
			CMyInfo._Tlgm = rp.Tlgm;
			CMyInfo._Tegm = rp.Tegm;
			break;

		// Opens the rule screen in state 1 for a known requesting user.
		case 45000:
			_gh.unpack(buff);
			tar = CUserMgr.getInstance().lookup(_gh.IUID);
			if (tar != null) {
				resetStateForReplay();
				Intent it = new Intent(av, CGameRule.class);
				it.putExtra("state", 1);
				it.putExtra("iuid", (int) _gh.IUID);
				av.startActivity(it);
			}
			break;

		// Sets this user's role from the two pairs: pair 0 gets stone 1, pair 1 gets stone 2, and
		// anyone else watches with stone 0.
		case 45010:
			_isRunning = false;
			_gh.unpack(buff);
			if (CMyInfo._IUID == _gh.Pairs[0].IUID) {
				_myState = 4;
				CMyInfo._stone = 1;
			} else if (CMyInfo._IUID == _gh.Pairs[1].IUID) {
				_myState = 4;
				CMyInfo._stone = 2;
			} else {
				_myState = 6;
				CMyInfo._stone = 0;
			}

			if (_myState == 4) {
				// A player's board is forwarded the packet if already open. Otherwise a pending
				// reconnect sets _isRedoPlay, or a new board is started.
				resetStateForReplay2();
				av = OroBaduk.__getTopActivity();
				if (av.getClass() == CDaegukBoard.class) {
					av.net_handleData(buff);
				} else {
					if (_reconnector >= 0) {
						_isRedoPlay = true;
						_reconnector = -1;
					} else {
						Intent it = new Intent(av, CDaegukBoard.class);
						av.startActivity(it);
						_isRunning = true;
					}
				}
			} else {
				// A watcher's watch board gets the info, and a game board still open is left.
				if (av.getClass() == CWatchBoard.class) {
					((CWatchBoard) av).setInfo(buff);
				} else if (av.getClass() == CDaegukBoard.class) {
					((CDaegukBoard) av).leaveForcibly();
				}
			}

			// Recorded for players and watchers alike. isGameMode and leaveRoom read these values.
			CMyInfo._gmode = _gh.Mode;
			CMyInfo._groom = _gh.Game;
			break;

		// Players get the info stored and forwarded, or a board started unless one was just
		// launched by 45010.
		case 45015:
			if (_myState == 4) {
				_gi.unpack(buff);
				if (av.getClass() == CDaegukBoard.class) {
					av.net_handleData(buff);
				} else {
					if (_isRunning) {
						_isRedoPlay = true;
						_isRunning = false;
					} else {
						Intent it = new Intent(av, CDaegukBoard.class);
						av.startActivity(it);
					}
				}
			} else {
				av.net_handleData(buff);
			}
			break;

		// Winer 0 means a tie, 1 a black time win, and anything else a white time win. The result
		// is shown as a message only when the game board is not on top.
		case 50040:
			if (av.getClass() == CDaegukBoard.class) {
				av.net_handleData(buff);
			} else {
				TCTopPacket ct = new TCTopPacket();
				ct.unpack(buff);

				String b = ct.Pairs[0].Name;
				String w = ct.Pairs[1].Name;
				String res;
				if (ct.Winer == 0) {
					res = CUtils.localString(R.string.MSG_TIE, "무승부");
				} else if (ct.Winer == 1) {
					res = CUtils.localString(R.string.MSG_BLACK_TIMEWIN,
							"흑 시간 승");
				} else {
					res = CUtils.localString(R.string.MSG_WHITE_TIMEWIN,
							"백 시간 승");
				}

				String msg = CUtils.localString(R.string.MSG_BLACK, "흑") + ":"
						+ b + ", "
						+ CUtils.localString(R.string.MSG_WHITE, "백") + ":" + w
						+ " "
						+ CUtils.localString(R.string.MSG_DAEGUK_IS, "대국은")
						+ " " + res
						+ CUtils.localString(R.string.MSG_DAEGUK_DONE, "로 처리되었습니다.");
				final CMessageBox mbox = new CMessageBox(CMessageBox.MBS_NONE, 0, msg);
				mbox.show();
			}
			break;

		// Only the two listed Para values show a message; others are ignored.
		case 50050:
			TOWPaPacket ow = new TOWPaPacket();
			ow.unpack(buff);
			String msg;
			if (ow.Para == 15010) {
				msg = CUtils.localString(R.string.MSG_UM_STOP_A, "");
				CMessageBox mb = new CMessageBox(CMessageBox.MBS_NONE, 0, msg);
				mb.show();
			} else if (ow.Para == 15015) {
				msg = CUtils.localString(R.string.MSG_UM_STOP_B, "");
				CMessageBox mb = new CMessageBox(CMessageBox.MBS_NONE, 0, msg);
				mb.show();
			}
			break;

		// Reply to sendAuto. close() clears the current socket first, so the following end of
		// stream shows no disconnect message.
		case 54000:
			CMyInfo.setDbInfo2(buff);
			close();
			av.net_handleData(buff);
			break;

		case 57805:
			CMyInfo._isevent = false;
			String s = "1ヵ月無料利用権の申込みを受付けました。";
			final CMessageBox mbox = new CMessageBox(CMessageBox.MBS_OK, 0, s) {
				@Override
				public void onSelect(int b) {
					super.onSelect(b);

				}
			};
			mbox.show();
			break;

		default:
			av.net_handleData(buff);
			break;
		}
	}

	/**
	 * Reads the mode recorded from the last kind 45010.
	 */
	public boolean isGameMode() {
		return CMyInfo._gmode == 2
				|| CMyInfo._gmode == 4
				|| CMyInfo._gmode == 5 || CMyInfo._gmode == 8;
	}

}
