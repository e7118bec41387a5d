/*
 * Lets the user type a string, match it against the names of online users and of both players in
 * each game, and fill one list with the results. Each row carries a key and a type: 1 for a user
 * who can be invited, 0 for a user who cannot, and 2 for a game. The search button clears the
 * list, runs the user pass and then the game pass, and shows a message when nothing matched.
 * Confirming a selected row either sends an invite packet for that user or opens CWatchBoard for
 * that game slot. The soft keyboard is hidden on a touch in the list, on search, and when the
 * fragment pauses, stops or is destroyed.
 */
package jp.or.torviren.ugen_tab.lobby;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import jp.or.torviren.ugen_tab.OroBaduk;
import jp.or.torviren.ugen_tab.R;
import jp.or.torviren.ugen_tab.base.CBaseFragment;
import jp.or.torviren.ugen_tab.base.CMyInfo;
import jp.or.torviren.ugen_tab.base.CUtils;
import jp.or.torviren.ugen_tab.common.CGamesMgr;
import jp.or.torviren.ugen_tab.common.CMessageBox;
import jp.or.torviren.ugen_tab.common.CSearchBar;
import jp.or.torviren.ugen_tab.common.CTitleBar;
import jp.or.torviren.ugen_tab.common.CUserMgr;
import jp.or.torviren.ugen_tab.games.CWatchBoard;
import jp.or.torviren.ugen_tab.network.CNetwork;
import jp.or.torviren.ugen_tab.network.Protocol;

public class CSearchView extends CBaseFragment implements View.OnKeyListener, View.OnTouchListener, View.OnClickListener {

	//----------------------------------------------------------------------------
	//  Fields
	//----------------------------------------------------------------------------
	static final int SCROLL_MAX = 100000;
	public Intent m_parent = null;

	public CTitleBar _titleBar = null;
	public CSearchBar _searchBar = null;
	public CSearchViewList _list = null;
	/**
	 * Set in onCreateView, so HidekeyBoard must not run before the view exists.
	 */
	InputMethodManager _immKeyboard = null;

	//----------------------------------------------------------------------------
	//  Initialize Fns
	//----------------------------------------------------------------------------
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.csearchview, null);

		_titleBar = (CTitleBar)view.findViewById(R.id.ctitlebar);
        String title = CUtils.localString(R.string.TIT_SEARCH_TARGET, "대국상대자 찾기");
		_titleBar.SetTitle(title, "");

		// The fragment must be created with an arguments Bundle; "ptitle" becomes the label of the
		// left title-bar button.
		String s = getArguments().getString("ptitle");
		_titleBar.SetLeftButton(s, 0, new View.OnClickListener() {
			public void onClick(View v) {
				// Removes this fragment in its own transaction and then calls jPop, pairing the
				// jPush made in onStart.
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.remove(CSearchView.this);
				ft.commit();
				
				((OroBaduk)getActivity()).jPop();
			}
		});

		_searchBar = (CSearchBar)view.findViewById(R.id.searchbar);
		_searchBar.SetSearchBtnListener(this);

		_list = (CSearchViewList)view.findViewById(R.id.csearchviewlist);
		_list.SetListTouchListener(this);
		// Both this listener and the item listener below read the current selection and route it
		// through onSelectedItem. The item listener only fires on a repeat tap of an already
		// selected row whose type is not 0, because of CSearchViewList.onItemClick.
		_list.SetOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CSearchViewList.ListItem itm = _list.GetSelItem();
				onSelectedItem(itm.nKey, itm.type);
			}
		});
		_list.SetListClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CSearchViewList.ListItem itm = _list.GetSelItem();
				onSelectedItem(itm.nKey, itm.type);
			}
		});

		_immKeyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

		return view;
	}
	
	public void HidekeyBoard() {
		// Uses the search field's window token with flags 0, so the keyboard closes no matter how
		// it was opened.
		_immKeyboard.hideSoftInputFromWindow(_searchBar.getEditText().getWindowToken(), 0);
	}

	@Override
	public void onStart() {
		// Runs on every start, not only the first, so jPush can be called again after the fragment
		// is restarted.
		super.onStart();

		((OroBaduk)getActivity()).jPush(this);
	}

	@Override
	public void onDestroy() {
		HidekeyBoard();
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		HidekeyBoard();
		super.onPause();
	}

	@Override
	public void onStop() {
		HidekeyBoard();
		super.onStop();
	}

	//----------------------------------------------------------------------------
	//  Override( Event Binding Fn )
	//----------------------------------------------------------------------------
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Returning false leaves key events to default handling.
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only single-pointer touches are checked, and only ACTION_DOWN acts. Returning false lets
		// the list still scroll and receive item clicks.
		final int act = event.getAction();
		int evCnt = event.getPointerCount();

		if (evCnt == 1) {
			switch (act) {
				case MotionEvent.ACTION_DOWN:
					HidekeyBoard();
					break;

				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
					break;
				case MotionEvent.ACTION_CANCEL:
					break;
			}
		}

		return false;
	}

	//----------------------------------------------------------------------------
	//  Events
	//----------------------------------------------------------------------------
	public void onSelectedItem(int nKey, int nType) {
		// Type 1 sends an invite. Any other type is treated as a game slot and opens the watch
		// screen.
		if(nType == 1) {
			onInvite(nKey);
		}
		else {
			watchGame(nKey);
		}
	}

	@Override
	public void onClick(View v) {
		HidekeyBoard();
		search(_searchBar.getEditText().getText().toString());
	}


	//----------------------------------------------------------------------------
	//  Util Fns
	//----------------------------------------------------------------------------
	void onInvite(int nIUID) {
		// Nothing is sent and no message is shown when the access check fails or the user is no
		// longer found by IUID.
		if (CMyInfo.canAccess(5)) {
			Protocol.TMODURec rec = null;
			rec = CUserMgr.getInstance().lookup(nIUID);

			if (rec != null) {
				Protocol.TCallPacket cp = new Protocol.TCallPacket();
				cp.PktKind = '\u7922';
				// PktSize is written into the packet and also used as the number of bytes passed
				// to send.
				cp.PktSize = '\u0010';
				cp.CUID = CMyInfo._IUID;
				// Only the low 8 bits of each CUID are kept. For example, 0x1234 becomes 0x34.
				cp.CCID = (char) (CMyInfo._CUID & 0xFF);
				cp.TUID = rec.IUID;
				cp.TCID = (char) (rec.CUID & 0xFF);
				cp.Slot = 0;
				cp.ChkC = cp.ChkS = 0;

				byte[] b = cp.setpack(cp.PktSize);
				CNetwork.getInstance().send(b, cp.PktSize);

				String nick = rec.Name;
				// Masking with 0x00FF turns a negative byte value into its unsigned form, for
				// example -1 into 255, before it is converted to a rank string.
				String rank = CUtils.glvl2str(0x00FF & rec.Glvl);

                String msg_to = CUtils.localString(R.string.MSG_TO, "님에게");
				String msg = nick + msg_to + "(" + rank + ") ";
                String msg_invite = CUtils.localString(R.string.MSG_INVITE, "대국신청을 하였습니다.");
				msg += msg_invite;
				CMessageBox mbox = new CMessageBox(CMessageBox.MBS_NONE, 0, msg);
				mbox.show();
			}
		}
	}

	void watchGame(int nSlotN) {
		// The slot number selects the game record, and its fields are copied into int extras for
		// CWatchBoard. The level fields are masked to 0 to 255 in the same way as in onInvite.
		if (CMyInfo.canAccess(1)) {
			Protocol.TMODSRec rc = CGamesMgr.getInstance().lookup(nSlotN);
			Intent in = new Intent(getActivity(), CWatchBoard.class);
			in.putExtra("SlotN", (int) rc.SlotN);
			in.putExtra("GameN", (int) rc.GameN);
			in.putExtra("nUser", (int) rc.nUser);
			in.putExtra("MoveS", (int) rc.MoveS);
			in.putExtra("Handi", (int) rc.Handi);
			in.putExtra("BLang", (int) rc.BLang);
			in.putExtra("WLang", (int) rc.WLang);
			in.putExtra("BGlvl", rc.BGlvl & 0xFF);
			in.putExtra("WGlvl", rc.WGlvl & 0xFF);
			in.putExtra("BName", rc.BName);
			in.putExtra("WName", rc.WName);
			in.putExtra("BNick", rc.BNick);
			in.putExtra("WNick", rc.WNick);
			startActivity(in);
		}
	}

	void search(String skey) {
        String lstr;

		// The RemoveAll override in CSearchViewList also clears the selection, so a row selected
		// in an earlier search does not stay selected.
		_list.RemoveAll();
		searchInUsers(skey);
		searchInGames(skey);

		// The message is shown only when neither the user pass nor the game pass added a row.
		if(_list.GetCount() == 0) {
            lstr = CUtils.localString(R.string.MSG_NOTFOUND_USER, "접속자 중에 일치하는 사용자가 없습니다.");
			CMessageBox mbox = new CMessageBox(CMessageBox.MBS_NONE, 0, lstr);
			mbox.show();
		}
	}

	void searchInUsers(String skey) {
		int cnt = CUserMgr.getInstance().count();
		if(cnt == 0) return;

		// Masked once outside the loop, because it is the same for every record compared.
		int nMyGolvl = 0x00FF & CMyInfo._Golvl;

		for(int i = 0; i < cnt; i++) {
			Protocol.TMODURec rec = CUserMgr.getInstance()._users.get(i);
			// Your own record is never listed.
			if(rec.IUID == CMyInfo._IUID)
				continue;
			String sname = rec.Name;
			// Uses a case-sensitive substring match on the name.
			if(sname.contains(skey) == true) {
				int nOGolvl = 0x00FF & rec.Glvl;
				// isInviteState chooses the row type: 1 when inviting is possible, 0 otherwise.
				// Both kinds of row get the same right-hand label.
				boolean isOpen = CUtils.isInviteState(rec.Open, nMyGolvl, nOGolvl);
				String str = sname + " " + CUtils.glvl2str(0x00FF & rec.Glvl);
				// The flag passed is Lang minus one. For example, a Lang of 3 makes the cell look
				// up the drawable "nflag2".
				int nFlag = rec.Lang;
                String left = CUtils.localString(R.string.MSG_READY, "대기");
				if (isOpen) {
					// The name and rank go into the left title and the status label into the right
					// title.
					_list.AddList(rec.IUID, nFlag - 1, str, left, 1);
				} else {
					_list.AddList(rec.IUID, nFlag - 1, str, left, 0);
				}
			}
		}
	}

	void searchInGames(String skey) {
		int cnt = CGamesMgr.getInstance().count();
		if(cnt == 0) return;
        String s_daeguk, s_bun, s_into;

        s_daeguk = CUtils.localString(R.string.LAB_DAEGUK, "대국");
        s_bun = CUtils.localString(R.string.MSG_NO, "번");
        s_into = CUtils.localString(R.string.LAB_INTO_ROOM, "입실");

		for(int i = 0; i < cnt; i++) {
			Protocol.TMODSRec rec = CGamesMgr.getInstance()._games.get(i);
			int myflag = CMyInfo.getMyFlag();
			if(CMyInfo._dbi.Lang != myflag) continue;
			String sname = rec.BName;
			// Black and white are tested separately, so a game where both names match adds two
			// rows with the same slot key.
			if(sname.contains(skey) == true) {
				int nglvl = 0x00FF & rec.BGlvl;
				String str = sname + " " + CUtils.glvl2str(nglvl);
				int nFlag = rec.BLang;
				// With the default strings, slot 7 gives the right-hand text "대국 (7번 입실)".
				String left = s_daeguk + " (" + (int) rec.SlotN + s_bun + " " + s_into + ")";
				_list.AddList(rec.SlotN, nFlag - 1, str, left, 2);
			}
			sname = rec.WName;
			if(sname.contains(skey) == true) {
				int nglvl = 0x00FF & rec.WGlvl;
				String str = sname + " " + CUtils.glvl2str(nglvl);
				int nFlag = rec.WLang;
                String left = s_daeguk + " (" + (int) rec.SlotN + s_bun + " " + s_into + ")";
				_list.AddList(rec.SlotN, nFlag - 1, str, left, 2);
			}
		}
	}

} // class CSearchView
