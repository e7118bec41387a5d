/*
 * A popup list of text rows, each paired with an integer key, built on CList. AddList appends a
 * ListItem to the shared _arItem and resets the list's adapter to MAdapter, which inflates a cell
 * per row. The two touch listeners work as a pair: a down on a row tints its backframe, and an up
 * on the list restores white and forgets the row. GetSelectItemKey reports the key of the selected
 * item, or -1 when nothing is selected.
 */
package jp.or.torviren.ugen_tab.common;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.or.torviren.ugen_tab.R;

public class CChatPopupList extends CList {
	public Intent m_parent = null;
	MAdapter m_mAdapter = null;
	LinearLayout m_backFrame = null;

	public CChatPopupList(Context context) {
		super(context);
		init(context);
	}

	public CChatPopupList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void init(Context context) {
		// The adapter wraps the same _arItem that CList holds, so items added later show once the
		// adapter is set again.
		m_mAdapter = new MAdapter(context, _arItem, this);
		this.setBackgroundColor(0xFF22272D);
		this.setDividerColor(0xFFE0E0E0);
		this.getListView().setCacheColorHint(0xFFFFFFFF);

		SetListInViewTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int act = event.getAction();
				if(act == MotionEvent.ACTION_DOWN) {
					// The touched row's backframe is remembered so the list's ACTION_UP listener
					// can reset exactly that row.
					m_backFrame = (LinearLayout) v.findViewById(R.id.backframe);
					if(m_backFrame != null)
						m_backFrame.setBackgroundColor(0xFF7070FF);
				}
				return false;
			}
		});

		SetListTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int act = event.getAction();
				if(act == MotionEvent.ACTION_UP) {
					if(m_backFrame != null)
						m_backFrame.setBackgroundColor(0xFFFFFFFF);
					m_backFrame = null;
				}
				return false;
			}
		});
	}

	public void AddList(int nkey, String title) {
		// Does nothing until CList has created its item list and adapter.
		if(_arItem == null || _adapter == null) {
			System.out.println("CMenuList::AddList - No Create Start");
			return;
		}

		_arItem.add(new ListItem(nkey, title));
		_list.setAdapter(m_mAdapter);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
	}

	public int GetSelectItemKey() {
		// Returns -1 when no item has been selected.
		if(_selItem == null) {
			return -1;
		}
		
		ListItem itm = (ListItem) _selItem;
		return itm.GetKey();
	}

	public class MAdapter extends CList.MultiAdapter {

		public MAdapter(Context context, ArrayList<Object> arItem, CList list) {
			super(context, arItem, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ListItem item;
			int res = R.layout.cchatpopup_cell;

			// A new cell is inflated for every call and convertView is not reused. The base
			// adapter then gets the filled view.
			view = mInflater.inflate(res, parent, false);

			item = (ListItem) getItem(position);

			TextView title = (TextView) view.findViewById(R.id.title);
			title.setText(item._title);

			return super.getView(position, view, parent);
		}
	}
	
	/**
	 * Pairs the key returned by GetSelectItemKey with the text shown in the cell.
	 */
	public class ListItem {
		public int _nKey;
		public String _title;

		 ListItem(int nkey, String title) {
			super();
			_nKey = 0;
			_title = "";

			_nKey = nkey;
			_title = title;
		}
		 
		 public int GetKey() { return _nKey; }
	}
}
