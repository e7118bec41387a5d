/*
 * Builds an expandable list with two fixed groups on top of CGroupList: a user-info cell and a
 * notes cell with an apply button. init installs touch-highlight listeners and adds both groups.
 * Each AddList call stores a ListItem keyed by its type, appends it to _itemPak, reattaches the
 * adapter and re-expands the groups. getChildView picks the layout from the item's key and keeps
 * the id and nickname TextViews that getUserID and getUserNick read, so those getters depend on
 * the first cell having been rendered.
 */
package jp.or.torviren.ugen_tab.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import jp.or.torviren.ugen_tab.R;
import jp.or.torviren.ugen_tab.base.CMyInfo;

public class CBenefitEventList extends CGroupList {

	public CBenefitEventList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CBenefitEventList(Context context) {
		super(context);
		init(context);
	}

	public Intent m_parent = null;

	GMAdapter m_gmAdapter = null;
	LinearLayout m_backFrame = null;

	/**
	 * Handed to the apply button each time the notes cell is built, so a listener set after that
	 * cell is rendered reaches it only on the next rebuild.
	 */
	View.OnClickListener _clickLis = null;

	TextView _uid = null;
	TextView _unic = null;

	@Override
	public void setOnClickListener(View.OnClickListener clk) {
		_clickLis = clk;
	}

	public void init(Context context) {
		// _itemPak comes from CGroupList; the adapter has to exist before AddList, which adds
		// nothing when either one is null.
		m_gmAdapter = new GMAdapter(context, _itemPak, this);

		// A press on a row keeps that row's backframe and makes it transparent, and the release on
		// the list restores opaque white and drops the reference; both listeners return false, so
		// normal click handling still runs.
		SetListInViewTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					m_backFrame = (LinearLayout) v.findViewById(R.id.backframe);
					if (m_backFrame != null)
						m_backFrame.setBackgroundColor(0x00ffffff);
				}
				return false;
			}
		});

		SetListTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (m_backFrame != null)
						m_backFrame.setBackgroundColor(0xffffffff);
					m_backFrame = null;
				}

				return false;
			}
		});

		SetChildClickListListener(this);

		// Keys 1 and 2 select the cell layout in getChildView.
		String group1 = "お客様情報", group2 = "注意事項";
		AddList(NCELL_TYPE_1, group1);
		AddList(NCELL_TYPE_2, group2);
	}

	static final int NCELL_TYPE_1 = 1;
	static final int NCELL_TYPE_2 = 2;

	class ListItem {
		int nKey = 0;

		ListItem(int _nkey) {
			nKey = _nkey;
		}

		public int GetKey() {
			return nKey;
		}
	}

	HashMap<String, ListItem> _items = new HashMap<String, ListItem>();

	public void AddList(int _nkey, String _group) {

		if (_itemPak != null && m_gmAdapter != null) {

			ListItem itm = new ListItem(_nkey);
			// The key is the type as text, so adding the same type again replaces its map entry.
			_items.put(String.valueOf(_nkey), itm);
			_itemPak.AddList(_group, itm);

			// The adapter is reattached after every addition, and the collapse-then-expand loop
			// reopens the groups, so both groups show expanded after the second call in init.
			_glist.setAdapter(m_gmAdapter);

			int groupCount = _glist.getCount();
			for (int i = 0; i < groupCount; i++) {
				_glist.collapseGroup(i);
				_glist.expandGroup(i);
			}

		} else {
			System.out.println("CList::SetGameViewList - No Create Start");
		}
	}

	class GMAdapter extends GroupMultiAdapter {

		public GMAdapter(Context context, ListItemPack arItem, CGroupList list1) {
			super(context, arItem, list1);
		}

		@Override
		public View getGroupView(final int groupPosition,
				boolean isExpandGroup, View convertView, ViewGroup parent) {

			convertView = super.getGroupView(groupPosition, isExpandGroup,
					convertView, parent);

			TextView tv = (TextView) convertView
					.findViewById(R.id.grouplist_title);

			return convertView;
		}

		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {

			final ListItem item = (ListItem) getChild(groupPosition,
					childPosition);

			View v = null;
			int layoutId = 0;
			// Any key other than NCELL_TYPE_1 falls through to the notes layout.
			if (item.GetKey() == NCELL_TYPE_1) {
				layoutId = R.layout.cbenefitevent_cell1;
				// A fresh view is inflated every time, and convertView is ignored.
				v = mInflater.inflate(layoutId, parent, false);

				// 타이틀 텍스트 값 넣어주는 것
				TextView txt_title = (TextView) v.findViewById(R.id.title1);
				txt_title.setText("日本棋院ID：");
				txt_title = (TextView) v.findViewById(R.id.title2);
				txt_title.setText("ハンドルネーム：");

				// Reassigned on every rebuild, so these fields point at the most recently inflated
				// views.
				_uid = (TextView) v.findViewById(R.id.uid);
				// R.id.upass holds the nickname, and getUserNick() returns this text.
				_unic = (TextView) v.findViewById(R.id.upass);

				_uid.setText(CMyInfo.getMyId2());
				_unic.setText(CMyInfo.getMyNick());

				_unic.setTextColor(Color.BLACK);

			} else {
				layoutId = R.layout.cbenefitevent_cell2;
				v = mInflater.inflate(layoutId, parent, false);

				// 타이틀 텍스트 값 넣어주는 것
				TextView txt_title = (TextView) v.findViewById(R.id.title);
				txt_title
						.setText("※申込みをするためには有料会員登録が必要です。"
								+ "\r\n"
								+ "※申込みをされた月が無料になります。"
								+ "\r\n"
								+ "※ご利用いただけるのは1回のみとなります。");

				Button btn = (Button) v.findViewById(R.id.btn);
				btn.setText("無料利用権を申込む");
				btn.setOnClickListener(_clickLis);
			}

			// The filled view is passed to the base adapter last, and its result is what gets
			// displayed.
			v = super.getChildView(groupPosition, childPosition, isLastChild,
					v, parent);

			return v;
		}
	}

	public int GetSelectItemKey() {
		// _selItem is inherited and set in onChildClick; -1 means nothing has been selected yet.
		ListItem itm = (ListItem) _selItem;
		return itm == null ? -1 : itm.GetKey();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		if (_selItem != null) {
			final ListItem item = (ListItem) _selItem;
		}

		// The tapped child is stored as the selection and the views are redrawn; returning false
		// leaves the click unconsumed.
		if (_groupAdapter != null) {
			_selItem = (ListItem) _groupAdapter.getChild(groupPosition,
					childPosition);
			_glist.invalidateViews();
		}

		return false;
	}

	public String getUserID() {
		// Throws NullPointerException if called before the user-info cell has been built, because
		// _uid is assigned only in getChildView.
		return _uid.getText().toString();
	}

	public String getUserNick() {
		return _unic.getText().toString();
	}
}
