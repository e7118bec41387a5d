/*
 * A fragment that shows a title bar above a ten-entry side menu. Tapping an entry first moves the
 * list's highlight, then reports the selected key to the hosting OroBaduk activity through
 * onSelectedMenu. The title bar's right button calls onReConnect on that activity. update(type)
 * restyles the title text and that button for single mode, connected, or disconnected.
 */
package jp.or.torviren.ugen_tab.common;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import jp.or.torviren.ugen_tab.OroBaduk;
import jp.or.torviren.ugen_tab.R;
import jp.or.torviren.ugen_tab.base.CBaseFragment;
import jp.or.torviren.ugen_tab.base.CMyInfo;
import jp.or.torviren.ugen_tab.base.CUtils;

public class CMenu extends CBaseFragment {
	CTitleBar _titleBar = null;
	CMenuList _list = null;

	@Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final	Bundle savedInstanceState) {
		// The views are looked up in this inflated layout before anything else runs; AddList and
		// update check _titleBar and _list for null and do nothing until this has happened.
		View view = inflater.inflate(R.layout.cmenu, null);

		_titleBar = (CTitleBar)view.findViewById(R.id.ctitlebar);
		_list  = (CMenuList)view.findViewById(R.id.cmenulist);
		// The list's own onItemClick runs first so that GetSelectItemKey already returns the
		// tapped entry. For example, tapping position 3 reports key 3, because the keys below are
		// added in the same order as their positions.
		_list.SetListClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				_list.onItemClick(parent, itemView, position, id);
				// getActivity can be null once the fragment is detached, and then the selection is
				// not reported.
				OroBaduk lb = (OroBaduk)getActivity();
				if (lb != null)
					lb.onSelectedMenu(_list.GetSelectItemKey());
			}
		});

		// No left button here: its share goes to the right one, which needs room for its word.
		_titleBar.setTitleWeight(0f, 0.5f, 0.5f);
		// CUtils.localString takes the resource id and a fallback text, as in every label below.
		String logoutText = CUtils.localString(R.string.BTN_LOGOUT, "로그아웃");
		_titleBar.SetRightButton(logoutText, -1, new View.OnClickListener() {
			public void onClick(View v) {
				OroBaduk lb = (OroBaduk)getActivity();
				lb.onReConnect();
			}
		});

		// Keys 0 to 9 are added in order, so each key equals its list position; CMenuList.setMenu
		// indexes by position and picks icons by key. Only key 0 starts highlighted.
		AddList(0, CUtils.localString(R.string.TIT_LOBBY, "대기실"), true);
		AddList(1, CUtils.localString(R.string.H_CHAT, "대기실대화"), false);
		AddList(2, CUtils.localString(R.string.H_GAMES, "대국실"), false);
		AddList(3, CUtils.localString(R.string.H_LIVE, "생중계"), false);
		AddList(4, CUtils.localString(R.string.H_SERVERS, "서버이동"), false);
		AddList(5, CUtils.localString(R.string.H_NEWS, "바둑뉴스"), false);
		AddList(6, CUtils.localString(R.string.H_MYGIBO, "내기보함"), false);
		AddList(7, CUtils.localString(R.string.H_GIBO, "기보감상"), false);
		AddList(8, CUtils.localString(R.string.H_PROBLEMS, "바둑교실"), false);
		AddList(9, CUtils.localString(R.string.H_SETTING, "환경설정"), false);

		return view;
    }

	/**
	 * menu is a list position; because positions equal keys here, it also selects that key.
	 */
	public void setMenu(int menu) {
		_list.setMenu(menu);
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
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * If the list is not built yet, which is before onCreateView, the entry is dropped without
	 * notice.
	 */
	public void AddList(int _nKey, String title, boolean bSelect) {
		if(_list != null)
			_list.AddList(_nKey, title, bSelect);
	}

	/**
	 * type 0 gives an orange title and a login button, type 1 gives a white server-name title and
	 * a logout button, and any other value is treated as disconnected with a reconnect button. All
	 * three buttons call onReConnect.
	 */
	public void update(int type) {
		if (_titleBar != null) {
			final OroBaduk lb = (OroBaduk)getActivity();
			String title, button;
			int color;

			if (type == 0) {// single
				color = Color.rgb(0xFF, 0x7F, 0x27);
				title = CUtils.localString(R.string.MSG_SINGLE_MODE, "싱글모드");
				_titleBar.SetTitleTextColor(color);
				_titleBar.SetTitle(title, "");
				button = CUtils.localString(R.string.MB_OK, "로그인");
				_titleBar.SetRightButton(button, 0, new View.OnClickListener() {
					public void onClick(View v) {
						lb.onReConnect();
					}
				});
			} else if (type == 1) {// connect
				color = Color.WHITE;
				// The guest flag picks which form of the current server name is shown.
				if (CMyInfo._isguest)
					title = CMyInfo.getCurServerName(true);
				else
					title = CMyInfo.getCurServerName(false);
				_titleBar.SetTitleTextColor(color);
				_titleBar.SetTitle(title, "");
				button = CUtils.localString(R.string.BTN_LOGOUT, "로그아웃");
				_titleBar.SetRightButton(button, 0, new View.OnClickListener() {
					public void onClick(View v) {
						lb.onReConnect();
					}
				});
			} else {
				color = Color.rgb(0xFF, 0x7F, 0x27);
				title = CUtils.localString(R.string.MSG_CONNECTION_END, "");
				_titleBar.SetTitleTextColor(color);
				_titleBar.SetTitle(title, "");
				button = CUtils.localString(R.string.BTN_RECONNECT, "재접속");
				_titleBar.SetRightButton(button, 0, new View.OnClickListener() {
					public void onClick(View v) {
						lb.onReConnect();
					}
				});
			}
		}
	}
}
