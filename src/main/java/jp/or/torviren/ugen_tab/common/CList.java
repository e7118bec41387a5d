/*
 * Wraps a ListView in a full-size LinearLayout, backed by MultiAdapter, which reads this object's
 * _arItem directly. addList, remove and RemoveAll change _arItem and then rebind the adapter or
 * notify it, so the list reads the new count. Item clicks record the clicked item for
 * GetSelectItem until SetListClickListener installs another listener. setBackgroundColor is
 * overridden so that it colors the inner ListView, not this layout.
 */
package jp.or.torviren.ugen_tab.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

import jp.or.torviren.ugen_tab.OroBaduk;

public class CList extends LinearLayout implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, View.OnTouchListener, View.OnClickListener {

	protected Context 					_parent = null;
	protected View						_selView = null;
	protected ListView					_list = null;
	protected Object					_selItem = null;
	protected ArrayList<Object> 		_arItem = null;
	protected MultiAdapter				_adapter = null;
	public AdapterView.OnItemClickListener 	_parentOnItemClickListener = null;
	public OnClickListener 				_parentOnClickListener = null;
	public OnTouchListener	_listOnTouchListener = null;
	public OnTouchListener	_listInViewOnTouchListener = null;

	public CList(Context context) {
	  super(context);
	  initGUI(context);
	}

	public CList(Context context, AttributeSet attrs) {
	  super(context, attrs);
	  initGUI(context);
	}
	
	void initGUI(Context context) {
		_parent = context;
		// This runs the override below while _list is still null, so neither this layout nor the
		// list takes this color.
		setBackgroundColor(0x50ff60ff);
		setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		_list = new ListView(context); 
		_arItem = new ArrayList<Object>(); 
		_adapter = new MultiAdapter(context, _arItem, this);
		_list.setAdapter(_adapter);
		_list.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		_list.setBackgroundColor(Color.WHITE);
		_list.setDivider(new ColorDrawable(0x50ababab));
		_list.setDividerHeight(1);
		_list.setOnItemClickListener(this);
		// onTouch returns false, so touches still scroll the list and click rows.
		_list.setOnTouchListener(this);
		addView(_list);
	}

	// リストそのものの背景色を設定する。
	@Override
	public void setBackgroundColor(int col) {
		if(_list != null) _list.setBackgroundColor(col);
	}

	public void setDividerColor(int col) {
		if(_list != null) {
			_list.setDivider(new ColorDrawable(col));
			_list.setDividerHeight(1);
		}
	}
	
	/**
	 * With no checked row the position is -1, and getItemAtPosition then gives null.
	 */
	public Object getIndexItem() {
		return _list.getItemAtPosition(_list.getCheckedItemPosition());
	}
	
	public Object getIndexItem(int idx) {
		return _list.getItemAtPosition(idx);
	}
	
	public ListView getListView() {
		return _list;
	}
	
	/**
	 * Only stores the adapter for later rebinds in addList and RemoveAll; the list keeps its
	 * current adapter until one of them runs.
	 */
	public void SetAdapter(MultiAdapter ap){
		_adapter = ap;
	}
	
	public void RemoveAll(){
		if (_arItem != null && _adapter != null) {  
			_arItem.clear();
			_list.setAdapter(_adapter);
		} else {
			System.out.println("CList::SetGameViewList - No Create Start");
		}
	}
	public void remove(int idx){
		if (_arItem != null && _adapter != null) {  
			// An idx outside the list throws. The list's own adapter (a subclass's, once it has set
			// one) is told, so the list takes the new count before its next layout; invalidateViews
			// redraws rows without rebinding the adapter.
			_arItem.remove(idx);
			((BaseAdapter)_list.getAdapter()).notifyDataSetChanged();
			_list.invalidateViews();
		} else {
			System.out.println("CList::SetGameViewList - No Create Start");
		}
	}
	/**
	 * Gives -1 when the list or adapter was never created, so 0 still means empty.
	 */
	public int GetCount(){
		int count = -1;
		if (_arItem != null && _adapter != null) {  
			count = _arItem.size();
		} else {
			System.out.println("CList::GetCount - No Create Start");
		}
		return count;
	}

	@Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}
	
	@Override public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:  break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:  break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: break;
		}
	}

	public void SetOnClickListener(OnClickListener _lis) {
		_parentOnClickListener = _lis;
	}

	/**
	 * This replaces the class as the item-click listener, so _selItem stops updating. A null
	 * listener is rejected and the old one kept.
	 */
	public void SetListClickListener(AdapterView.OnItemClickListener _lis) {
		if(_lis == null || _list == null) {
			System.out.println("CList:SetListBtnListener Set Error");
			return;
		}
		
		_parentOnItemClickListener = _lis;
		_list.setOnItemClickListener(_parentOnItemClickListener);
	}
	public void SetListTouchListener(OnTouchListener _lis) {
		if(_lis == null || _list == null) {
			System.out.println("SetListTouchListener Set Error");
			return;
		}
		_listOnTouchListener = _lis;
		_list.setOnTouchListener(_listOnTouchListener);
	}

	public void SetListInViewTouchListener(OnTouchListener _lis) {
		if(_lis == null || _list == null) {
			System.out.println("SetListTouchListener Set Error");
			return;
		}
		_listInViewOnTouchListener = _lis;
	}
	public Object GetSelectItem() {
		return _selItem;
	}
	/**
	 * Returns the ListView's own selected item, which is not the same as the clicked item that
	 * GetSelectItem returns.
	 */
	public Object GetSelectItem1() {
		return _list.getSelectedItem();
	}
	/**
	 * Returns the new item's index: from 3 items the result is 3. Rebinding the adapter makes the
	 * list read the new count.
	 */
	public int addList(Object obj)
	{
		int count = -1;
		if (_list != null && _adapter != null) {  
			_arItem.add(obj);
			_list.setAdapter(_adapter); 
			count = _arItem.size() - 1;
			
			_list.invalidateViews();
		} else {
			System.out.println("AddList - No Create Start");
		}
		return count;
	}
	/**
	 * Returns the last index, not the insert index: inserting at 0 into 3 items returns 3. An
	 * index past the end throws.
	 */
	public int addList(int index, Object obj)
	{
		int count = -1;
		if (_list != null && _adapter != null) {  
			_arItem.add(index, obj);
			_list.setAdapter(_adapter); 
			count = _arItem.size() - 1;
			
			_list.invalidateViews();
		} else {
			System.out.println("AddList - No Create Start");
		}
		return count;
	}	
	@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		_selItem = _list.getItemAtPosition(position);
	}

	/**
	 * Reads the enclosing CList's _arItem, not the arItem argument, so rows always mirror the
	 * list's own items.
	 */
	public class MultiAdapter extends BaseAdapter {
		protected LayoutInflater 			mInflater;
		protected Context 					m_parent = null; 
		protected CList 	m_parentList = null;

		public MultiAdapter(Context context, ArrayList<Object> arItem, CList list)  {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			m_parent = context;
			m_parentList = list;
		}

		@Override public int getCount() {
			return _arItem.size();
		}
		@Override public Object getItem(int position) {
			return _arItem.get(position);
		}
		/**
		 * Ids are the positions themselves.
		 */
		@Override public long getItemId(int position) {
			return position;
		}
		/**
		 * No row view is built here: the view passed in is returned, with the in-view touch
		 * listener attached when one is set.
		 */
		@Override public View getView(int position, View convertView, ViewGroup parent) {
			if(m_parentList._listInViewOnTouchListener != null) convertView.setOnTouchListener(m_parentList._listInViewOnTouchListener);
			return convertView;
		}
		/**
		 * Looks up a drawable named "nflag" plus num in the package of OroBaduk.__rootActivity;
		 * getIdentifier gives 0 when none exists.
		 */
		int GetFlagResID(int num) {
			int id = m_parent.getResources().getIdentifier("nflag" + num, "drawable", OroBaduk.__rootActivity.getPackageName());
			return id;
		}
	};

	@Override public boolean onTouch(View v, MotionEvent event){
		return false;
	}
	@Override
	public void onClick(View v) {
		if(_parentOnClickListener != null) _parentOnClickListener.onClick(v);
	}

}
