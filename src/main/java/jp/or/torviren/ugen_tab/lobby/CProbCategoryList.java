/*
 * Shows a list of categories. Each row has a fixed icon and three text lines held in a ListItem,
 * is added through AddList and is drawn by the inner MAdapter. init builds the adapter over the
 * inherited item list and installs two touch listeners that share m_backFrame: the in-row listener
 * tints the touched row's frame on press, and the list listener restores white on release and
 * clears the reference. GetSelectItemKey reads the key of the inherited selected item, or -1 when
 * it is null.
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

import jp.or.torviren.ugen_tab.R;
import jp.or.torviren.ugen_tab.common.CList;

public class CProbCategoryList extends CList {

	public Intent m_parent = null;

	/**
	 * Adapter built once in init over the same item list that AddList appends to, so added items
	 * appear the next time it is set on the list.
	 */
	MAdapter m_mAdapter = null;
	/**
	 * Row frame tinted on press; the two touch listeners share it so the release handler restores
	 * the same view that was tinted.
	 */
	LinearLayout m_backFrame = null;

	public CProbCategoryList(Context context) {
		super(context);
		init(context);
	}

	public CProbCategoryList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void init(Context context) {
		m_mAdapter = new MAdapter(context, _arItem, this);

		/* 터치 및 클릭시 변경 처리 */
		SetListInViewTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN tints; returning false leaves the event unconsumed so normal
				// click handling still runs.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					m_backFrame = (LinearLayout) v
							.findViewById(R.id.probcategory_backframe);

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
				// Only ACTION_UP restores white; clearing m_backFrame afterwards stops a later
				// release from repainting a row that was not pressed.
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
	public void AddList(int _nkey, String _topTitle, String _centerTitle,
			String _bottomTitle) {
		// Guards on the inherited list and adapter; when either is null the item is dropped and
		// only a log line is printed.
		if (_arItem == null || _adapter == null) {
			System.out
					.println("CProbCategoryList::AddList - No Create Start");
			return;
		}
		_arItem.add(new ListItem(_nkey, _topTitle, _centerTitle, _bottomTitle));
		// The adapter is set again after every add so the list redraws with the new item.
		_list.setAdapter(m_mAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
	}

	/* 선택된 셀 내용 가져오기 */
	public int GetSelectItemKey() {
		// -1 stands for no selection, so callers must not treat it as a real key.
		if (_selItem == null)
			return -1;

		ListItem itm = (ListItem) _selItem;
		return itm.GetKey();
	}

	public ListItem getSelectedItem() {
		// Unlike GetSelectItemKey, this returns null when nothing is selected instead of -1.
		return (ListItem) _selItem;
	}

	class ListItem {
		int nKey = 0;
		String topTitle = "";
		String centerTitle = "";
		String bottomTitle = "";

		ListItem(int _nkey, String _topTitle, String _centerTitle,
				String _bottomTitle) {
			nKey = _nkey;
			topTitle = _topTitle;
			centerTitle = _centerTitle;
			bottomTitle = _bottomTitle;
		}

		public int GetKey() {
			return nKey;
		}

		/**
		 * The center line serves as the title; the top and bottom lines have no getter.
		 */
		public String GetTitle() {
			return centerTitle;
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
			int res = R.layout.cprobcategory_cell;

			// A fresh cell is inflated on every call and convertView is ignored.
			View view = mInflater.inflate(res, parent, false);

			ListItem item = (ListItem) getItem(position);

			ImageView typeImg = (ImageView) view
					.findViewById(R.id.probcategory_img);
			typeImg.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.i_prob));

			TextView topTitle = (TextView) view
					.findViewById(R.id.probcategory_toptitle);
			TextView centerTitle = (TextView) view
					.findViewById(R.id.probcategory_centertitle);
			TextView bottomTitle = (TextView) view
					.findViewById(R.id.probcategory_bottomtitle);

			topTitle.setText(item.topTitle);
			centerTitle.setText(item.centerTitle);
			bottomTitle.setText(item.bottomTitle);

			// The filled cell is passed to the base adapter's getView, whose result is the view
			// the list shows.
			return super.getView(position, view, parent);
		}
	}
}
