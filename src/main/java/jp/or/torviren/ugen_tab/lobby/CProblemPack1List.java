/*
 * Shows the level rows of CProblemPack1. Each row is a key with a left and a right text, drawn
 * into the cproblempack1 cell by the inner MAdapter. init creates the adapter over the inherited
 * item list and installs two touch listeners that share m_backFrame to tint a pressed row and
 * restore it to white on release. GetSelectItemKey turns the inherited selection into the row key,
 * or -1 when nothing is selected.
 */
package jp.or.torviren.ugen_tab.lobby;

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
import jp.or.torviren.ugen_tab.common.CList;

public class CProblemPack1List extends CList {

	public Intent m_parent = null;

	MAdapter m_mAdapter = null;
	/**
	 * Set by the press listener and cleared by the release listener; it holds the row currently
	 * tinted, if any.
	 */
	LinearLayout m_backFrame = null;

	public CProblemPack1List(Context context) {
		super(context);
		init(context);
	}

	public CProblemPack1List(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void init(Context context) {
		m_mAdapter = new MAdapter(context, _arItem, this);

		/* 터치 및 클릭시 변경 처리 */
		SetListInViewTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Press only tints the frame; false lets the event continue to the list's click
				// handling.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					m_backFrame = (LinearLayout) v
							.findViewById(R.id.cproblempack1_backframe);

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
				// On release the tinted frame goes back to white and the reference is dropped.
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
	public void AddList(int _nkey, String _left, String _right) {
		// Items are added only when the inherited list and adapter exist; otherwise the call logs
		// and returns.
		if (_arItem == null || _adapter == null) {
			System.out
					.println("CProblemPack1List::AddList - No Create Start");
			return;
		}
		_arItem.add(new ListItem(_nkey, _left, _right));
		// The adapter is set again after each add; CProblemPack1.loadData calls this seven times,
		// once per row.
		_list.setAdapter(m_mAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
	}

	/* 선택된 셀 내용 가져오기 */
	public int GetSelectItemKey() {
		// -1 stands for no selection.
		if (_selItem == null)
			return -1;

		ListItem itm = (ListItem) _selItem;
		return itm.GetKey();
	}

	class ListItem {
		int nKey = 0;
		String leftTitle = "";
		String rightTitle = "";
		/**
		 * The constructor never assigns this field and the cell does not draw it, so it stays
		 * empty.
		 */
		String bottomTitle = "";

		ListItem(int _nkey, String _left, String _right) {
			nKey = _nkey;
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
			int res = R.layout.cproblempack1_cell;

			// A new cell is inflated each time; convertView is not used.
			View view = mInflater.inflate(res, parent, false);

			ListItem item = (ListItem) getItem(position);

			TextView leftTitle = (TextView) view
					.findViewById(R.id.cproblempack1_left);
			TextView rightTitle = (TextView) view
					.findViewById(R.id.cproblempack1_right);

			leftTitle.setText(item.leftTitle);
			rightTitle.setText(item.rightTitle);

			// The base adapter's getView receives the filled cell and supplies the view returned
			// to the list.
			return super.getView(position, view, parent);
		}
	}
}
