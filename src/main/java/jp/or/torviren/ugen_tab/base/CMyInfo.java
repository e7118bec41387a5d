/*
 * Holds the signed-in user's state as static fields that the whole app shares. Login or guest
 * packets fill in the identity, the level and the win/loss/draw counters. Two server-info packets
 * supply the membership data and the server lists, and setDbInfo2 must run before setGuestInfo
 * because guests read their language flag from it. getMyKind derives a membership level from the
 * account kind, the language and today's date against an expiry date. The access checks, server
 * choice and status labels all branch on that level. Credentials are kept in a private preferences
 * file, and chat messages live in two lists chosen by a type code.
 */
package jp.or.torviren.ugen_tab.base;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Calendar;

import jp.or.torviren.ugen_tab.OroBaduk;
import jp.or.torviren.ugen_tab.R;
import jp.or.torviren.ugen_tab.common.CMessageBox;
import jp.or.torviren.ugen_tab.network.Protocol;

// 나의 기본 정보를 저장 및 관리하는 클래스

public class CMyInfo {
	/**
	 * Feature codes passed to canAccess and canAccess2 to pick which permission rule applies.
	 */
	public static final int FUNC_DAEGUK_WATCH = 1;
	public static final int FUNC_CHAT_VIEW = 2;
	public static final int FUNC_CHATTING = 3;
	public static final int FUNC_INVITE_AUTOMA = 4;
	public static final int FUNC_INVITE_MANUAL = 5;
	public static final int FUNC_SERVER_CHANGE = 6;
	public static final int FUNC_LIVEPS_WATCH = 7;
	public static final int FUNC_LIVEAS_WATCH = 8;
	public static final int FUNC_LIVEPC_WATCH = 9;
	public static final int FUNC_GIBO_SAVING = 10;
	public static final int FUNC_ANALYSIS = 11;
	public static final int FUNC_CANPUT = 12;
	public static final int FUNC_VIEW_PROBLEMS = 13;
	public static final int FUNC_VIEW_PROGIBO = 14;
	public static final int FUNC_LIVEPC_COMMENT_WATCH = 15;

	/**
	 * Levels below 2 are refused analysis or placement-check counts above these limits in
	 * canAccess2.
	 */
	public static final int MAX_ANALYSIS_COUNT = 3;
	public static final int MAX_CANPUT_COUNT = 3;

	/**
	 * Compared with _lang to choose the branch taken by the membership, server and access rules.
	 */
	public static final int LANG_KOREAN = 0;
	public static final int LANG_SIMPIFIED_CHINESE = 1;
	public static final int LANG_JAPAN = 2;
	public static final int LANG_ENGLISH = 3;

	public static final int SYS_NORMAL = 0;
	public static final int SYS_STARTUP = 1;
	public static final int SYS_BACKGROUND = 2;
	public static final int SYS_FOREGROUND = 3;
	public static final int SYS_EXIT = 4;
	public static final int SYS_SYNC = 5;
	public static final int SYS_RUNNING = 6;

	public static String _dbhost = "login.cyberoro.com";
	public static String _gthost = "login.cyberoro.com";
	public static boolean _isguest;
	/**
	 * Stays -1 until setMyInfo or setGuestInfo sets it to 1; didIdentified tests for -1, while
	 * isSingleMode and canAccess3 treat 0 as single mode.
	 */
	public static int _identy = -1;
	public static int _Grade; // 단계
	public static byte _Glvl; // 등급
	public static int _Golvl; // OroBaduk수준등급
	/**
	 * _RPnt and _Grade are copied out of the member-info packet in setDbInfo, and _Grade drives
	 * the Korean server choice.
	 */
	public static long _RPnt;
	public static int _stone;
	public static int _gmode;
	public static int _groom;
	public static int _state;
	public static boolean _isevent = false;
	/**
	 * Win, loss and draw counters held as char values; the login packet fills them and
	 * updateRecord increments them.
	 */
	public static char _Twgm;
	public static char _Tlgm;
	public static char _Tegm;
	public static char _IUID;
	public static byte _CUID;

	/**
	 * Both packets are allocated once and refilled by calling unpack on the same instance, so
	 * references returned by getDbInfo and getDbInfo2 stay current.
	 */
	public static Protocol.TDBMOUIPkt _dbi = new Protocol.TDBMOUIPkt();
	public static Protocol.TDBNowIPkt _dbi2 = new Protocol.TDBNowIPkt();

	public static int _lang;
	/**
	 * Index into the server arrays of both packets; only getCurServerName guards against a
	 * negative value, while the other readers index with it directly.
	 */
	public static int _selServer = 0;

	public static String _curAddr = null;
	public static int _Slot;

	public static ArrayList<String> _arrayChatMsgW = new ArrayList<String>(); // 상대방 채팅
																				// 메세지
	public static ArrayList<String> _arrayChatMsgG = new ArrayList<String>(); // 전체
																				// 채팅
																				// 메세지

	public static void saveMyAccount(String uid, String pwd) {
		// commit writes synchronously and its boolean result is not checked.
		SharedPreferences pref = OroBaduk.__rootActivity.getSharedPreferences("myAccount", Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString("uid", uid);
		edit.putString("pwd", pwd);
		edit.commit();
	}

	public static String getMyId() {
		SharedPreferences pref = OroBaduk.__rootActivity.getSharedPreferences("myAccount", Activity.MODE_PRIVATE);
		// Returns an empty string when no id has been saved.
		return pref.getString("uid", "");
	}

	public static String getMyId2() {
		// Guests get an empty id instead of whatever account was last saved.
		if (_isguest)
			return "";
		SharedPreferences pref = OroBaduk.__rootActivity.getSharedPreferences("myAccount", Activity.MODE_PRIVATE);
		return pref.getString("uid", "");
	}

	public static String getMyPwd() {
		SharedPreferences pref = OroBaduk.__rootActivity.getSharedPreferences("myAccount", Activity.MODE_PRIVATE);
		return pref.getString("pwd", "");
	}

	public static void setDbInfo(byte[] buff) {
		_dbi.unpack(buff);
		_RPnt = _dbi.WRPnt;
		_Grade = _dbi.Grade;
	}

	public static Protocol.TDBMOUIPkt getDbInfo() {
		return _dbi;
	}

	public static void setDbInfo2(byte[] buff) {
		_dbi2.unpack(buff);
	}

	public static Protocol.TDBNowIPkt getDbInfo2() {
		return _dbi2;
	}

	public static void setMyInfo(byte[] buff) {
		Protocol.TMOLogOKPkt lo = new Protocol.TMOLogOKPkt();
		// Marks the user as identified and takes the level and record from the login-OK packet;
		// the signed byte level is masked with 0xff so that -1 converts as 255.
		lo.unpack(buff);
		_identy = 1;
		_IUID = lo.IUID;
		_CUID = lo.CUID;
		_Glvl = lo.Glvl;
		_Twgm = lo.Twgm;
		_Tlgm = lo.Tlgm;
		_Tegm = lo.Tegm;
		_Golvl = CUtils.GLvl2GoLv(_Glvl & 0xff);
	}

	public static void setGuestInfo(byte[] buff) {
		Protocol.TUserPacket lo = new Protocol.TUserPacket();
		lo.unpack(buff);
		_identy = 1;
		_IUID = lo.IUID;
		_CUID = lo.CUID;
		_Glvl = lo.Glvl;
		_Twgm = lo.Twgm;
		_Tlgm = lo.Tlgm;
		_Tegm = lo.Tegm;
		_Golvl = CUtils.GLvl2GoLv(_Glvl & 0xff);
		// Guests have no member-info packet, so name, nick and language flag are written into _dbi
		// here; the flag comes from server record 0 of _dbi2, which must already be unpacked.
		_dbi.Name = lo.Name;
		_dbi.Nick = lo.Nick;
		_dbi.Lang = _dbi2.Info[0].Flag;
		_isevent = false;
	}

	public static String getMyName() {
		return _dbi.Name;
	}

	public static String getMyNick() {
		// Guests show the Name field in place of the nickname.
		if (_isguest)
			return _dbi.Name;

		return _dbi.Nick;
	}

	public static String getMyLevel() {
		return CUtils.glvl2str(_Glvl & 0xff);
	}

	String getMyInfo() {
		String sname = getMyNick();
		String win = CUtils.localString(R.string.MSG_WIN, "");
		String lose = CUtils.localString(R.string.MSG_LOSE, "");
		// The result joins the nick, the level string and the win and loss counts with localized
		// suffixes; draws are not included.
		String user = sname + "  " + CUtils.glvl2str(_Glvl & 0xff) + "    " + _Twgm + win + " " + _Tlgm + lose;

		return user;
	}

	public static void updateRecord(int w) {
		// Result 1 adds a win, 2 a loss and 3 a draw; any other value changes nothing.
		switch (w) {
		case 1:
			_Twgm++;
			break;
		case 2:
			_Tlgm++;
			break;
		case 3:
			_Tegm++;
			break; // draw
		}
	}

	public static String getCurServerName(boolean log) {
		// log chooses the server-info packet's list; otherwise the member-info packet's list is
		// used.
		if (_selServer < 0)
			return null;
		
		if (log)
			return _dbi2.Info[_selServer].Name;

		return _dbi.ServI[_selServer].Name;
	}

	public static String getCurServerAddr(boolean log) {
		String addr;

		if (log) {
			Protocol.TDBIRec rec = _dbi2.Info[_selServer];
			addr = rec.Addr;
		} else {
			Protocol.TServIRec rec = _dbi.ServI[_selServer];
			addr = rec.Addr;
		}

		return addr;
	}

	public static void setServer(int s) {
		// Scans forward from s and takes the first server with under 2500 current users; for
		// example, with s=1 where server 1 has 2600 users and server 2 has 1200, server 2 is
		// picked. If none qualifies, _selServer keeps its previous value.
		for (int i = s; i < _dbi2.nServ; i++) {
			Protocol.TDBIRec rec = _dbi2.Info[i];

			if (rec.NowU < 2500) {
				_selServer = i;
				break;
			}
		}
	}

	public static int getServerCount(int s) {
		Protocol.TDBIRec rec = _dbi2.Info[s];

		return rec.NowU;
	}

	public static void setGameServer() {
		// English and Japanese always use server 0, and the languages not handled here leave the
		// selection as it was.
		if (_lang == LANG_ENGLISH)
			_selServer = 0;
		else if (_lang == LANG_KOREAN) {
			// Guests stay on server 0 below 2000 users, otherwise setServer(1) runs; free members
			// move to server 1 once server 0 reaches 2500; other levels go to server 1 only when
			// _Grade is 9 or 10.
			int k = getMyKind();
			int count1 = getServerCount(0);

			if (k == 0) { // 비회원
				if (count1 < 2000)
					_selServer = 0;
				else
					setServer(1);
			} else if (k == 1)	{ // 무료회원
				if (count1 < 2500)
					_selServer = 0;
				else
					_selServer = 1;
			}
			else if (_Grade == 9 || _Grade == 10) // 일반회원 or 프리미엄회원
				_selServer = 1;
			else
				_selServer = 0;
		} else if (_lang == LANG_JAPAN)
			_selServer = 0; // 대국실
	}

	public static boolean canAccess(int func) {
		// res is the answer returned; show decides whether a denial also pops up the no-access
		// message box.
		boolean res = true;
		boolean show = true;
		int access = getMyKind();	// 권한 레벨(0:비회원, 1:무료회원, 2:유료회원)

		// Restricted cases refuse only levels below 2, so levels 3, 4, 5 and 10 pass as well as 2.
		switch (func) {
		case FUNC_INVITE_AUTOMA:
			if (access < 2)
				res = false;
			break;
		case FUNC_INVITE_MANUAL:
		case FUNC_CHATTING:
			if (_lang == LANG_JAPAN) {
				if (access < 2)
					res = false;
			}
			break;
		case FUNC_SERVER_CHANGE:
			if (access < 2)
				res = false;
			break;
		case FUNC_LIVEPC_WATCH:
			if (_lang != LANG_JAPAN) {
				if (access < 2)
					res = false;
			}
			break;
		case FUNC_LIVEPS_WATCH:
		case FUNC_LIVEAS_WATCH:
			if (_lang == LANG_JAPAN) {	// 일본어 유료계정 제한 대국실 이용제한
				if (access < 2)
					res = false;
			}
			break;
		// Record saving is refused only for Japanese users below level 2, and that refusal is
		// silent; elsewhere show is cleared but res stays true.
		case FUNC_GIBO_SAVING:
			if (_lang == LANG_JAPAN) {
				if (access < 2) {
					res = false;
					show = false;
				}
			} else
				show = false;
			break;
		// Never refused here; their count limits are applied by canAccess2.
		case FUNC_ANALYSIS:
		case FUNC_CANPUT:
			break;
		case FUNC_VIEW_PROBLEMS:
		case FUNC_VIEW_PROGIBO:
			if (access < 2)
				res = false;
			break;
		case FUNC_LIVEPC_COMMENT_WATCH:
			if (_lang == LANG_JAPAN) {
				if (access < 2)
					res = false;
			}
			break;
		case FUNC_DAEGUK_WATCH:
		case FUNC_CHAT_VIEW:
			break;
		}

		if (!res && show) {
			String lstr = OroBaduk.__getTopActivity().getString(R.string.MSG_NO_ACCESS);

			CMessageBox mb = new CMessageBox(4, 0, lstr);
			mb.show();
		}

		return res;
	}

	/**
	 * param is the count being requested: below level 2, an analysis with param 4 is refused while
	 * 3 passes, and the same limit of 3 applies to placement checks. Every other feature passes,
	 * and a refusal shows the no-access box.
	 */
	public static boolean canAccess2(int func, int param) {
		boolean res = true;
		int access = getMyKind();

		switch (func) {
		case FUNC_ANALYSIS:
			if (access < 2) {
				if (param > MAX_ANALYSIS_COUNT)
					res = false;
			}
			break;
		case FUNC_CANPUT:
			if (access < 2) {
				if (param > MAX_CANPUT_COUNT)
					res = false;
			}
			break;
		case FUNC_CHATTING:
		case FUNC_CHAT_VIEW:
		case FUNC_INVITE_AUTOMA:
		case FUNC_INVITE_MANUAL:
		case FUNC_SERVER_CHANGE:
		case FUNC_LIVEPC_WATCH:
		case FUNC_LIVEPS_WATCH:
		case FUNC_LIVEAS_WATCH:
		case FUNC_GIBO_SAVING:
		case FUNC_VIEW_PROBLEMS:
		case FUNC_VIEW_PROGIBO:
			break;
		}

		if (!res) {
			String lstr = CUtils.localString(R.string.MSG_NO_ACCESS, "");

			CMessageBox mb = new CMessageBox(4, 0, lstr);
			mb.show();
		}

		return res;
	}

	public static boolean canAccess3() {
		// Only single mode (_identy 0) is refused, so the unidentified state -1 passes.
		boolean res = !(_identy == 0);

		if (!res) {
			String lstr = CUtils.localString(R.string.MSG_SINGLE_MODE2, "현재 싱글모드입니다.");

			CMessageBox mb = new CMessageBox(0, 0, lstr);
			mb.show();
		}

		return res;
	}

	public static boolean isSingleMode() {
		return _identy == 0;
	}

	public static boolean didIdentified() {
		return _identy != -1;
	}

	public static int getMyKind() { // 권한 레벨
		// Guests and single mode give 0; otherwise the result is 1 for free, 2 for paid before
		// expiry, 3 for kind 15 (non-Japanese), 4 for kind 5, 5 for kind 4 while paid
		// (non-Japanese) and 10 for Japanese kind 1.
		if (_isguest || isSingleMode())
			return 0; // 비회원

		int kind = 0;
		int uk = CMyInfo._dbi.UKind;
		int yy, mm, dd;
		Calendar c = Calendar.getInstance();

		yy = c.get(Calendar.YEAR);
		// Calendar months start at zero, so 1 is added to match the stored month.
		mm = c.get(Calendar.MONTH) + 1;
		dd = c.get(Calendar.DATE);

		// 회원 만료일(yyyyMMdd)
		int date = CMyInfo._dbi.UDate;

		// Splits the yyyyMMdd integer arithmetically: for example, 12345678 gives y 1234, t 5678,
		// m 56 and d 78.
		int y = date / 10000;
		int t = date - y * 10000;

		int m = t / 100;
		int d = t - m * 100;

		if (_lang == LANG_JAPAN) {
			if (uk == 0) { // 무료회원/입단회원
				kind = 1;
			} else if (uk == 1) {	// 프로기사회원/준회원
				kind = 10;
			} else if (uk == 5)	{ // 플래티넘대국실
				kind = 4;
			} else { // 무료회원, 만료일 전이면 유료회원
				kind = 1;
				// A user is paid up to and including the expiry day: an earlier year, or the same
				// year with an earlier month, or the same month with today's day not past d.
				if (yy < y)
					kind = 2;
				else if (yy == y) {
					if (mm < m)
						kind = 2;
					else if (mm == m)
						if (dd <= d)
							kind = 2;
				}
			}
		} else {
			if (uk == 15) {		// 평생정회원
				kind = 3;
			} else if (uk == 5) { // 플래티넘대국실
				kind = 4;
			} else { // 무료회원
				kind = 1;
				if (yy < y)
					kind = 2;
				else if (yy == y) {
					if (mm < m)
						kind = 2;
					else if (mm == m)
						if (dd <= d)
							kind = 2;
				}

				// Kind 4 still within its paid period is reported as level 5 instead of 2.
				if (uk == 4 && kind == 2)
					kind = 5;
			}
		}

		return kind;
	}

	public static String getMyName2() {
		return _dbi.Nick;
	}

	public static String getMyState() { // 회원자격
		// A kind without a case, or a language other than the three handled, leaves st null, and
		// the result then reads "(null)".
		String st = null;
		int kind = getMyKind();

		if (_lang == LANG_SIMPIFIED_CHINESE) {	// 중국대국실
			if (kind == 0) {
				st = CUtils.localString(R.string.MSG_NOT_MEMBER, "비회원");
			} else {
				st = CUtils.localString(R.string.MSG_MEMBER, "회원");
			}
		} else if (_lang == LANG_JAPAN) {		// 일본대국실
			switch (kind) {
			case 0:
				st = CUtils.localString(R.string.MSG_NOT_MEMBER, "비회원");
				break;
			case 1:
				st = CUtils.localString(R.string.MSG_FREE_MEMBER, "무료회원");
				break;
			case 2:
				st = CUtils.localString(R.string.MSG_PAID_MEMBER, "유료회원");
				break;
			case 4:
				st = CUtils.localString(R.string.MSG_PAID_MEMBER, "유료회원");
				break;
			case 10:
				st = CUtils.localString(R.string.MSG_FREE_MEMBER, "무료회원");
				break;
			}
		} else if (_lang == LANG_KOREAN) {
			switch (kind) {
			case 0:
				st = CUtils.localString(R.string.MSG_NOT_MEMBER, "비회원");
				break;
			case 1:
				st = CUtils.localString(R.string.MSG_FREE_MEMBER, "무료회원");
				break;
			case 2:
				st = "정회원";
				break;
			case 3:
				st = "평생정회원";
				break;
			case 4:
				st = "기증평생정회원";
				break;
			case 5:
				st = "프리미엄회원";
				break;
			}
		}

		return "(" + st + ")";
	}

	/**
	 * Gives the same labels as getMyState without the parentheses, returning null where getMyState
	 * would give "(null)".
	 */
	public static String getMyState2() {		// getMyState 통합예정
		String st = null;
		int kind = getMyKind();

		if (_lang == LANG_SIMPIFIED_CHINESE) {
			if (kind == 0) {
				st = CUtils.localString(R.string.MSG_NOT_MEMBER, "비회원");
			} else {
				st = CUtils.localString(R.string.MSG_MEMBER, "회원");
			}
		} else if (_lang == LANG_JAPAN) {
			switch (kind) {
			case 0:
				st = CUtils.localString(R.string.MSG_NOT_MEMBER, "비회원");
				break;
			case 1:
				st = CUtils.localString(R.string.MSG_FREE_MEMBER, "무료회원");
				break;
			case 2:
				st = CUtils.localString(R.string.MSG_PAID_MEMBER, "유료회원");
				break;
			case 4:
				st = CUtils.localString(R.string.MSG_PAID_MEMBER, "유료회원");
				break;
			case 10:
				st = CUtils.localString(R.string.MSG_FREE_MEMBER, "무료회원");
				break;
			}
		} else if (_lang == LANG_KOREAN) {
			switch (kind) {
			case 0:
				st = CUtils.localString(R.string.MSG_NOT_MEMBER, "비회원");
				break;
			case 1:
				st = CUtils.localString(R.string.MSG_FREE_MEMBER, "무료회원");
				break;
			case 2:
				st = "정회원";
				break;
			case 3:
				st = "평생정회원";
				break;
			case 4:
				st = "기증평생정회원";
				break;
			case 5:
				st = "프리미엄회원";
				break;
			}
		}

		return st;
	}

	public static int getMyFlag() {
		char flag;
		// Guests use the flag stored by setGuestInfo; members use the flag of the record at
		// _selServer.
		Protocol.TDBMOUIPkt _dbi = getDbInfo();

		if (_isguest)
			flag = _dbi.Lang;
		else {
			Protocol.TServIRec rec = _dbi.ServI[_selServer];
			flag = rec.Flag;
		}

		return flag;
	}

	/**
	 * Type 1 selects the opponent chat list, while 2 and 3 share the general list; any other type
	 * yields null.
	 */
	public static ArrayList<String> getChatArray(int type) {
		ArrayList<String> array = null;

		switch (type) {
		case 1:
			array = CMyInfo._arrayChatMsgW;
			break;
		case 2:
		case 3:
			array = CMyInfo._arrayChatMsgG;
			break;
		}

		return array;
	}

	public static int getSizeChatMsg(int type) {
		int count = 0;
		ArrayList<String> array = null;

		// Uses the same type mapping as getChatArray, and an unknown type counts as 0.
		switch (type) {
		case 1:
			array = CMyInfo._arrayChatMsgW;
			break;
		case 2:
		case 3:
			array = CMyInfo._arrayChatMsgG;
			break;
		}

		if (array != null)
			count = array.size();

		return count;
	}

	public static void clearChatArray(int type) {
		ArrayList<String> array = null;

		// An unknown type clears nothing.
		switch (type) {
		case 1:
			array = CMyInfo._arrayChatMsgW;
			break;
		case 2:
		case 3:
			array = CMyInfo._arrayChatMsgG;
			break;
		}

		if (array != null)
			array.clear();
	}

	public static void clearAllChatArray() {
		if (CMyInfo._arrayChatMsgW != null)
			CMyInfo._arrayChatMsgW.clear();

		if (CMyInfo._arrayChatMsgG != null)
			CMyInfo._arrayChatMsgG.clear();
	}

	public static int isWarningUser() {
		int res = 0;
		// Japanese grades 9, 10 and 14 give 2; elsewhere grades 9 and 10 give 1 and grades 11 to
		// 14 give 2; any other grade gives 0.
		int g = _dbi.Grade;

		if (_lang == LANG_JAPAN) {
			if (g == 9 || g == 10 || g == 14)
				res = 2;
		} else {
			switch (g) {
			case 9: // 일반
			case 10: // 프리미엄
				res = 1;
				break;
			case 11: // 기증
			case 12: // 6개월
			case 13: // 1년
			case 14:
				res = 2;
				break;
			}
		}

		return res;
	}
}
