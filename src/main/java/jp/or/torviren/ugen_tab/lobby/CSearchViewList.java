/*
 * Keeps the search results as ListItem rows in the inherited _arItem and draws them through
 * MAdapter, one cell per row with a flag image, two titles and an action button. The selection
 * lives in the inherited _selItem. The first tap on a row marks it selected. A tap on a row whose
 * key matches the selected one is forwarded to the listener given to SetListClickListener, unless
 * that row's type is 0. The adapter shows the button only on the selected row, labels it by type,
 * and greys the text of type 0 rows.
 */
package jp.or.torviren.ugen_tab.lobby;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.or.torviren.ugen_tab.OroBaduk;
import jp.or.torviren.ugen_tab.R;
import jp.or.torviren.ugen_tab.base.CUtils;
import jp.or.torviren.ugen_tab.common.CList;

//==============================================================================
//  CSearchViewList
//==============================================================================
public class CSearchViewList extends CList {

	//----------------------------------------------------------------------------
	//  Members
	//----------------------------------------------------------------------------
	public Intent   m_parent = null;
	/**
	 * Created by init from both constructors around the shared _arItem list, so rows added later
	 * show up through it.
	 */
	MAdapter m_mAdapter = null;
	LinearLayout    m_backFrame = null;

	//----------------------------------------------------------------------------
	//  Constructor / Destructor
	//----------------------------------------------------------------------------
	public CSearchViewList(Context context) {
		super(context);
		init(context);
	}

	public CSearchViewList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void init(Context context) {
		m_mAdapter = new MAdapter(context, _arItem, this);
	}

	//----------------------------------------------------------------------------
	//  Events
	//----------------------------------------------------------------------------
	public void AddList(int _nkey, int _flag, String _left, String _right, int _type) {
		// Needs the base-class _arItem and _adapter to exist; otherwise the row is dropped.
		if (_arItem == null || _adapter == null) {
			System.out.println("CProbCategoryList::AddList - No Create Start");
			return;
		}
		_arItem.add(new ListItem(_nkey, _flag, _left, _right, _type));
		// The adapter is set again after every add so the ListView shows the new row.
		_list.setAdapter(m_mAdapter);
	}

	/** New rows start without a selection, so the first tap on a row only selects it. */
	@Override
	public void RemoveAll() {
		_selItem = null;
		super.RemoveAll();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ListItem itm = (ListItem) _adapter.getItem(position);

		// Clearing the old flag first keeps at most one row with bSelect set.
		if (_selItem != null)
			((ListItem) _selItem).bSelect = false;

		if (_adapter != null) {
			ListItem selitm = (ListItem) _selItem;
			// A second click on the already selected item is passed on to the parent
			if (selitm != null && selitm.nKey == itm.nKey) {
				if (_parentOnItemClickListener != null && selitm.type != 0)
					_parentOnItemClickListener.onItemClick(parent, view, position, id);
			}
			// The selection moves to the tapped row only after any forwarding, so the forward
			// fires on the second tap, not the first.
			itm.bSelect = true;
			_selItem = itm;
			// A redraw is needed so the button and highlight move to the new row.
			_list.invalidateViews();
		}

		super.onItemClick(parent, view, position, id);
	}

	//----------------------------------------------------------------------------
	//  Processing Fns
	//----------------------------------------------------------------------------
	public int GetSelectItemKey() {
		// Returns -1 when nothing is selected.
		if (_selItem == null) return -1;

		ListItem itm = (ListItem) _selItem;
		return itm.GetKey();
	}
	public ListItem GetSelItem() {
		// Returns null when nothing is selected.
		return (_selItem == null)? null : (ListItem) _selItem;
	}

	@Override
	public void SetListClickListener(AdapterView.OnItemClickListener _lis) {
		// Only stores the listener, which onItemClick calls on a repeat tap.
		_parentOnItemClickListener = _lis;
	}

	//----------------------------------------------------------------------------
	//  Child Class
	//----------------------------------------------------------------------------
	class ListItem {
		/**
		 * Holds a user IUID for types 0 and 1, or a game slot number for type 2.
		 */
		int nKey = 0;
		/**
		 * A suffix for the "nflag" drawable name.
		 */
		int nFlag = 0;
		int type = -1;
		boolean bSelect = false;
		String leftTitle = "";
		String rightTitle = "";

		ListItem(int _nkey, int _flag, String _left, String _right, int _type) {
			nKey = _nkey;
			nFlag = _flag;
			leftTitle = _left;
			rightTitle = _right;
			type = _type;
		}

		public int GetKey() {
			return nKey;
		}
	}

	public class MAdapter extends MultiAdapter {

		boolean bShowDelete = false;

		public MAdapter(Context context, ArrayList<Object> arItem, CList list) {
			super(context, arItem, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int res = R.layout.csearchview_cell;

			// Recycled cells keep the colours, visibility and background of their last row, so
			// every property below is set again on each call.
			if (convertView == null)
				convertView = mInflater.inflate(res, parent, false);

			ListItem item = (ListItem) getItem(position);

			ImageView imageFlag = (ImageView) convertView.findViewById(R.id.csearchview_flag);
			int resID = GetFlagResID(item.nFlag);
			// A resource id of 0 means no drawable exists, so the image is cleared instead of
			// keeping a recycled flag.
			if (resID != 0)
				imageFlag.setBackgroundDrawable(convertView.getResources().getDrawable(resID));
			else
				imageFlag.setBackgroundDrawable(null);

			TextView left = (TextView) convertView.findViewById(R.id.csearchview_lefttitle);
			left.setText(item.leftTitle);
			TextView right = (TextView) convertView.findViewById(R.id.csearchview_righttitle);
			right.setText(item.rightTitle);
			Button btn = (Button) convertView.findViewById(R.id.rbtn);
			LinearLayout back = (LinearLayout) convertView.findViewById(R.id.csearchview_backframe);

			// Resets to black before greying type 0 rows, so a recycled grey cell does not carry
			// its grey over.
			left.setTextColor(0xFF000000);
			right.setTextColor(0xFF000000);
			if (item.type == 0) {
				left.setTextColor(0xFFABABAB);
				right.setTextColor(0xFFABABAB);
			}

			if (item.bSelect) {
				btn.setVisibility(View.VISIBLE);
				btn.setBackgroundResource(R.drawable.sel_blue_btn);
				btn.setTextColor(0xFFFFFFFF);
				// An ARGB colour with alpha 0x80, giving a half-transparent highlight.
				back.setBackgroundColor(0x808080FF);

				// A type 0 row can be selected, but it gets no button.
				if (item.type == 0) {
					btn.setVisibility(View.INVISIBLE);
				} else if (item.type == 1) {
                    String s = CUtils.localString(R.string.MSG_INVITE2, "초대");
					btn.setText(s);
				} else if(item.type == 2) {
                    String s = CUtils.localString(R.string.MSG_WATCH, "관전");
					btn.setText(s);
				}

				// Button clicks go to m_parentList, not to the item listener.
				if (m_parentList != null)
					btn.setOnClickListener(m_parentList);


			} else {
				btn.setVisibility(View.INVISIBLE);
				back.setBackgroundColor(0xFFFFFFFF);
			}
			// Keeping the button unfocusable stops it from taking focus from its row, so row item
			// clicks still arrive.
			btn.setFocusable(false);

			return super.getView(position, convertView, parent);
		}

		/**
		 * Looks up the drawable "nflag" + num in the app package; returns 0 when there is none,
		 * and then the flag is cleared.
		 */
		public int GetFlagResID(int num) {
			// For example, a num of 2 looks up "nflag2" in the app package; getIdentifier returns
			// 0 when that drawable does not exist.
			int n = m_parent.getResources().getIdentifier("nflag" + num, "drawable", OroBaduk.__rootActivity.getPackageName());
			return n;
		}
	}
} // class CSearchViewList
