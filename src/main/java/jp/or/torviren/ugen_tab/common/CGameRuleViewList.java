/*
 * List of rule options used by CGameRuleView, built on CList. ListItem holds a key, a label and a
 * selected flag. MAdapter inflates a fresh row on every call and sets its checkbox from that flag.
 * SetOnCheckBox marks the initial option, and onItemClick moves the selection on a tap. Both
 * update the inherited _selItem and redraw the list. The touch listeners share m_backFrame: the
 * row pressed on ACTION_DOWN is tinted, and on ACTION_UP it is reset to white and forgotten.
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

public class CGameRuleViewList extends CList{
	public Intent m_parent = null;
	MAdapter m_mAdapter = null;
	LinearLayout m_backFrame = null;
	
	
	public CGameRuleViewList(Context context) {
		super(context);
		init(context);
	}

	public CGameRuleViewList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public void init(Context context){
		// The adapter is built over the inherited _arItem, so rows added later show through it.
		m_mAdapter = new MAdapter(context, _arItem, this);
		
		// Returns false so the touch still produces the item click.
		this.SetListInViewTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					m_backFrame = (LinearLayout)v.findViewById(R.id.cgameruleview_backframe);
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
	 * Does nothing but print when the inherited _adapter is missing. Otherwise the adapter is set
	 * again after each add to show the new row.
	 */
	public void AddList(int _nkey, String _left ) {
		if(_arItem != null && _adapter != null) {
			_arItem.add(new CGameRuleViewList.ListItem(_nkey, _left));
			_list.setAdapter(m_mAdapter);
		}else {
			System.out.println("CProblemPack1List::AddList - No Create Start");
		}
	}

	/**
	 * Unflags the previous selection, then flags the tapped row, keeping one checked row.
	 * invalidateViews redraws the checkboxes.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		ListItem itm = (ListItem)_selItem;
		
		if(_selItem != null){
			itm.bSel = false;
		}
		
		_selItem = _list.getItemAtPosition(position);
		
		((ListItem)_selItem).bSel = true;
		
		_list.invalidateViews();
	}
	
	/**
	 * Returns -1 when no row has been selected.
	 */
	public int GetSelectItemKey(){
		if(_selItem == null)
			return -1;
		
		CGameRuleViewList.ListItem itm = (CGameRuleViewList.ListItem)_selItem;
		
		return itm.GetKey();
	}
	
	/**
	 * Flags each row whose key matches and clears the rest. With no match, nothing is checked and
	 * _selItem is left as it was.
	 */
	public void SetOnCheckBox(int key){
		int groupCount = _list.getCount();
		CGameRuleViewList.ListItem itm;
		
		for(int i = 0;i < groupCount;i++){
			itm = (CGameRuleViewList.ListItem)_list.getItemAtPosition(i);
			
			if(itm.nKey == key){
				_selItem = itm;
				itm.bSel = true;
			}else{
				itm.bSel = false;
			}
		}
		
		_list.invalidateViews();
	}
	
	/**
	 * Package-private, so CGameRuleView in the same package can cast row tags to it.
	 */
	class ListItem{
		int nKey = 0;
		String leftTitle = "";
		boolean bSel = false;
		
		ListItem(int _nkey, String _left){
			nKey = _nkey;
			leftTitle = _left;
		}
		
		public int GetKey(){
			return nKey;
		}
	}
	
	public class MAdapter extends CList.MultiAdapter
	{
		boolean bShowDelete = false;
		public MAdapter(Context context, ArrayList<Object> arItem, CList list )
		{
			super(context, arItem, list);
		}
		public View getView(int position, View convertView, ViewGroup parent)
		{
			int res;
			
			res = R.layout.cgameruleview_cell;
			View view = convertView;
			// Replaces convertView with a newly inflated row on every call, so recycled rows are
			// not reused.
			view = mInflater.inflate(res, parent, false);			
		
			ListItem item = (ListItem)getItem(position);
			TextView leftTitle = (TextView)view.findViewById(R.id.cgameruleview_left);
			
			CheckBox chk = (CheckBox)view.findViewById(R.id.cgameruleview_chk);
			chk.setFocusable(false);
			// With the checkbox neither focusable nor clickable, a tap lands on the row and
			// reaches the list's click listener.
			chk.setClickable(false);
			leftTitle.setText(item.leftTitle);
			if(item.bSel == true){
				chk.setChecked(true);
			}else{
				chk.setChecked(false);
			}			
			
			view.setTag(item);
			return super.getView(position, view, parent);

		}
	}	
}
