/*
 * Groups live games under level headings and draws each game as a row with its players, flags,
 * viewer count and move text. SetGroup creates one group per token of _lv, and AddList files each
 * game under the group named by its _group argument. RemoveAll therefore recreates the groups
 * after clearing. updateList attaches GMAdapter and re-expands the groups. Selection lives in
 * _selItem and each item's _bSelect: onChildClick writes them, and getChildView reads them to show
 * the watch button.
 */
package jp.or.torviren.ugen_tab.lobby;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.StringTokenizer;

import jp.or.torviren.ugen_tab.R;
import jp.or.torviren.ugen_tab.base.CUtils;
import jp.or.torviren.ugen_tab.common.CGroupList;

public class CLiveList extends CGroupList {

	/**
	 * One live game. _nKey is what GetSelectItemKey reports and what onChildClick compares to
	 * detect a repeat tap.
	 */
	class ListItem {
		
		int _nKey = 0;
		int _nUserNum = 0;//게임 관전자수
		
		int _bCountry = 0;
		int _wCountry = 0;
		
		String _BName = "";
		String _WName = "";
		
		String _moveS = "";
		int _blvl = 0;
		int _wlvl = 0;
		String _subTitle = "";
		
		boolean _bEnd = false;
		boolean _bSelect = false;

		ListItem(int nkey, int nUserNum, int bCountry, int wCountry, String BName, String WName, int BLv, int WLv, String subTitle, String moveS, boolean end) {
			_nKey = nkey;
			_nUserNum = nUserNum;
			_bCountry = bCountry;
			_wCountry = wCountry;
			_BName = BName;
			_WName = WName;
			_blvl = BLv;
			_wlvl = WLv;
			_subTitle = subTitle;
			_moveS = moveS;
			_bEnd = end;
		}
		
		public int GetKey() { return _nKey; }
	}

	/**
	 * Each comma-separated token becomes one group heading, in this order.
	 */
	public String _lv = "ME,P,8D,7D,6D,5D,4D,3D,2D,1D,1K,2K,3K,4K,5K,6K,7K,8K,9K,10K,11K,12K,13K,14K,15K,16K,17K,18K";

	
	public Intent _parent = null;
	GMAdapter _gmAdapter = null;

	public CLiveList(Context context) {
		super(context);
		init(context);
	}

	public CLiveList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public void init(Context context) {
		// The adapter shares _itemPak with the list, so games added later appear once updateList
		// attaches it.
		_gmAdapter = new GMAdapter(context, _itemPak, this);
		SetGroup();
	}

	public void SetGroup()
	{
		StringTokenizer st = new StringTokenizer(_lv, ",");
		while (st.hasMoreElements()) {
			String token = st.nextToken();
			_itemPak.AddList(token, null);
		}
	}
	
	@Override
	public void SetChildClickListListener(ExpandableListView.OnChildClickListener _lis) {
		_parentChildClickListener = _lis;
	}
	
	@Override    
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		ListItem itm = (ListItem) _groupAdapter.getChild(groupPosition, childPosition);

		// The previous selection loses its flag before keys are compared, so its row drops the
		// highlight.
		if (_selItem != null)
			((ListItem)_selItem)._bSelect = false;

		if (_groupAdapter != null) {
			ListItem selitm = (ListItem)_selItem;
			if ( selitm != null && selitm._nKey == itm._nKey && _parentChildClickListener != null ) {
				_parentChildClickListener.onChildClick(parent, v, groupPosition, childPosition, id);
			}
			itm._bSelect = true;
			_selItem = itm;
			// invalidateViews redraws the rows so getChildView can show the new highlight and
			// button.
			_glist.invalidateViews();
		}

		return false;
	}

	/**
	 * Returns -1 when nothing is selected.
	 */
	public int GetSelectItemKey() { 
		
		ListItem itm = (ListItem)_selItem;
		
		return _selItem == null ? -1 : itm.GetKey(); 
	}
	
	public void AddList(int _nkey, String _group, int _nUserNum, int _bCountry, int _wCountry, String _BName, String _WName, int _BLv, int _WLv, String _subTitle, String moveS, boolean _end) {
		// Games are stored only after init has built the adapter; otherwise the call prints a
		// message and the game is dropped.
		if (_itemPak != null && _gmAdapter != null) {
			 _itemPak.AddList(_group, new ListItem(_nkey, _nUserNum, _bCountry, _wCountry, _BName, _WName, _BLv, _WLv, _subTitle, moveS, _end));
		} else {
			System.out.println("CLiveList::AddList - No Create Start");
		}
	}

	public void updateList() {
		_glist.setAdapter(_gmAdapter);
		// Each group is collapsed and then expanded again, so the groups reopen with the new data.
		int groupCount = _glist.getCount();
		for (int i=0;i<groupCount;i++) // 모든 Group을 다시 펼침
		{
			_glist.collapseGroup(i);
			_glist.expandGroup(i);
		}
	}

	/**
	 * The headings are added back right after clearing, so a refill finds them in place.
	 */
	@Override
	public void RemoveAll() {
		super.RemoveAll();
		SetGroup();
	}


	class GMAdapter extends GroupMultiAdapter {

		public GMAdapter(Context context, ListItemPack arItem, CGroupList list){
			super(context, arItem, list);
		}

		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			ListItem item = (ListItem)getChild(groupPosition, childPosition);

			int res = R.layout.liveview_cell;
			if (convertView == null) 
				convertView = mInflater.inflate(res, parent, false);

			// The viewer count picks one of three images: 0 to 2 uses p_01, 3 to 6 uses p_02, and
			// 7 or more uses p_03. So 5 viewers show p_02.
			ImageView imageCnt = (ImageView) convertView.findViewById(R.id.liveview_cnt);

			// 라이브 게임 관전자 수 표시
			if ( item._nUserNum < 3 )
				imageCnt.setBackgroundDrawable(convertView.getResources().getDrawable(R.drawable.p_01));
			else if ( item._nUserNum < 7 )
				imageCnt.setBackgroundDrawable(convertView.getResources().getDrawable(R.drawable.p_02));
			else
				imageCnt.setBackgroundDrawable(convertView.getResources().getDrawable(R.drawable.p_03));

			ImageView imageFlagb = (ImageView) convertView.findViewById(R.id.liveview_flagb);
			ImageView imageFlagw = (ImageView) convertView.findViewById(R.id.liveview_flagw);

			// 국가설정
			int fB = item._bCountry;
			int fW = item._wCountry;
			
			// GetFlagResID maps each player's country code to a drawable, looked up separately for
			// black and white.
			int resID = GetFlagResID( fB );
			// A resID of 0 means no flag is known for that code, and the background is then
			// cleared.
			if ( resID != 0 )
				imageFlagb.setBackgroundDrawable(convertView.getResources().getDrawable(resID));
			else
				imageFlagb.setBackgroundDrawable(null);
			
			resID = GetFlagResID( fW );
			if ( resID != 0 )
				imageFlagw.setBackgroundDrawable(convertView.getResources().getDrawable(resID));
			else
				imageFlagw.setBackgroundDrawable(null);
			
			int color = Color.argb(255, 144, 144, 199);

			TextView sub = (TextView)convertView.findViewById(R.id.liveview_subtitle);
			sub.setText(item._subTitle);
			sub.setTextColor(color);

			TextView textB = (TextView) convertView.findViewById(R.id.liveview_buser);
			TextView textW = (TextView) convertView.findViewById(R.id.liveview_wuser);

			TextView info = (TextView) convertView.findViewById(R.id.liveview_info);

			String s_black = CUtils.localString(R.string.MSG_BLACK, "흑");
			String s_white = CUtils.localString(R.string.MSG_WHITE, "백");

			String buser = "[" + s_black + "] " + item._BName + " " + CUtils.glvl2str( item._blvl );
			String wuser = "[" + s_white + "] " + item._WName + " " + CUtils.glvl2str( item._wlvl );

			textB.setText(buser);
			textW.setText(wuser);
			info.setText(item._moveS);
			
			// Finished games are greyed out. Live games get black names and dark green move text.
			if (item._bEnd) {
				textB.setTextColor(Color.GRAY);
				textW.setTextColor(Color.GRAY);
				info.setTextColor(Color.GRAY);
			} else {
				textB.setTextColor(Color.BLACK);
				textW.setTextColor(Color.BLACK);
				info.setTextColor(Color.rgb(0, 80, 0));
			}
			
			Button btn = (Button)convertView.findViewById(R.id.rbtn);
			LinearLayout back = (LinearLayout)convertView.findViewById(R.id.liveview_backframe);

			// Every branch sets the background and the button visibility, so a recycled
			// convertView never keeps the look of a row it showed before.
			if ( item._bSelect ) {
				String s = CUtils.localString(R.string.MSG_WATCH, "관전");
				btn.setText(s);
				btn.setBackgroundResource(R.drawable.sel_blue_btn);
				btn.setTextColor(Color.WHITE);
				btn.setVisibility(View.VISIBLE);
				// 0x808080ff is ARGB: half alpha over a blue tint.
				back.setBackgroundColor(0x808080ff);
				
				if ( m_parentList != null ) {
					btn.setOnClickListener(m_parentList);
				}
			} else {
				back.setBackgroundColor(Color.WHITE);
				btn.setVisibility(View.INVISIBLE);
			}
			// A non-focusable button lets the row itself still receive child clicks.
			btn.setFocusable(false);
			
			return convertView;
		}
	}
}
