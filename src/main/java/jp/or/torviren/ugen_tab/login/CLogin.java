/*
 * Runs login as a series of network connections, and _mode says which request each connection
 * sends once it opens. On start it fills in the saved account, shows the keyboard for the first
 * empty field and connects in mode 1 to ask for server info. Reply 54000 sets _canAccess and
 * enables the login and guest buttons. A member login connects to the DB host in mode 2. Reply
 * 10020 then leads, after a ban check and sometimes an event check, to checkLevel, which may ask
 * for a level before conGameServer reconnects in mode 3. A guest goes straight to the game server
 * in mode 4. net_handleUI reads _hp and _op, which net_handleData fills for the same packet kinds,
 * and finishes the screen on 22020 or 36005.
 */
package jp.or.torviren.ugen_tab.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import jp.or.torviren.ugen_tab.OroBaduk;
import jp.or.torviren.ugen_tab.R;
import jp.or.torviren.ugen_tab.base.CBaseActivity;
import jp.or.torviren.ugen_tab.base.CMyInfo;
import jp.or.torviren.ugen_tab.base.CScheduler;
import jp.or.torviren.ugen_tab.base.CUtils;
import jp.or.torviren.ugen_tab.common.CMessageBox;
import jp.or.torviren.ugen_tab.lobby.CSetting;
import jp.or.torviren.ugen_tab.network.CNetwork;
import jp.or.torviren.ugen_tab.network.Protocol;

public class CLogin extends CBaseActivity {

	Button _btn_login, _btn_guest, _btn_register, _btn_single;
	EditText _e_uid, _e_pwd;
	
	/**
	 * connectNet writes the address and port here, and onConnectNet reads them.
	 */
	String _net_addr;
	int _net_port, _mode;
	/**
	 * _canAccess stays false until reply 54000 arrives, and while it is false the login and guest
	 * buttons only retry the server info request. _ver_check gates the member finish on
	 * 22020/36005.
	 */
	boolean _canAccess = false, _ver_check = false;
	InputMethodManager _immKeyboard = null;

	/**
	 * Holds the 10015 reply of a mode 2 login, and its IUID chooses the error message in
	 * net_handleUI.
	 */
	Protocol.THeadPacket _hp = new Protocol.THeadPacket();
	/**
	 * Holds the 36090 reply, whose Para is the version the server requires.
	 */
	Protocol.TOWPaPacket _op = new Protocol.TOWPaPacket();
	/**
	 * The row index picked in the level dialog, or -1 before any pick.
	 */
	int _sel_level = -1;
	int _idbyteCnt = 0;
	int _idStrCnt = 0;
	/**
	 * The ID text before the latest edit, put back when an edit makes it too long.
	 */
	String _beforeIDstr = "";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		_btn_login = (Button) findViewById(R.id.btn_login);
		_btn_login.setText(CUtils.localString(R.string.TIT_LOGIN, "로그인"));
		
		_btn_guest = (Button) findViewById(R.id.btn_guest);
		_btn_guest.setText(CUtils.localString(R.string.BTN_GUEST_LOGIN, "게스트"));
		
		_btn_single = (Button) findViewById(R.id.btn_single);
		_btn_single.setText(CUtils.localString(R.string.MSG_SINGLE_MODE, "싱글모드"));
		if (CMyInfo._lang == 2)
			_btn_single.setVisibility(View.GONE);
		
		_btn_register = (Button) findViewById(R.id.btn_register);
		_btn_register.setText(CUtils.localString(R.string.BTN_REGISTER,	"회원가입"));
		
		_e_uid = (EditText) findViewById(R.id.uid);
		_e_pwd = (EditText) findViewById(R.id.upwd);
		
		_e_uid.setSingleLine(true);
		// This character limit applies only to the password. The ID is limited separately by byte
		// count in the watcher below.
		int maxLength = 10;
		InputFilter[] filterArray = new InputFilter[1];
		filterArray[0] = new InputFilter.LengthFilter(maxLength);
		_e_pwd.setFilters(filterArray);
		
		_e_uid.addTextChangedListener(new TextWatcher() 
	    { 
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
	        }

			@Override 
			public void beforeTextChanged(CharSequence s, int start, int count, int after) 
	        {
				String str = _e_uid.getText().toString();
				_idbyteCnt = str.getBytes().length;
				_idStrCnt = str.length();
				_beforeIDstr = str;
	        }

			@Override 
			public void afterTextChanged(Editable s) 
	        { 
				String str = _e_uid.getText().toString();
				// getBytes uses the platform default charset, which is UTF-8 on Android, so ten
				// ASCII digits pass but four Korean syllables (12 bytes) are rejected.
				if(str.getBytes().length > 10) 
				{
					// setText runs the watcher again, but the restored text is within the limit,
					// so it does not repeat.
					_e_uid.setText(_beforeIDstr);
					// setText moves the cursor to the start, so it is put back at the end.
					_e_uid.setSelection(_e_uid.getText().length());
				} 
            }
	           
	    }); 
		
		String suid = CMyInfo.getMyId();
		String spwd = CMyInfo.getMyPwd();
		if (!suid.equals(""))
			_e_uid.setText(suid);
			
		if (!spwd.equals(""))
			_e_pwd.setText(spwd);

		// Keyboards that honour these private options open the ID in numeric input and the
		// password in English.
		_e_uid.setPrivateImeOptions("defaultInputmode=numeric;");

		_e_pwd.setPrivateImeOptions("defaultInputmode=english;");

		_immKeyboard = (InputMethodManager) CLogin.this.getSystemService(CLogin.this.INPUT_METHOD_SERVICE);
		
		if (_e_uid.getText().length() <= 0)
			ShowkeyBoard(_e_uid);
		else if (_e_pwd.getText().length() <= 0)
			ShowkeyBoard(_e_pwd);
		else
			HidekeyBoard();
		
		// The server list's reply goes to the top activity, so this screen must be on top before
		// it asks.
		OroBaduk.__setTopActivity(this, true);
		openNetwork();
	}
	
	/**
	 * Shows the keyboard after a 500 ms delay on OroBaduk's shared handler. SHOW_FORCED keeps it
	 * open until it is hidden explicitly, which is why pause, stop and destroy all call
	 * HidekeyBoard.
	 */
	public void ShowkeyBoard(final EditText edit) {
		OroBaduk.__gHandler.postDelayed(new Runnable() {
			public void run() {
				_immKeyboard = (InputMethodManager)CLogin.this.getSystemService(CLogin.this.INPUT_METHOD_SERVICE);
				_immKeyboard.showSoftInput(edit, InputMethodManager.SHOW_FORCED);
			}
		}, 500);
		
	}
	
	/**
	 * Hides the keyboard from both fields, because either one may own it. _immKeyboard is set in
	 * onCreate before any caller runs.
	 */
	public void HidekeyBoard() {
		_immKeyboard.hideSoftInputFromWindow(_e_uid.getWindowToken(),0);
		_immKeyboard.hideSoftInputFromWindow(_e_pwd.getWindowToken(),0);
	}
	
	@Override
	protected void onDestroy() {
		HidekeyBoard(); 
		super.onDestroy();
	}
	
	@Override
	public void onStop() {
	    HidekeyBoard();
	    super.onStop();
	}
	
	@Override
	protected void onPause()
	{
		HidekeyBoard();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registers again on return from registration, so that network replies reach this screen.
		OroBaduk.__setTopActivity(this, true);
	}

	public void onClickLogin(View v) {
		// Without server access, the button only retries the server info request.
		if (!_canAccess) {
			openNetwork();
		} else {
			String sid = _e_uid.getText().toString();
			String spwd = _e_pwd.getText().toString();
			
			int l1= sid.length();
			int l2 = spwd.length();
			// Both fields must be non-empty, checked by character count.
			if (l1 == 0 || l2 == 0) {
				String lstr = CUtils.localString(R.string.MSG_INPUT_IDPASSWORD, "아이디 및 비밀번호를 입력하세요.");
				CMessageBox mbox = new CMessageBox(CMessageBox.MBS_OK, 0, lstr);
				mbox.show();
			} else {
				_mode = 2;
				CMyInfo._isguest = false;
				OroBaduk.__start_nipp(CUtils.localString(R.string.MSG_LOGINING, "로그인 중..."));
				connectNet(CMyInfo._dbhost, 7447);
			}
		}
	}
	
	public void onClickGuest(View v) {
		if (!_canAccess) {
			openNetwork();
		} else {
			// A guest skips the account login and the level step and connects to the game server
			// on port 7002 in mode 4.
			_mode = 4;
			CMyInfo._isguest = true;
			OroBaduk.__start_nipp(CUtils.localString(R.string.MSG_LOGINING, "로그인 중..."));
			CMyInfo.setGameServer();
			String addr = CMyInfo.getCurServerAddr(true);
			connectNet(addr, 7002);
		}
	}
	
	public void onClickSingle(View v) {
		// Single mode closes the screen without any network use.
		CMyInfo._identy = 0;
		HidekeyBoard();
		CLogin.this.finish();
	}
	
	public void onClickReg(View v) {
		Intent intent = new Intent(this, CRegMember.class);
		startActivity(intent);
	}

	void connectNet(String addr, int port) {
		_net_addr = addr;
		_net_port = port;
		onConnectNet();
	}
	
	public void openNetwork() {

		// Once access is granted this only re-enables the buttons. Otherwise it clears the version
		// check and asks for server info again.
		if (_canAccess) {
			_btn_login.setEnabled(true);
			_btn_guest.setEnabled(true);
		} else {
			_ver_check = false;
			_mode = 1;
			connectNet(CMyInfo._dbhost, 7447);
		}
	}
	
	/**
	 * _mode decides the request sent after the connection opens: 1 server info, 2 account login, 3
	 * game server login, 4 guest login. If the connection fails, the busy indicator that a login
	 * started stops, a message is shown and _mode keeps its value.
	 */
	void onConnectNet() 
	{
		boolean ok = false;

		CNetwork net = CNetwork.getInstance();
		// open is tried only when canOpenNetwork returns true. A false from either shows the
		// no-internet message.
		if (CNetwork.canOpenNetwork() && net.open(_net_addr, _net_port, _mode)) {
			ok = true;
		}
		
		if (!ok) {
			OroBaduk.__stop_nipp();
			String lstr = CUtils.localString(R.string.MSG_INVALID_INTERNET, "인터넷에 연결되어 있지 않습니다.");
			CMessageBox mbox = new CMessageBox(CMessageBox.MBS_OK, 0, lstr);
			mbox.show();
		} else {
			switch (_mode) {
			case 1:
				net.getSvrInfo();
				break;
			case 2: {
					String sid = _e_uid.getText().toString();
					String spwd = _e_pwd.getText().toString();
					// The credentials are read from the fields at connect time, not when the
					// button was pressed.
					net.loginDbMo(sid, spwd);
				}
				break;
			case 3:
				net.loginMo();
				break;
			case 4:
				net.loginGuest();
				break;
			}
		}
	}
	
	//기력 선택
	void choiceLevel(final String name) {
		String dan = CUtils.localString(R.string.LVL_DAN, "단");
		String gyup = CUtils.localString(R.string.LVL_GYUP, "급");
		// Rows 0–3 are 4 dan down to 1 dan, and rows 4–28 are 1 gyup to 25 gyup.
		String[] array_items = {
				"4" + dan, "3" + dan, "2" + dan, "1" + dan,
				"1" + gyup, "2" + gyup, "3" + gyup, "4" + gyup, "5" + gyup, "6" + gyup, "7" + gyup, "8" + gyup, "9" + gyup, "10" + gyup,
				"11" + gyup, "12" + gyup, "13" + gyup, "14" + gyup, "15" + gyup, "16" + gyup, "17" + gyup, "18" + gyup, "19" + gyup, "20" + gyup,
				"21" + gyup, "22" + gyup, "23" + gyup, "24" + gyup, "25" + gyup
		};
		
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle(CUtils.localString(R.string.MSG_LVSEL, "기력선택"));
		ab.setPositiveButton(CUtils.localString(R.string.MB_OK, "확인"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	Log.d("CLogin", "onClick=" + _sel_level);
            	int lvl;
            	// Row i below 4 maps to 36 − i, so 4 dan is 36 and 1 dan is 33. Other rows map to
            	// i − 3, so 1 gyup is 1 and 25 gyup is 25.
            	if (_sel_level < 4)
            		lvl = 32 + 4 - _sel_level;
            	else 
            		lvl = _sel_level - 4 + 1;

            	// The level is sent on the account connection, before conGameServer closes it.
            	Protocol.TDBGlvlPkt dg = new Protocol.TDBGlvlPkt();
				dg.PktKind = 53040;
				dg.PktSize = 16;
				dg.Name = name;
				dg.Glvl = (char)lvl;
				byte[] buf = dg.setpack(dg.PktSize);
				CNetwork.getInstance().send(buf, dg.PktSize);
				
				// Stored locally as well, so later level checks see a non-zero value.
				CMyInfo._dbi.Level = (byte)lvl;

				conGameServer();
            }
    	});

		ab.setNegativeButton(CUtils.localString(R.string.MB_CANCEL, "취소"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Cancel ends the login by closing the connection.
				CNetwork.getInstance().close();
			}
    	});
		// -1 starts the list with no row selected.
		ab.setSingleChoiceItems(array_items, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				_sel_level = whichButton;
				((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
			}
		});
		// OK stays off until a level is chosen, so no level is sent without a choice.
		ab.show().getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
	}
	
	/**
	 * Switches from the account connection to the game server: it picks the server, closes the
	 * current connection and reconnects on port 7002 in mode 3.
	 */
	void conGameServer() {
		CMyInfo.setGameServer();

		CNetwork net = CNetwork.getInstance();
		net.close();

		String addr = CMyInfo.getCurServerAddr(true);
		PackageInfo pi;
		try {
			pi = this.getPackageManager().getPackageInfo( this.getPackageName(), 0);
			boolean isDebuggable = (0 != ( pi.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
			if (!isDebuggable) {
				addr = CMyInfo.getCurServerAddr(true);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		_mode = 3;
		connectNet(addr, 7002);
	}
	
	public void checkLevel() {
		String sid, spwd;
		sid = _e_uid.getText().toString();
		spwd = _e_pwd.getText().toString();
		// The account is saved only after reply 10020 has accepted it.
		CMyInfo.saveMyAccount(sid, spwd);
		if (CMyInfo._dbi.Level == 0) {
			// The dialog is posted to OroBaduk's handler rather than built inside the network
			// callback that reaches checkLevel.
			OroBaduk.__gHandler.post(new Runnable() {
				@Override
				public void run() {
					choiceLevel(sid);
				}
			});
	    } else {
	    	conGameServer();
	    }
	}

	@Override
	public void net_onOpen(int error) {
	}

	@Override
	public void net_handleData(byte[] buff) {
		Protocol.THeadPkt head = new Protocol.THeadPkt();
		// Only the header is read first, to get the kind. Each case then unpacks the whole buffer
		// into the type for that kind.
		head.unpack(buff);
		int kind = head.PktKind;

		switch (kind) {
		case 10015:
			CNetwork.getInstance().close();
			// The header is kept only for a member login, because net_handleUI shows its error
			// only in mode 2.
			if (_mode == 2) {
				_hp.unpack(buff);
			}
			break;
		case 10020:
			int res = CMyInfo.isWarningUser();
			// Result 2 blocks the account. Any other result goes on with the login.
			if (res == 2) {
				CNetwork.getInstance().close();
				String lstr = CUtils.localString(R.string.MSG_INVALID_USER,	"해당 아이디는 이용정지 상태입니다.");
				if (lstr != null) {
					CMessageBox mbox = new CMessageBox(CMessageBox.MBS_OK, 0, lstr);
					mbox.show();
				}
			} else {
				// For language 2, reply 57800 from the event check reaches checkLevel after
				// _isevent is set.
				if (CMyInfo._lang == 2) {
					CNetwork.getInstance().checkEvent();
				} else 
					checkLevel();
			}
			break;
		case 54000:
			_canAccess = true;
			break;
		case 36090:
			_op.unpack(buff);
			break;
		case 57800:
			{
				Protocol.TDBCPonPkt dp = new Protocol.TDBCPonPkt();
				dp.unpack(buff);
				int code = dp.Code;
				if (code == 1)
					CMyInfo._isevent = true;
				else
					CMyInfo._isevent = false;
				checkLevel();
			}
			break;
		}
	}

	@Override
	public void net_handleUI(int kind) {
		// The busy indicator stops for every kind, including kinds with no case below.
		OroBaduk.__stop_nipp();
		String lstr = null;
		switch (kind) {
		case 10015:
			if (_mode == 2) {
				lstr = null;
				// Codes 10010 and 10000 both give the ID message and 10005 the password message.
				// Any other value is only logged before the box is shown.
				if (_hp.IUID == 10010) {
					lstr = CUtils.localString(R.string.MSG_INVALID_ID, "아이디가 올바르지 않습니다.");
				} else if (_hp.IUID == 10005) {
					lstr = CUtils.localString(R.string.MSG_INVALID_PWD, "비밀번호가 올바르지 않습니다.");
				} else if (_hp.IUID == 10000) {
					lstr = CUtils.localString(R.string.MSG_INVALID_ID, "아이디가 올바르지 않습니다.");
				} else {
					Log.d("", "iudi=" + (int) _hp.IUID);
				}

				CMessageBox mbox = new CMessageBox(CMessageBox.MBS_OK, 0, lstr);
				mbox.show();
			}
			break;
		case 54000:
			_btn_login.setEnabled(true);
			_btn_guest.setEnabled(true);
			break;
		case 36090:
			{
				int cur_v = _op.Para;
				String str = CSetting.getVersionStr();// 현재 버젼을 구합니다.
				int v = Integer.parseInt(str);
				if (CMyInfo._lang == 2) {
					_ver_check = true;
				} else {
					// The login stops when the local version is lower than the required one. For
					// example, local 120 and required 121 closes the connection and asks for an
					// update. Language 2 skips this comparison.
					if (v < cur_v) {
						CNetwork.getInstance().close();
						String msg = CUtils.localString(R.string.MSG_LATEST_VER, "최신 프로그램으로 업데이트(Update)하신 후 이용하여 주십시오.");
						CMessageBox mbox = new CMessageBox(CMessageBox.MBS_OK, 0, msg);
						mbox.show();
					} else {
						_ver_check = true;
					}
				}
			}
			break;
		case 22020:
		case 36005:
			// A member must have passed the version check. A guest finishes without it.
			if (_ver_check || CMyInfo._isguest) {
				CScheduler.getInstance().start();
				CNetwork.getInstance().startPing();
				CNetwork.getInstance().startUpdateUsers();
				HidekeyBoard();
				CMyInfo._state = 1;
				this.finish();
			}
			break;
		}
	}

	@Override
	public void net_onClose() {
	}
	
	//CNetwork 메시지
	@Override
	public void net_onCloseForcibly() {
	}
	
	@Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
        	// Back sets _state to 4 and closes the screen, and the key still reaches the base
        	// class.
        	CMyInfo._state = 4;
        	this.finish();
        }
        return super.onKeyDown(keyCode, event);
	}
}
