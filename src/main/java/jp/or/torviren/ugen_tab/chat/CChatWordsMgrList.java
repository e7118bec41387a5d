/*
 * Shows chat phrases as rows with a text label and an edit button, built on CList. Each row's
 * ListItem pairs a key with the shown text, and the key is the caller's index into its own phrase
 * array. The caller supplies the row-click and edit-button listeners; init wires clicks through to
 * them. Touch handlers highlight a row while it is pressed. AddList and UpdateItem change _arItem
 * and refresh the ListView.
 */
package jp.or.torviren.ugen_tab.chat;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.or.torviren.ugen_tab.R;
import jp.or.torviren.ugen_tab.common.CList;

/**
 * 대화 단어 리스트
 */
public class CChatWordsMgrList extends CList {
	public Intent m_parent = null;
	MAdapter m_mAdapter = null;
	/**
	 * Row background that is highlighted on ACTION_DOWN; the release handler resets it and clears
	 * this field.
	 */
	LinearLayout m_backFrame = null;
	View.OnClickListener m_btnlis = null;
	AdapterView.OnItemClickListener m_listlis = null;

	public CChatWordsMgrList(Context context) {
		super(context);
		init(context);
	}
	public CChatWordsMgrList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public void SetFixBtnListener(  View.OnClickListener lis){
		this.m_btnlis = lis;
	}

	public void SetListListener( AdapterView.OnItemClickListener lis){
		this.m_listlis = lis;
	}
	public void init(Context context) {
		m_mAdapter = new MAdapter( context, _arItem, this);
		this._list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
		this.SetListInViewTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// The view passed in is expected to contain the row's back frame; if it does not,
				// there is no highlight.
				if ( event.getAction() == MotionEvent.ACTION_DOWN ){
					m_backFrame = (LinearLayout)v.findViewById(R.id.cchatnewword_backframe);
					if ( m_backFrame != null)
						m_backFrame.setBackgroundColor(0xFF7070FF);
				}
				// Returning false lets the touch go on to normal click handling.
				return false;
			}
		});
		
		this.SetListTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Only release resets the colour, so a touch that ends with ACTION_CANCEL keeps
				// the highlight until the next release.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if( m_backFrame != null)
						m_backFrame.setBackgroundColor(0xFFFFFFFF);
					m_backFrame = null;
				}

				return false;
			}
		});
		
		this._list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			/*
			 * List click
			 */
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clicks are dropped until SetListListener has set a listener.
				if ( m_listlis != null)
					m_listlis.onItemClick(parent, view, position, id);
			}
		});
	}	
	
	/**
	 * Returns the new item's position in _arItem, which the caller stores as _item_idx, or -1 if
	 * the list or adapter is not ready yet. The adapter is set again on each add so the ListView
	 * picks up the new item.
	 */
	public int AddList(int _nkey, String _left) {
		int nIdx = -1;
		if(this._list != null && this._adapter != null) {
			_arItem.add(new ListItem(_nkey, _left));
			this._list.setAdapter(m_mAdapter);
			nIdx = _arItem.size()-1;
			this._list.invalidateViews();
		} else {
			System.out.println("CChatWordsMgrList::AddList - No Create Start");
		}
		return nIdx;
	}
	/**
	 * _nIdx is the position in _arItem and must be within range; _nkey replaces the stored key.
	 */
	public void UpdateItem(int _nIdx, int _nkey, String _left){
		if(this._list != null && this._adapter != null) {
			ListItem itm = (ListItem)_arItem.get(_nIdx);
			itm.nKey = _nkey; 		 
			itm.leftTitle = _left;
			this._list.setAdapter(m_mAdapter);
			this._list.invalidateViews();
		} else {
			System.out.println("CChatWordsMgrList::AddList - No Create Start");
		}
	}
    public class MAdapter extends MultiAdapter {
    
    	boolean bShowDelete = false;
    	public MAdapter(Context context, ArrayList<Object> arItem, CList list) {
    		super(context, arItem, list);
    	}
    	
    	public View getView(int position, View convertView, ViewGroup parent) {
    		// A fresh row is inflated for each call; the passed convertView is replaced before it
    		// is used.
    		convertView = mInflater.inflate(R.layout.cchatwordsmgr_cell, parent, false);
    		
    		ListItem item = (ListItem)getItem(position);
    		TextView leftTitle = (TextView)convertView.findViewById(R.id.cchatnewword_left);
    		leftTitle.setText(item.leftTitle);
    		ImageButton btn = (ImageButton) convertView.findViewById(R.id.selarrow);
			// A focusable button inside a list row would stop the row itself from receiving item
			// clicks.
			btn.setFocusable(false);
			if ( m_btnlis!= null)
				btn.setOnClickListener(m_btnlis);
			// The tag lets the edit listener find which item's button was pressed.
			btn.setTag(item);
			
    		convertView.setTag(item);
    		return super.getView(position, convertView, parent);
    	}
    }
    
    
    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	super.onItemClick(parent, view, position, id);
    }
    
	class ListItem {
		int nKey= 0;
		String leftTitle = "";
		ListItem(int _nkey, String _left ){
			nKey = _nkey;
			leftTitle = _left;
		}
		public int GetKey(){return nKey;}

	}
	/**
	 * Returns -1 when CList has no selected item.
	 */
	public int GetSelectItemKey(){
		if ( _selItem == null)
			return -1;
		
		ListItem itm = (ListItem)_selItem;
		return itm.GetKey();
	}
    
}
