/*
 * Two-column list of keyed rows whose right-hand value and enabled state can be changed after they
 * are added. AddList appends a ListItem and resets the adapter. SetRightVal and SetListItemEnable
 * edit an item found by position, then invalidate the views so MAdapter rebuilds each row from the
 * item's current fields. A press paints the cell's cgamerule_backframe and a release on the list
 * restores it to white, with m_backFrame shared between the two listeners.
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

public class CGameRuleList extends CList {
	public Intent m_parent = null;

	MAdapter m_mAdapter = null;

	LinearLayout m_backFrame = null;	// touch backframe
	/**
	 * Right-column text colours: COLOR_ENABLE for enabled rows and the grey COLOR_INENABLE for
	 * disabled ones.
	 */
	static final int COLOR_ENABLE		= 0xFF2020FF;
	static final int COLOR_INENABLE		= 0xFF7F7F7F;
	
	public CGameRuleList(Context context) {
		super(context);
		init(context);
	}

	public CGameRuleList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void init(final Context context) {
		m_mAdapter = new MAdapter(context, _arItem, this);

		// highlight the touched cell on press
		SetListInViewTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					m_backFrame = (LinearLayout) v.findViewById(R.id.cgamerule_backframe);

					if (m_backFrame != null) {
						m_backFrame.setBackgroundColor(0xff7070ff);
					}
				}
				return false;
			}
		});

		// restore the cell background on release
		SetListTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (m_backFrame != null) {
						m_backFrame.setBackgroundColor(0xffffffff);
					}
					m_backFrame = null;
				}
				return false;
			}
		});
	}

	public void AddList(int _nkey, String _left, String _right) {
		if (_arItem != null && _adapter != null) {
			_arItem.add(new ListItem(_nkey, _left, _right));
			_list.setAdapter(m_mAdapter);
		} else {
			System.out.println("CProblemPack1List::AddList - No Create Start");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
	}

	public void SetRightVal(int pos, String val) {
		// The position goes through ListView.getItemAtPosition, so it indexes the adapter's items.
		// invalidateViews then re-runs getView so the new text shows, and updateViewLayout
		// re-applies the list's current layout params through this container.
		ListItem itm =	(ListItem)_list.getItemAtPosition(pos);
		itm.rightTitle = val;
		_list.invalidate();
		_list.invalidateViews();
    	updateViewLayout(_list, _list.getLayoutParams());
	}

	/**
	 * A null b throws when it is unboxed. As in SetRightVal, invalidateViews rebuilds the rows, so
	 * the row shows its new color and enabled state.
	 */
	public void SetListItemEnable(int pos, Boolean b) {
		ListItem itm =	(ListItem)_list.getItemAtPosition(pos);
		itm.enable = b;
		_list.invalidate();
		_list.invalidateViews();
	}
	
	public class MAdapter extends MultiAdapter {
		boolean bShowDelete = false;

		public MAdapter(Context context, ArrayList<Object> arItem, CList list) {
			super(context, arItem, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int res = R.layout.cgamerule_cell;

			View vi = mInflater.inflate(res, parent, false);

			ListItem _item = (ListItem) getItem(position);

			TextView leftTitle = (TextView) vi.findViewById(R.id.cgamerule_left);
			TextView rightTitle = (TextView) vi.findViewById(R.id.cgamerule_right);

			leftTitle.setText(_item.leftTitle);
			rightTitle.setText(_item.rightTitle);

			// Each call inflates a fresh cell, so an enabled item simply keeps the default
			// clickable state; only disabled items need the explicit setClickable, setEnabled and
			// setSelected calls.
			if(_item.enable) {
				rightTitle.setTextColor(COLOR_ENABLE);
			} else {
				vi.setClickable(false);
				vi.setEnabled(false);
				vi.setSelected(false);
				
				rightTitle.setTextColor(COLOR_INENABLE);
			}

			// The row carries its ListItem as its tag, so code holding the view can reach the item
			// behind it.
			vi.setTag(_item);

			return super.getView(position, vi, parent);
		}
	}

	class ListItem {
		int nKey = 0;
		String leftTitle = "";
		String rightTitle = "";

		boolean enable = true;

		
		ListItem(int _nkey, String _left, String _right) {
			nKey = _nkey;
			leftTitle = _left;
			rightTitle = _right;
		}
		
		public int GetKey() {
			return nKey;
		}
	}

	/**
	 * Returns -1 when no item is selected, or else the key that was passed to AddList for that
	 * item.
	 */
	public int GetSelectItemKey() {
		int nret = -1;
		if (_selItem == null) return nret;

		ListItem itm = (ListItem) _selItem;
		nret = itm.GetKey();
		return nret;
	}

}
