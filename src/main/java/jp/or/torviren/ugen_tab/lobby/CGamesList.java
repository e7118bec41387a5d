/*
 * Expandable list of games grouped by rank. SetGroup makes one empty group per token of _lv in
 * order, AddList files each game under its rank group, and updateList binds GMAdapter and reopens
 * the groups. A first tap on a game only selects it; a second tap on the same game is forwarded to
 * the listener set through SetChildClickListListener. GMAdapter draws each row, showing the watch
 * button only on the selected one.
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

/*
 * 대국목록을 표시하기 위한 리스트
 */
public class CGamesList extends CGroupList
{
	/**
	 * Comma-separated rank labels; their order is the order of the groups, and isGroup checks an
	 * incoming group against them.
	 */
	public String _lv = "ME,P,8D,7D,6D,5D,4D,3D,2D,1D,1K,2K,3K,4K,5K,6K,7K,8K,9K,10K,11K,12K,13K,14K,15K,16K,17K,18K,19K,20K,21K,22K,23K,24K,25K";
	public Intent _parent = null;
	
	GMAdapter _gmAdapter = null;
	
	public CGamesList ( Context context ) {
		super ( context );
		init ( context );
	}
	public CGamesList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init ( context);
	}
	public void init(Context context)
	{		
		// The adapter shares _itemPak with the list, so the groups added by SetGroup and the games
		// added by AddList show up through it.
		_gmAdapter = new GMAdapter(context, _itemPak, this);
	
		SetGroup ();
	}
	
	public void SetGroup()
	{
		StringTokenizer st = new StringTokenizer(_lv, ",");
		while(st.hasMoreElements()){
			String token = st.nextToken();
			_itemPak.AddList(token, null);
		}
	}

	public void AddList(int _nkey, String _group, int _nUserNum, int _bCountry, int _wCountry, String _BInfo, String _WInfo, int _nBangNum, int _su)
	{
		if ( _itemPak != null && _gmAdapter != null ) {
			// A rank label that is no group is filed under "25K", so no game is dropped for an
			// unknown label.
			if(isGroup(_group) == false) _group = "25K";
			_itemPak.AddList(_group, new ListItem( _nkey, _nUserNum, _bCountry, _wCountry, _BInfo, _WInfo, _nBangNum, _su) );
		} else System.out.println("CList::SetGameViewList - No Create Start");
	}

	public void updateList()
	{
		_glist.setAdapter ( _gmAdapter );
		// Each index is collapsed and then expanded so groups open with fresh children after the
		// adapter is set.
		for(int i = 0, count = _glist.getCount(); i < count; i++)	{
			_glist.collapseGroup(i);
		   _glist.expandGroup(i);
		}
	}
	
	@Override
	public void SetChildClickListListener ( ExpandableListView.OnChildClickListener _lis )
	{
		_parentChildClickListener = _lis;
	}
	@Override
	public boolean onChildClick ( ExpandableListView parent, View v, int groupPosition, int childPosition, long id 	)
	{	
		// The old selection is cleared first; the click is forwarded only when the tapped item has
		// the same key as the previous selection. For example, tapping game 7 selects it, and
		// tapping game 7 again calls the parent listener.
		ListItem itm = (ListItem)(_groupAdapter.getChild(groupPosition, childPosition));
		// 이전에 선택된 항목을 해제

		if(_selItem != null){
			((ListItem)(_selItem)).bSelect = false;
		}
		
		if(_groupAdapter != null) {
			if(_selItem != null && ((ListItem)(_selItem)).nKey == itm.nKey ){
				if(_parentChildClickListener != null) _parentChildClickListener.onChildClick(parent, v, groupPosition, childPosition, id);
			}
			itm.bSelect = true;
			_selItem = itm;
			_glist.invalidateViews();		// 아답터에서 화면을 갱신하도록 한다.
		}
		
				
		return false;
	}
	public int GetSelectItemKey ( ) {
		ListItem itm = (ListItem)_selItem;
		// Returns -1 when nothing is selected.
		return (_selItem == null) ? -1 : itm.GetKey ();
	}
	@Override
	public void RemoveAll () {
		super.RemoveAll ();
		// The rank groups are re-added after clearing, so later AddList calls find them.
		SetGroup ();
	}
	
	
class GMAdapter extends GroupMultiAdapter
{
	public GMAdapter(Context context, ListItemPack arItem, CGroupList list)
	{
		super(context, arItem, list);		
	}
	@Override
	public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent)
	{
		final ListItem item = (ListItem)getChild(groupPosition, childPosition);

		int res = R.layout.gamesview_cell;
		if( convertView == null)	convertView = mInflater.inflate(res, parent, false);

		ImageView imageCnt = (ImageView)convertView.findViewById(R.id.gameview_cnt);
		// User count picks the icon: 0 to 2 gives p_01, 3 to 6 gives p_02, 7 and up gives p_03.
		if (item.nUserNum < 3)
			imageCnt.setBackgroundDrawable(convertView.getResources().getDrawable(R.drawable.p_01));
		else if(item.nUserNum < 7)
			imageCnt.setBackgroundDrawable(convertView.getResources().getDrawable(R.drawable.p_02));
		else
			imageCnt.setBackgroundDrawable(convertView.getResources().getDrawable(R.drawable.p_03));

		ImageView imageFlagb = (ImageView)convertView.findViewById(R.id.gameview_flagb);
		ImageView imageFlagw = (ImageView)convertView.findViewById(R.id.gameview_flagw);

		int fB = item.bCountry;
		int fW = item.wCountry;
		
		// GetFlagResID returns 0 when there is no flag for the country, and the flag image is then
		// cleared.
		int resID = GetFlagResID ( fB );
		// A resID of 0 means no flag resource, and the flag is cleared.
		if ( resID != 0 )	imageFlagb.setBackgroundDrawable(convertView.getResources().getDrawable(resID));
		else	imageFlagb.setBackgroundDrawable(null);

		resID = GetFlagResID ( fW );
		if ( resID != 0 )	imageFlagw.setBackgroundDrawable(convertView.getResources().getDrawable(resID));
		else	imageFlagw.setBackgroundDrawable(null);


		TextView text = (TextView)convertView.findViewById(R.id.gameview_binfo);
		text.setText(item.BInfo);

		TextView text2 = (TextView)convertView.findViewById(R.id.gameview_winfo);
		text2.setText(item.WInfo);

		// 번방수와 수를 표기			
		TextView bang = (TextView)convertView.findViewById(R.id.gameview_bang);
		TextView su = (TextView)convertView.findViewById(R.id.gameview_su);
		int color = Color.argb(255, 132, 171, 252);
		String s = CUtils.localString(R.string.INF_DAEGUK_NUM,"번방");
		bang.setText(item.nBangNum+s);
		bang.setTextColor(color);
		s = CUtils.localString(R.string.MSG_SU,"수");
		su.setText(item.su+s);
		su.setTextColor(color);
			
		Button btn = (Button)convertView.findViewById(R.id.rbtn);
		LinearLayout back = (LinearLayout) convertView.findViewById(R.id.gameview_backframe);
		// Rows are recycled through convertView, so both branches set the background and button
		// visibility. The selected row shows the watch button with the parent list as its click
		// listener; other rows hide it but keep its space.
		if ( item.bSelect ) {
			s = CUtils.localString(R.string.MSG_WATCH,"관전");
			btn.setText(s);
			btn.setBackgroundResource ( R.drawable.sel_blue_btn );
			btn.setTextColor ( Color.WHITE );
		
			btn.setVisibility ( View.VISIBLE );
			back.setBackgroundColor( 0x808080FF ) ;
			if ( m_parentList != null ) btn.setOnClickListener ( m_parentList );
		} else {
			back.setBackgroundColor ( Color.WHITE );
			btn.setVisibility ( View.INVISIBLE );
		}
		// The button is not focusable, so the row itself still gets child clicks.
		btn.setFocusable(false);

		return convertView;
	}
}

/**
 * Data of one game row; bSelect is set by onChildClick and drives how getChildView draws the row.
 */
class ListItem
{
	public int nKey = 0;
	public int nUserNum = 0;
	public int bCountry = 0;
	public int wCountry = 0;
	public String BInfo = "";
	public String WInfo = "";
	public String subTitle = "";
	public boolean bSelect = false;
	int nBangNum = 0;
	int su = 0;
	ListItem(int _nkey, int _nUserNum, int _bCountry, int _wCountry, String _BInfo, String _WInfo, int _nBangNum, int _su)
	{
		nKey = _nkey;
		nUserNum = _nUserNum;
		bCountry = _bCountry;
		wCountry = _wCountry;
		BInfo = _BInfo;
		WInfo = _WInfo;
		nBangNum = _nBangNum;
		su = _su;
	}
	public int GetKey() { return nKey; }
}
}
