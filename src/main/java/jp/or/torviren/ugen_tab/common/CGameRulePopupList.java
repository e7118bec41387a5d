/*
 * Scrolling list of selectable options for the rule popup, built on CList. Each ListItem carries a
 * key, a title and a selected flag. MAdapter draws a row with a checkbox that mirrors that flag.
 * SetOnCheckBox and onItemClick keep the flags and the inherited _selItem in step, then redraw the
 * list. Two touch listeners share m_backFrame: the first tints the pressed row on ACTION_DOWN, and
 * the second restores it to white on ACTION_UP.
 */
package jp.or.torviren.ugen_tab.common;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.or.torviren.ugen_tab.R;

public class CGameRulePopupList extends CList{
	public Intent m_parent = null;
	MAdapter m_mAdapter = null;
	LinearLayout m_backFrame = null;
	
	public CGameRulePopupList(Context context) {
		super(context);
		init(context);
	}

	public CGameRulePopupList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public void init(Context context){
		// The adapter wraps the inherited _arItem list, so items added later by AddList appear
		// through it.
		m_mAdapter = new MAdapter(context, _arItem, this);
		this.setBackgroundColor(0xFF22272D);
		this.setDividerColor(0xFFe0e0e0);
		this.getListView().setCacheColorHint(0xFFffffff);
		
		// Remembers the touched row's frame for the ACTION_UP handler. Returning false leaves the
		// event unconsumed, so the click still reaches the item listener.
		this.SetListInViewTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					m_backFrame = (LinearLayout)v.findViewById(R.id.backframe);
					if( m_backFrame != null ) {
						m_backFrame.setBackgroundColor(0xFF7070FF);
					}
					break;
				}
				return false;
			}
		});
		
		this.SetListTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_UP:
					if( m_backFrame != null ) {
						m_backFrame.setBackgroundColor(0xFFffffff);
					}
					m_backFrame = null;
					break;
				}
				return false;
			}
		});
		
		SetListClickListener(this);
	}
	
	/**
	 * Needs the inherited _adapter to exist; otherwise the item is dropped and only a message is
	 * printed. The adapter is set again after each add so the list redraws with the new row.
	 */
	public void AddList(int nkey, String title){
		if(_arItem != null && _adapter != null){
			_arItem.add(new ListItem(nkey, title));
			_list.setAdapter(m_mAdapter);
		} else {
			System.out.println("CMenuList::AddList - No Create Start");
		}
	}
	
	/**
	 * Clears the flag on the previous selection before flagging the tapped row, so at most one row
	 * is checked after a tap. invalidateViews redraws the checkboxes.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ListItem itm = (ListItem)_selItem;
		
		if(_selItem != null){
			itm._bSel = false;
		}
		
		_selItem = _list.getItemAtPosition(position);
		
		((ListItem)_selItem)._bSel = true;
		
		_list.invalidateViews();
	}
	
	/**
	 * Returns -1 while nothing is selected.
	 */
	public int GetSelectItemKey(){
		if(_selItem == null)
			return -1;
		
		ListItem itm = (ListItem)_selItem;
		
		return itm.GetKey();
	}
	
	/**
	 * Every row whose key differs is cleared. If no row matches, none stays checked, but _selItem
	 * keeps its earlier value. With duplicate keys, every match is flagged and the last one
	 * becomes _selItem.
	 */
	public void SetOnCheckBox(int key){
		int groupCount = _list.getCount();
		ListItem itm;
		
		for(int i = 0;i < groupCount;i++){
			itm = (ListItem)_list.getItemAtPosition(i);
			
			if(itm._nKey == key){
				_selItem = itm;
				itm._bSel = true;
			}else{
				itm._bSel = false;
			}
		}
		
		_list.invalidateViews();
	}
	
	public class ListItem{
		public int _nKey = 0;
		public String _title = "";
		boolean _bSel = false;
		
		ListItem(int nkey, String title){
			_nKey = nkey;
			_title = title;
		}
		
		public int GetKey(){
			return _nKey;
		}
	}
	
	public class MAdapter extends CList.MultiAdapter{
		public MAdapter(Context context, ArrayList<Object> arItem, CList list) {
			super(context, arItem, list);
		}
		
		/**
		 * The checkbox is made non-focusable and non-clickable so taps go to the row itself. The
		 * item is stored as the row's tag before the base adapter finishes the view.
		 */
		public View getView(int position, View convertView, ViewGroup parent){
			int res;
			
			res = R.layout.cgamerulepopup_cell;
			if (convertView == null) {
				convertView = mInflater.inflate(res, parent, false);
			} 
			
			ListItem item = (ListItem)getItem(position);
			
			TextView title = (TextView)convertView.findViewById(R.id.title);
			title.setText(item._title);
			
			CheckBox chk = (CheckBox)convertView.findViewById(R.id.chk);
			chk.setFocusable(false);
			chk.setClickable(false);
			if (item._bSel == true) {
				chk.setChecked(true);
			}else
				chk.setChecked(false);
		
			convertView.setTag(item);
			
			return super.getView(position, convertView, parent);
		}
	}
}
