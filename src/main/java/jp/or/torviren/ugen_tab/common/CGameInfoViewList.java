/*
 * Two-column list view whose rows each hold an int key, a left string and a right string; rows are
 * built by AddList and drawn by MAdapter from a fresh cgameinfoview_cell layout. Two touch
 * listeners share m_backFrame: a press on a cell paints its backframe, and a release on the list
 * restores it to white. GetSelectItemKey reads the key of the inherited selected item.
 */
package jp.or.torviren.ugen_tab.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.or.torviren.ugen_tab.R;

public class CGameInfoViewList extends CList {
	Intent m_parent = null;

	MAdapter m_mAdapter = null;

	/**
	 * Set on ACTION_DOWN and cleared on ACTION_UP; it stays null when the touched cell has no
	 * probcategory_backframe view, and then no highlight is drawn.
	 */
	LinearLayout m_backFrame = null;	// touch backframe
	
	public CGameInfoViewList(Context context) {
		super(context);
		init(context);
	}

	public CGameInfoViewList(Context context, AttributeSet attrs) {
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
					m_backFrame = (LinearLayout) v.findViewById(R.id.probcategory_backframe);

					if (m_backFrame != null) {
						m_backFrame.setBackgroundColor(0xff7070ff);
					}
				}
				// Returning false lets the list carry on with its own press and click handling.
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

	void AddList(int _nkey, String _left, String _right) {
		// Adding needs the inherited item array and adapter to exist, or the row is dropped and
		// only a console message is printed. Setting m_mAdapter again on each add makes the list
		// rebuild its rows with the new item included.
		if (_arItem != null && _adapter != null) {
			_arItem.add(new ListItem(_nkey, _left, _right));
			_list.setAdapter(m_mAdapter);
		} else {
			System.out.println("CGameInfoViewList::AddList - No Create Start");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
	}

	public class MAdapter extends MultiAdapter {
		boolean bShowDelete = false;

		public MAdapter(Context context, ArrayList<Object> arItem, CList list) {
			super(context, arItem, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int res = R.layout.cgameinfoview_cell;

			// A new cell is inflated on every call and convertView is not reused, so no state from
			// an earlier row carries over.
			View vi = mInflater.inflate(res, parent, false);

			ListItem _item = (ListItem) getItem(position);

			TextView left = (TextView) vi.findViewById(R.id.cgameinfoview_left);
			left.setText(_item.left);

			TextView right = (TextView) vi.findViewById(R.id.cgameinfoview_right);
			right.setText(_item.right);

			right.setTextColor(Color.argb(255, 120, 120, 215));
			return super.getView(position, vi, parent);
		}
	}

	class ListItem {
		int nKey = 0;
		String left = "";
		String right = "";

		ListItem(int _nkey, String _left, String _right) {
			nKey = _nkey;
			left = _left;
			right = _right;
		}
		
		public int GetKey() {
			return nKey;
		}
	}

	/**
	 * Returns -1 when nothing is selected; otherwise the selected item must be a ListItem for the
	 * cast to succeed.
	 */
	int GetSelectItemKey() {
		int nret = -1;
		if (_selItem == null) return nret;

		ListItem itm = (ListItem) _selItem;
		nret = itm.GetKey();
		return nret;
	}

}
