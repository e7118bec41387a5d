/*
 * Shows a list of problems in which each row has a key, a state and two texts, drawn by the inner
 * MAdapter with a state icon. Besides adding to the inherited item list, AddList records each item
 * in mapListKey under its key as a string. That map lets UpdateItem change a row's state by key
 * and redraw, and RemoveAll clears it together with the inherited items. init creates the adapter
 * and installs two touch listeners that share m_backFrame to tint a pressed row and restore it on
 * release.
 */
package jp.or.torviren.ugen_tab.lobby;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import jp.or.torviren.ugen_tab.R;
import jp.or.torviren.ugen_tab.common.CList;

public class CProblemsViewList extends CList {

	public Intent m_parent = null;

	MAdapter m_mAdapter = null;
	/**
	 * Shared by the press and release listeners so the release restores the same frame that was
	 * tinted.
	 */
	LinearLayout m_backFrame = null;

	/**
	 * Maps String.valueOf(key) to its ListItem; a duplicate key overwrites the earlier entry, so
	 * UpdateItem reaches only the last item added with that key.
	 */
	HashMap<String, Object> mapListKey = new HashMap<String, Object>();
	
	public CProblemsViewList(Context context) {
		super(context);
		init(context);
	}

	public CProblemsViewList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void init(Context context) {
		m_mAdapter = new MAdapter(context, _arItem, this);

		/* 터치 및 클릭시 변경 처리 */
		SetListInViewTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Press only tints; returning false keeps the list's click handling running.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					m_backFrame = (LinearLayout) v
							.findViewById(R.id.cproblemsview_backframe);

					if (m_backFrame != null) {
						m_backFrame.setBackgroundColor(0xFF7070FF);
					}
				}
				return false;
			}
		});

		/* 터치취소시 원위치 */
		SetListTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On release the frame goes back to white and the reference is cleared.
				if (event.getAction() == MotionEvent.ACTION_UP) {

					if (m_backFrame != null) {
						m_backFrame.setBackgroundColor(0xFFFFFFFF);
					}
					m_backFrame = null;
				}
				return false;
			}
		});
	}

	/* 아이템 등록 */
	public void AddList(int _nkey, int nState, String _left, String _right) {
		// When the inherited list or adapter is null the item is dropped, and the map is not
		// touched either.
		if (_arItem == null || _adapter == null) {
			System.out
					.println("CProblemPack1List::AddList - No Create Start");
			return;
		}
		ListItem itm = new ListItem(_nkey, nState, _left, _right);
		_arItem.add(itm);
		_list.setAdapter(m_mAdapter);
		// The item is recorded only after it has passed the guard, so the map holds only items
		// that are in the list.
		mapListKey.put(String.valueOf(_nkey), itm);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
	}

	/* 선택된 셀 내용 가져오기 */
	public int GetSelectItemKey() {
		if (_selItem == null)
			return -1;

		ListItem itm = (ListItem) _selItem;
		return itm.GetKey();
	}

	/**
	 * An unknown key changes nothing, but the views are still redrawn.
	 */
	void UpdateItem(int key, int state) {
		if (mapListKey.containsKey(String.valueOf(key))) {
			ListItem itm = (ListItem) mapListKey.get(String.valueOf(key));
			itm.nState = state;
		}
		// invalidateViews makes the list call getView again so the new state icon shows.
		_list.invalidateViews();
	}
	
	@Override
	public void RemoveAll() {
		// The key map is cleared together with the inherited items so UpdateItem cannot reach
		// items no longer in the list.
		mapListKey.clear();
		super.RemoveAll();
	}
	
	class ListItem {
		int nKey = 0;
		int nState = 0;
		String leftTitle = "";
		String rightTitle = "";

		ListItem(int _nkey, int _nState, String _left, String _right) {
			nKey = _nkey;
			nState = _nState;
			leftTitle = _left;
			rightTitle = _right;
		}

		public int GetKey() {
			return nKey;
		}
	}

	/* 리스트에 표시될 뷰 정의 */
	public class MAdapter extends MultiAdapter {
		boolean bShowDelete = false;

		public MAdapter(Context context, ArrayList<Object> arItem,
				CList list) {
			super(context, arItem, list);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			int res = R.layout.cproblemsview_cell;

			// A new cell is inflated for every row; convertView is not reused.
			View view = mInflater.inflate(res, parent, false);

			ListItem item = (ListItem) getItem(position);

			ImageView stateImg = (ImageView) view
					.findViewById(R.id.cproblemsview_img);
			// States 1, 2 and 3 choose the unsolved, solving and solved icons; any other state
			// leaves the image without a background.
			switch (item.nState) {
			case 1:
				stateImg.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.i_unsolved));
				break;
			case 2:
				stateImg.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.i_solving));
				break;
			case 3:
				stateImg.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.i_solved));
				break;
			}

			TextView leftTitle = (TextView) view
					.findViewById(R.id.cproblemsview_lefttitle);
			leftTitle.setText(item.leftTitle);

			TextView rightTitle = (TextView) view
					.findViewById(R.id.cproblemsview_righttitle);
			rightTitle.setText(item.rightTitle);

			// The base adapter's getView receives the filled cell and returns the view the list
			// displays.
			return super.getView(position, view, parent);
		}
	}
}
