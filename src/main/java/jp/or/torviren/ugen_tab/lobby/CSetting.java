/*
 * Keeps the app's user preferences in static flags that any code can read, and shows them as a
 * checkbox list screen. loadSettings fills the flags from the "mySetting" SharedPreferences file,
 * and onCreateView copies them into the CSettingList rows. A checkbox click goes through SelectChk
 * to an on* handler, which updates the flag and writes that one key back; turning invitations on
 * or off also sends a packet to the server. Rows without a checkbox (search, help, event) open a
 * detail fragment in the details container. The static methods rely on OroBaduk.__rootActivity
 * being set.
 */
package jp.or.torviren.ugen_tab.lobby;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import java.util.StringTokenizer;

import jp.or.torviren.ugen_tab.OroBaduk;
import jp.or.torviren.ugen_tab.R;
import jp.or.torviren.ugen_tab.base.CBaseFragment;
import jp.or.torviren.ugen_tab.base.CMyInfo;
import jp.or.torviren.ugen_tab.base.CUtils;
import jp.or.torviren.ugen_tab.common.CBenefitEvent;
import jp.or.torviren.ugen_tab.common.CTitleBar;
import jp.or.torviren.ugen_tab.network.CNetwork;
import jp.or.torviren.ugen_tab.network.Protocol;

public class CSetting extends CBaseFragment {
	/**
	 * These row keys are the ListItem keys in CSettingList, and SelectChk and onSelectedItem
	 * switch on them: keys 1 to 7 are checkbox settings, and keys 8 to 10 open detail screens.
	 */
	static final int STATE_SOUND = 1;
	static final int STATE_INVITE = 2;
	static final int STATE_DEAGUKSAV = 3;
	static final int STATE_WATCHSAV = 4;
	static final int STATE_RSVSTONE = 5;
	static final int STATE_ISSHOWCHATMSG = 6;
	static final int STATE_ISZOOM = 7;
	static final int STATE_SEARCH = 8;
	static final int STATE_HELP = 9;
	static final int STATE_EVT = 10;
	/**
	 * These defaults apply until loadSettings runs, and they match the defaults it passes to
	 * getBoolean.
	 */
	static boolean _st_sound = true;
	static boolean _st_invite = true;
	static boolean _st_save1 = true;
	static boolean _st_save2 = true;
	static boolean _st_rsv_stone = true;

	static boolean _st_show_chatmsg = true;
	static boolean _st_autoupdate = true;
	static boolean _st_zoomin = false;
	
	/**
	 * isSound needs this to equal 1, so while it holds its initial -1, isSound returns false even
	 * when _st_sound is true.
	 */
	public static int __sound_on = -1; 

	
	public CTitleBar _titleBar = null;
	public CSettingList _list = null;
	LinearLayout _bgLine = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.csetting, null);

		_bgLine = (LinearLayout)view.findViewById(R.id.bglinear);
		
		_titleBar = (CTitleBar)view.findViewById(R.id.ctitlebar);
		String title = CUtils.localString(R.string.H_SETTING, "환경설정");
		_titleBar.SetTitle(title,"");
		
		_list = (CSettingList)view.findViewById(R.id.csettinglist);
		// The list stores the clicked row first, so GetSelectItemKey returns that row's key when
		// onSelectedItem runs.
		_list.SetChildClickListListener(new ExpandableListView.OnChildClickListener(){
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				_list.onChildClick(parent, v, groupPosition, childPosition, id);
				onSelectedItem(_list.GetSelectItemKey());
				return false;
			}
		});
		// The new state is copied into the row's ListItem (the adapter sets it as the tag) because
		// each row view is rebuilt from bchk; without this, a redraw would show the old state.
		_list.checkedClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				CheckBox chk = (CheckBox)v;
				chk.invalidate();
				CSettingList.ListItem itm = (CSettingList.ListItem)chk.getTag();
				itm.bchk = chk.isChecked();
				SelectChk(itm.nKey, chk.isChecked());
			}
		});
		// The adapter attaches the click listener and the tag only when a change listener is set,
		// so this empty listener is still needed.
		_list.checkedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {}
		});
		// The zoom flag has no row, so it is not pushed here.
		_list.SetSoundChk(_st_sound);
		_list.SetInviteChk(_st_invite);
		_list.SetSave1Chk(_st_save1);
		_list.SetSave2Chk(_st_save2);
		_list.SetRsvStoneChk(_st_rsv_stone);
		_list.SetChatMsgChk(_st_show_chatmsg);
		String ver = getVersion();
		_list.SetVer(ver);

		// The event row appears only while CMyInfo._isevent is true.
		_list.enableEvent(CMyInfo._isevent);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		((OroBaduk)getActivity()).onCallbackFragment();
	}	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * Adds or removes the event row to match the current event flag.
	 */
	public void onApplyEventOk() {
		_list.enableEvent(CMyInfo._isevent);
	}
	/**
	 * Keys 8 to 10 each add a detail fragment over R.id.details and pass the current title as
	 * "ptitle". Checkbox keys and -1 (nothing selected) open a transaction that is never
	 * committed, so nothing changes.
	 */
	public void onSelectedItem(int key) {
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		switch(key) {
		case STATE_SEARCH:
		{
			Bundle args = new Bundle();
			args.putString("ptitle", _titleBar.GetTitle());
			CSearchView sv = new CSearchView();
			sv.setArguments(args);
			ft.add(R.id.details, sv);
			ft.commit();
		}
		break;
		case STATE_HELP:
		{
			Bundle args = new Bundle();
			args.putString("ptitle", _titleBar.GetTitle());
			CHelpView hv = new CHelpView();
			hv.setArguments(args);
			ft.add(R.id.details, hv);
			ft.commit();
		}
		break;
		case STATE_EVT:
		{
			Bundle args = new Bundle();
			args.putString("ptitle", _titleBar.GetTitle());
			CBenefitEvent hv = new CBenefitEvent();
			hv.setArguments(args);
			ft.add(R.id.details, hv);
			ft.commit();
			break;			
			
		}
		}
	}
	/**
	 * Reads every flag from the preferences. If this never runs, the fields keep their declared
	 * defaults and the screen shows those.
	 */
	static public void loadSettings() {
		SharedPreferences pref = OroBaduk.__rootActivity.getSharedPreferences ("mySetting", Activity.MODE_PRIVATE);
		_st_sound = pref.getBoolean("sound", true);
		_st_invite = pref.getBoolean("invite", true);
		_st_save1 = pref.getBoolean("autu_save1", true);
		_st_save2 = pref.getBoolean("autu_save2", true);
		_st_rsv_stone = pref.getBoolean("rsv_stone", true);
		_st_show_chatmsg = pref.getBoolean("chat_msg", true);	
		_st_autoupdate = pref.getBoolean("autu_update", true);
		_st_zoomin = pref.getBoolean("zoomin", false);
	}

	/**
	 * Returns true only for the normal ringer mode; silent and vibrate both give false.
	 */
	static public boolean isRingMode() {
		AudioManager audioManager = (AudioManager) OroBaduk.__rootActivity
				.getBaseContext().getSystemService(Context.AUDIO_SERVICE);
		return (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL);
	}

	static public boolean isSound2() {
		return _st_sound;
	}
	/**
	 * Both the user's sound flag and __sound_on == 1 are needed.
	 */
	static public boolean isSound() {return (_st_sound && __sound_on == 1);}
	static public void setSound(boolean on) {_st_sound = on;}
	
	static public void loadSoundSetting() {
		SharedPreferences pref = OroBaduk.__rootActivity.getSharedPreferences ("mySetting", Activity.MODE_PRIVATE);
		_st_sound = pref.getBoolean("sound", true);
	}
	static public boolean isInvite() {return _st_invite;}
	static public boolean isSave1() {return _st_save1;}
	static public boolean isSave2() {return _st_save2;}
	static public boolean isRsvStone() {return _st_rsv_stone;}
	static public boolean isShowChatMsg() {return _st_show_chatmsg;}
	static public boolean isZoomIn() {return _st_zoomin;}
	/**
	 * Returns true whatever _st_autoupdate holds.
	 */
	static public boolean isAutoUpdate() {return true;}
	
	
	/**
	 * Returns the package versionName, or null if the package lookup fails.
	 */
	static public String getVersion() {
		String ver = null;
	   	try {
	    	ver = OroBaduk.__rootActivity.getPackageManager().getPackageInfo(OroBaduk.__rootActivity.getPackageName(), 0).versionName;
	    }
	    catch(PackageManager.NameNotFoundException e) {
	    	e.printStackTrace();
	    }
	    return ver;
	}
	// Builds the version as digits, padding each dot-separated part to two characters.
	static public String getVersionStr() {
		String val = "";
	   	try {
	    	String ver = OroBaduk.__rootActivity.getPackageManager().getPackageInfo(OroBaduk.__rootActivity.getPackageName(), 0).versionName;
			// For example, "1.2.10" becomes "01" + "02" + "10" = "010210". A part of three or more
			// characters is kept whole, and a failed lookup returns "".
			StringTokenizer st = new StringTokenizer(ver, ".");
			while(st.hasMoreElements()){
				String token = st.nextToken();
				if(token.length()<2)token = "0" + token;
				val += token;
			}
			return val;
	    }
	    catch(PackageManager.NameNotFoundException e) {
	    	e.printStackTrace();
	    }
	    return val;
	}
	/**
	 * Builds the same digit string, then parses it, so "1.2.10" gives 10210 because the leading
	 * zero drops. An empty string from a failed lookup, or a string too long for an int, makes
	 * Integer.valueOf throw NumberFormatException.
	 */
	static public int getVersionInt() {
		String val = "";
	   	try {
	    	String ver = OroBaduk.__rootActivity.getPackageManager().getPackageInfo(OroBaduk.__rootActivity.getPackageName(), 0).versionName;
			StringTokenizer st = new StringTokenizer(ver, ".");
			while(st.hasMoreElements()){
				String token = st.nextToken();
				if(token.length()<2)token = "0" + token;
				val += token;
			}
	    }
	    catch(PackageManager.NameNotFoundException e) {
	    	e.printStackTrace();
	    }
	    return Integer.valueOf(val);
	}
	
	/**
	 * Routes a checkbox row key to its handler; keys with no case, such as 8 to 10, are ignored.
	 */
	void SelectChk(int sel, boolean chk) {
		switch(sel) {
			case CSetting.STATE_SOUND:
				onSound(chk);
				break;
			case CSetting.STATE_INVITE:
				onInvite(chk);
				break;
			case CSetting.STATE_DEAGUKSAV:
				onSave1(chk);
				break;
			case CSetting.STATE_WATCHSAV:
				onSave2(chk);
				break;
			case CSetting.STATE_RSVSTONE:
				onRsvStone(chk);
				break;
			case CSetting.STATE_ISSHOWCHATMSG:
				onShowChatMsg(chk);
				break;
			case CSetting.STATE_ISZOOM:
				onZoomIn(chk);
				break;
		}
	}

	/**
	 * Writes one boolean key to "mySetting"; commit() writes synchronously.
	 */
	void saveSetting(String key, boolean v) {
		SharedPreferences pref = OroBaduk.__rootActivity.getSharedPreferences ("mySetting", Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(key, v);   
		edit.commit();
	}
	
	void onSound(boolean e) {
		// Each handler writes only when the value actually changes, so a repeated click with the
		// same state does nothing.
		if(_st_sound != e) {
			_st_sound = e;
			saveSetting("sound", e);
		}
	}
	void onInvite(boolean e) {
		if(_st_invite != e) {
			_st_invite = e;
			saveSetting("invite", e);
			
			// Tell the server whether invitations are accepted.
			Protocol.TParaPacket pp = new Protocol.TParaPacket();
			pp.PktKind = '\u659a';
			pp.PktSize = 12;
			pp.IUID = CMyInfo._IUID;
			pp.WPara = 0;
			// BPara is 0 when invitations are accepted and 5 when they are refused; PktSize gives
			// the byte count for both setpack and send.
			pp.BPara = (char)( (_st_invite)?0:5);
			
			byte[] b = pp.setpack(pp.PktSize);
			CNetwork.getInstance().send(b, pp.PktSize);			
		}
	}
	void onSave1(boolean e) {
		if(_st_save1 != e) {
			_st_save1 = e;
			saveSetting("autu_save1", e);
		}
	}
	void onSave2(boolean e) {
		if(_st_save2 != e) {
			_st_save2 = e;
			saveSetting("autu_save2", e);
		}
	}
	
	void onRsvStone(boolean e) {
		if(_st_rsv_stone != e) {
			_st_rsv_stone = e;
			saveSetting("rsv_stone", e);
		}
	}
	
	void onShowChatMsg(boolean e) {
		if(_st_show_chatmsg != e) {
			_st_show_chatmsg = e;
			saveSetting("chat_msg", e);
		}
	}
	/**
	 * Besides saving the flag, this starts or stops the network's periodic user updates to match
	 * it.
	 */
	void onAutoUpdate(boolean e) {
		if(_st_autoupdate != e) {
			_st_autoupdate = e;
			saveSetting("autu_update", e);
			if(_st_autoupdate)
				CNetwork.getInstance().startUpdateUsers();
			else
				CNetwork.getInstance().stopUpdateUsers();
		}
	}
	
	void onZoomIn(boolean e) {
		if(_st_zoomin != e) {
			_st_zoomin = e;
			saveSetting("zoomin", e);
		}
	}
}
