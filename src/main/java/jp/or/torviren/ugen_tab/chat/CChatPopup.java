package jp.or.torviren.ugen_tab.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;

import java.util.ArrayList;

import jp.or.torviren.ugen_tab.R;
import jp.or.torviren.ugen_tab.base.CDBHandler;
import jp.or.torviren.ugen_tab.base.CMyInfo;
import jp.or.torviren.ugen_tab.base.CUtils;
import jp.or.torviren.ugen_tab.common.CChatPopupList;
import jp.or.torviren.ugen_tab.network.CNetwork;

/**
 * Phrase popup of the chat panels. It lists the t_chatwords phrases of one step (0 lobby, 1 game);
 * a tap sends the phrase as chat. The button opens CChatWordsMgr to add or edit phrases; its
 * result ("msg") goes to the activity that showed the popup, with request code 1010.
 */
public class CChatPopup extends AlertDialog {
	protected CChatPopupList _list = null;

	Activity _act = null;
	int _mode = 0;
	ArrayList<CChatSentence> _lstChats = new ArrayList<CChatSentence>();

	protected CChatPopup(Activity act, int mode) {
		super(act);
		_act = act;
		_mode = mode;

		initGUI();
	}

	/**
	 * mode is the t_chatwords step to list. The view is the caller's anchor; the popup has a fixed
	 * size and place, as CGameRulePopup.
	 */
	public static void show(FragmentActivity act, View view, int mode) {
		Resources res = act.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		int width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 380, dm);
		int height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 500, dm);
		int dlgY = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, dm);

		CChatPopup pop = new CChatPopup(act, mode);
		pop.show();
		WindowManager.LayoutParams params = pop.getWindow().getAttributes();
		params.x = 0;
		params.y = dlgY;
		params.width = width;
		params.height = height;
		pop.getWindow().setAttributes(params);
	}

	void initGUI() {
		View v = View.inflate(getContext(), R.layout.cchatpopup, null);
		setView(v, 0, 0, 0, 0);
		_list = (CChatPopupList)v.findViewById(R.id.cchatpopuplist);

		_list.SetListClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CChatPopupList.ListItem item = (CChatPopupList.ListItem)_list.getIndexItem(position);
				if(item != null)
					sendChat(item._title);
				dismiss();
			}
		});

		Button btn = (Button)v.findViewById(R.id.close);
		btn.setText(CUtils.localString(R.string.TIT_CHAT_SUPPORT, "대화지원"));
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				Intent intent = new Intent(_act, CChatWordsMgr.class);
				_act.startActivityForResult(intent, 1010);
			}
		});

		loadData();
	}

	/**
	 * Same path as typing in the chat edit box.
	 */
	void sendChat(String msg) {
		if(CMyInfo.canAccess(3))
			CNetwork.getInstance().sendChat(msg);
	}

	void loadData() {
		CDBHandler.getInstance().queryChatwords(_lstChats, _mode, 0);
		for(int i = 0; i < _lstChats.size(); i++)
			_list.AddList(i, _lstChats.get(i)._text);
	}
}
