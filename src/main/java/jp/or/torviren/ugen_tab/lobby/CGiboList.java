/*
 * List widget for the category rows, where each row carries a key, an icon type and three titles
 * that MAdapter draws into the gibocategory_cell layout. Two touch listeners work as a pair
 * through m_backFrame. A touch-down on a row tints that row's background frame and remembers it,
 * and a touch-up on the list paints it white again and forgets it. Both listeners return false, so
 * the list's own click handling still runs. GetSelectItemKey reports the key of the item that
 * CList marks as selected.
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

public class CGiboList extends CList {
	public Intent m_parent = null;

	MAdapter m_mAdapter = null;

	//터치 중인 셀의 배경
	LinearLayout m_backFrame = null;

	public CGiboList(Context context) {
		super(context);
		init(context);
	}
	// XML생성자
	public CGiboList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public void init( Context context) {
		// The adapter wraps the inherited _arItem list, so items added later are read from the
		// same list.
		m_mAdapter = new MAdapter(context, _arItem, this);
		
		SetListInViewTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction() == MotionEvent.ACTION_DOWN) {
							// The frame that was touched is kept until the list's touch-up
							// listener resets it.
							m_backFrame = (LinearLayout) v.findViewById(R.id.gibocategory_backframe);
							// An opaque ARGB colour marks the row while a finger is down on it.
							if(m_backFrame!=null) m_backFrame.setBackgroundColor(0xFF7070FF);
						}
						return false;
					}
				});

		SetListTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction() == MotionEvent.ACTION_UP) {
							// Restores opaque white and drops the reference, so a later touch-up
							// without a new touch-down does nothing.
							if(m_backFrame!=null) m_backFrame.setBackgroundColor(0xFFFFFFFF);
							m_backFrame = null;
						}
						return false;
					}
				});

	}

	//데이타를 추가한다.
	public void AddList(int _nkey, int _type, String _topTitle, String _centerTitle, String _bottomTitle) {
		// Requires CList to have created _arItem and _adapter; otherwise the item is dropped, with
		// only a console message.
		if(_arItem!=null && _adapter!=null) {
			//(1)추가한다.
			_arItem.add(new ListItem(_nkey, _type, _topTitle, _centerTitle, _bottomTitle));
			
			//(2)어답터를 붙인다.
			_list.setAdapter(m_mAdapter);
		}
		else {
			System.out.println("CGiboList::AddList - No Create Start");
		}
	}
	
	//해당 item의 값
	class ListItem {
		int		nKey 			= 0;
		/**
		 * -1 matches no icon case in getView, so an item keeps this value only if no type is
		 * given.
		 */
		int		type			= -1;
		String 	topTitle		= "";
		String 	centerTitle		= "";
		String 	bottomTitle		= "";
		
		ListItem(int _nkey, int _type, String _topTitle, String _centerTitle, String _bottomTitle) {
			nKey			= _nkey;
			type			= _type;
			topTitle 		= _topTitle;
			centerTitle 	= _centerTitle;
			bottomTitle 	= _bottomTitle;
		}
		public int GetKey() {
			return nKey;
		}
	}

	//어뎁터를 변경한다.
	public class MAdapter extends MultiAdapter{
		boolean bShowDelete = false;

		public MAdapter(Context context, ArrayList<Object> arItem,
				CList list) {
			super(context, arItem, list);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			//(1)셀 레이아웃을 설정한다.
			int res = R.layout.gibocategory_cell;
			// A recycled cell is reused as it is; only when none exists is a new one inflated.
			if(convertView == null) convertView = mInflater.inflate(res, parent, false);
			
			//(2)List Item을 구한다.
			ListItem item = (ListItem) getItem(position);
			
			//(3)각각 찾아서 값을 대입한다.
			ImageView typeImg = (ImageView) convertView.findViewById(R.id.gibocategory_type);
			// Types 0 to 3 each pick one icon; any other type leaves whatever background the cell
			// already had.
			switch(item.type) {
			case 0 : typeImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.i_gibo1)); break;
			case 1 : typeImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.i_gibo2)); break;
			case 2 : typeImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.i_gibo3)); break;
			case 3 : typeImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.i_gibo4)); break;
			default : break;
			}
			TextView topTitle = (TextView) convertView.findViewById(R.id.gibocategory_toptitle);
			TextView centerTitle = (TextView) convertView.findViewById(R.id.gibocategory_centertitle);
			TextView bottomTitle = (TextView) convertView.findViewById(R.id.gibocategory_bottomtitle);
			
			topTitle.setText(item.topTitle);
			centerTitle.setText(item.centerTitle);
			bottomTitle.setText(item.bottomTitle);
			
			// The filled cell is returned through the base class's getView rather than directly.
			return super.getView(position, convertView, parent);
		}
	}
	
	@Override		
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		super.onItemClick(parent, itemView, position, id);
	}
	
	public int GetSelectItemKey() {
		// -1 means no item is selected.
		if(_selItem == null) return -1;
		ListItem itm = (ListItem) _selItem;
		return itm.GetKey();
	}
}
