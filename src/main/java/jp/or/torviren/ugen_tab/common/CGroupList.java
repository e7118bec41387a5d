/*
 * Wraps an ExpandableListView in a full-size LinearLayout and feeds it from ListItemPack, which
 * maps group names to item lists. GroupMultiAdapter takes group positions from the pack's
 * _useGroups (the groups that held at least one item at the last AddList, in first-added order)
 * and takes children from _mapGroup. Items are added through the public _itemPak, which touches no
 * view; the remove methods rebind the adapter and then collapse and re-expand each group. Group
 * clicks are consumed so groups stay open, and child clicks record the clicked item for
 * GetSelectItem until SetChildClickListListener installs another listener.
 */
package jp.or.torviren.ugen_tab.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import jp.or.torviren.ugen_tab.OroBaduk;
import jp.or.torviren.ugen_tab.R;

public class CGroupList extends LinearLayout implements AbsListView.OnScrollListener, ExpandableListView.OnChildClickListener, View.OnClickListener {

	Context				_parent = null;
	View					_selView = null;
	protected ExpandableListView _glist = null;
	protected GroupMultiAdapter _groupAdapter = null;
	/**
	 * The child last clicked through onChildClick; RemoveAll resets it to null.
	 */
	protected Object	_selItem = null;
	public ListItemPack		_itemPak = null;
	public ExpandableListView.OnChildClickListener 	_parentChildClickListener = null;
	public OnClickListener 							_parentOnClickListener = null;
	public OnTouchListener	_listOnTouchListener = null;
	public OnTouchListener	_listInViewOnTouchListener = null;
	/**
	 * The first visible flat row position, where group headers and children are counted together,
	 * as reported by the list's scroll listener.
	 */
	protected int		_curScrollSiz = 0;

	public CGroupList(Context context) {
		super(context);
		initGUI(context);
	}

	public CGroupList(Context context, AttributeSet attrs) {
	  super(context, attrs);
	  initGUI(context);
	}
	
	void initGUI(Context context) {
		_parent = context;
		setBackgroundColor(0x50ff60ff);
		setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		_itemPak = new ListItemPack();
		_glist = new ExpandableListView(context);
		_groupAdapter = new GroupMultiAdapter(context, _itemPak, this);
		_glist.setAdapter(_groupAdapter);
		_glist.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		_glist.setBackgroundColor(Color.WHITE);
		_glist.setChildDivider(new ColorDrawable(0x50ababab));
		_glist.setAddStatesFromChildren(false);
		// There is no expand arrow, because the group click listener below keeps every group open.
		_glist.setGroupIndicator(null);
		_glist.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,long id) {
				  // consume group clicks so groups are never collapsed by the user
				  return true;
			}
		});

		// The list calls this anonymous listener, not the class's own onScroll, so _curScrollSiz
		// is kept up to date here.
		_glist.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				_curScrollSiz = firstVisibleItem;
			}
			
			@Override public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:  break;
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:  break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: break;
				}
			}
			
		});
		
		//////////////////////////////////////////////////////////////////////////////////////
		//ExpandableListView初期設定
		int grpNum = _glist.getCount();
		// Expands each group so its children show without a tap; the pack is still empty at this
		// point, so the count is 0 and the loop does not run.
		for (int index = 0; index < grpNum; index++) { 
			 _glist.collapseGroup(index); 
			 _glist.expandGroup(index);  
		}
		_glist.setCacheColorHint(Color.WHITE);
		_glist.setOnChildClickListener(this);
		addView(_glist);

	}
	
	/**
	 * itemPos is a flat row position such as getCurScrollSiz returns, so the pair can restore a
	 * scroll spot with that row at the top edge.
	 */
	public void setScrollPosToItemPos(int itemPos) {
		getListView().setSelectionFromTop(itemPos, 0);
	}
	
	public ListView getListView() {
		return _glist;
	}
	public boolean isGroup(String g) {
		if(_itemPak != null) return _itemPak.isGroup(g);
		return false;
	}
	/**
	 * Rebinding the same adapter makes the list drop its old rows and read the now-empty counts.
	 */
	public void RemoveAll(){
		if (_itemPak != null && _groupAdapter != null) {  
			_selItem = null;
			_itemPak.RemoveAll();
			_glist.removeAllViewsInLayout();
			_glist.setAdapter(_groupAdapter);
		} else {
			System.out.println("CList::SetGameViewList - No Create Start");
		}
	}
	public boolean isItem(Object obj) {
		return _itemPak.isItem(obj);
	}
	/**
	 * Removes only the first equal item found, searching groups in first-added order. _useGroups
	 * is rebuilt only by AddList, so a group emptied here keeps its header until the next add.
	 */
	public boolean remove(Object obj){
		boolean bon = _itemPak.remove(obj);
		_glist.setAdapter(_groupAdapter); 
		int index, grpNum = _glist.getCount();
		// Rebinding resets expansion, so the groups are opened again.
		for (index = 0; index < grpNum; index++) { 
			 _glist.collapseGroup(index); 
			 _glist.expandGroup(index);  
		}
		_glist.invalidateViews();
		return bon;
	}

	/**
	 * idx counts within that group's own items, and an idx outside them throws. An unknown group
	 * returns null and the list is still refreshed.
	 */
	public Object remove(String group, int idx){
		Object obj = _itemPak.remove(group, idx);
		_glist.setAdapter(_groupAdapter); 
		int index, grpNum = _glist.getCount();
		for (index = 0; index < grpNum; index++) { 
			 _glist.collapseGroup(index); 
			 _glist.expandGroup(index);  
		}
		_glist.invalidateViews();
		return obj;
	}

	@Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
	public int getCurScrollSiz() { return _curScrollSiz; }
	
	@Override public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:  break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:  break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: break;
		}
	}
	
	/**
	 * This replaces the class as the child-click listener, so _selItem stops updating and
	 * GetSelectItem keeps its last value.
	 */
	public void SetChildClickListListener(ExpandableListView.OnChildClickListener _lis) {
		_parentChildClickListener = _lis;
		_glist.setOnChildClickListener(_parentChildClickListener);
	}

	/**
	 * Stored only; onClick forwards each click it receives to this listener.
	 */
	public void SetListBtnListener(OnClickListener _lis) {
		_parentOnClickListener = _lis;
	}

	/**
	 * A null listener is rejected with a console message and the previous one stays in place.
	 */
	public void SetListTouchListener(OnTouchListener _lis) {
		if(_lis == null || _glist == null) {
			System.out.println("SetListTouchListener Set Error");
			return;
		}
		_listOnTouchListener = _lis;
		_glist.setOnTouchListener(_listOnTouchListener);
	}

	/**
	 * Stored only; the adapter attaches it to each header and child row as that row is bound, so
	 * rows already on screen get it on their next bind.
	 */
	public void SetListInViewTouchListener(OnTouchListener _lis) {
		if(_lis == null || _glist == null) {
			System.out.println("SetListTouchListener Set Error");
			return;
		}
		_listInViewOnTouchListener = _lis;
	}
	/**
	 * The position comes from _useGroups, so it matches the adapter's group positions; a group
	 * that is unknown or has had no items gives -1, and nothing moves.
	 */
	public void SetMovePos(String groupName) {
		int val = _itemPak.GetUserGroupPos(groupName);
		if(val != -1)SetMovePos(val);
	}
	public void SetMovePos(int groupPos) {
		if(_glist != null)_glist.setSelectedGroup(groupPos); 
	}
	public int getIndexByLvl(String lvl)
	{
		return _itemPak.GetUserGroupPos(lvl);
	}
	public Object GetSelectItem() {
		return _selItem;
	}
	/**
	 * Returning false reports the click as not handled, so the list's default click handling still
	 * runs.
	 */
	@Override public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id){
		_selItem =_groupAdapter.getChild(groupPosition, childPosition);
		return false;
	}
	@Override
	public void onClick(View v) {
		if(_parentOnClickListener != null) _parentOnClickListener.onClick(v);
	}




	/**
	 * Keeps the grouped data. _groups lists every group name in first-add order, _mapGroup holds
	 * each group's items, and _useGroups is the subset with items, rebuilt on each AddList.
	 */
	public class ListItemPack {
		public ArrayList<String> 				_groups = new ArrayList<String>();
		public HashMap<String, ArrayList<Object>> 	_mapGroup = new HashMap<String, ArrayList<Object>>();
		public ArrayList<String> 				_useGroups = new ArrayList<String>();

		/**
		 * A null item still creates the group, which isGroup then reports but the adapter does not
		 * show. For example, AddList("A", null) then AddList("B", x) leaves _groups [A, B] and
		 * _useGroups [B], so adapter group 0 is B.
		 */
		public void AddList(String _group, Object _item) {
			int i, grpNum = _groups.size();
			ArrayList<Object> ch;
			if(_mapGroup.containsKey(_group) == false) {
				_groups.add(_group);
				ch = new ArrayList<Object>();
				_mapGroup.put(_group, ch);
			} else {
				ch = _mapGroup.get(_group);
			}
			if(_item != null) ch.add(_item);

			_useGroups.clear();
			for (i = 0; i < _groups.size(); i++) {
				String key = _groups.get(i);
				if(_mapGroup.containsKey(key) == true) {
					ArrayList<Object> tmpCh = _mapGroup.get(key);
					if(tmpCh.size() >0) { _useGroups.add(key); }
				}
			}
		}
		public void AddList(String _group, Object _item, int _pos) {
			int i, grpNum = _groups.size();
			ArrayList<Object> ch;
			if(_mapGroup.containsKey(_group) == false) {
				_groups.add(_group);
				ch = new ArrayList<Object>();
				_mapGroup.put(_group, ch);
			} else {
				ch = _mapGroup.get(_group);
			}
			// A _pos at or past the end becomes 0: with 2 items and _pos 2 the item goes to the
			// front, not the end. A negative _pos throws.
			if(ch.size() <= _pos) _pos = 0;
			if(_item != null) ch.add( _pos, _item );

			_useGroups.clear();
			for (i = 0; i < _groups.size(); i++) {
				String key = _groups.get(i);
				if(_mapGroup.containsKey(key) == true) {
					ArrayList<Object> tmpCh = _mapGroup.get(key);
					if(tmpCh.size() >0) { _useGroups.add(key); }
				}
			}
		}
		public boolean isGroup(String g) {
			return _mapGroup.containsKey(g);
		}
		/**
		 * Counts the items of any known group, including one that the adapter does not show.
		 */
		public int GetChildSize(String g) {
			int cnt = 0;
			if(_mapGroup.containsKey(g) == false)
			{
				return 0;
			}
			else
			{
				ArrayList<Object> ch = _mapGroup.get(g);
				cnt = ch.size();
			}
			return cnt;
		}
		/**
		 * Matching uses equals, through ArrayList.contains.
		 */
		public boolean isItem(Object item) {
			int i;
			for (i = 0; i < _groups.size(); i++) {
				String key = _groups.get(i);
				if(_mapGroup.containsKey(key) == true) {
					ArrayList<Object> list = _mapGroup.get(key);
					if(list.contains(item) == true) return true;
				}
			}
			return false;
		}
		public boolean remove(Object item) {
			int i;
			for (i = 0; i < _groups.size(); i++) {
				String key = _groups.get(i);
				if(_mapGroup.containsKey(key) == true) {
					ArrayList<Object> list = _mapGroup.get(key);
					if(list.remove(item) == true) {
						return true;
					}
				}
			}
			return false;
		}
		/**
		 * An idx outside the group throws; a missing group and a stored null item both give null.
		 */
		public Object remove(String group, int idx) {
			if(_mapGroup.containsKey(group) == true) {
				ArrayList<Object> list = _mapGroup.get(group);
				Object o = list.remove(idx);
				if (o != null) return o;
			}
			return null;
		}
		/**
		 * The final clear calls empty all three collections whatever the loop has left in them.
		 */
		public void RemoveAll() {
			int i, n;
			for (i = 0; i < _groups.size(); i++) {
				String key = _groups.get(i);
				if(_mapGroup.containsKey(key) == true) {
					ArrayList<Object> list = _mapGroup.get(key);
					for (n = 0; n < list.size(); n++) {
						list.remove(n);
					}
					list.clear();
					_mapGroup.remove(key);
				}
			}
			_groups.clear();
			_mapGroup.clear();
			_useGroups.clear();
		}
		/**
		 * The result is an index into _useGroups, not into _groups, so it lines up with adapter
		 * group positions; no match gives -1.
		 */
		public int GetUserGroupPos(String groupName)
		{
			int val = -1;
			
			for (int i = 0; i < _useGroups.size(); i++) {
					String val2 = _useGroups.get(i);
					if(val2.equals(groupName) == true)
					{
						return i;
					}

			}
			
			return val;
		}
	};


	/**
	 * Group positions index arSrc._useGroups, and each child is looked up through that group's
	 * list in _mapGroup.
	 */
	public class GroupMultiAdapter extends BaseExpandableListAdapter {
		protected LayoutInflater 					mInflater;
		protected CGroupList.ListItemPack 			arSrc;
		protected Context 							m_parent = null; 
		protected CGroupList 			m_parentList = null;

		public GroupMultiAdapter(Context context, CGroupList.ListItemPack arItem, CGroupList list) {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			arSrc   = arItem;
			m_parent = context;
			m_parentList = list;
		}

		// 子要素のデータを返す
		@Override public Object getChild(int groupPosition, int childPosition) {
			// A group or child position outside the current data throws.
			String key = arSrc._useGroups.get(groupPosition);
			ArrayList<Object> ch = arSrc._mapGroup.get(key);
			return ch.get(childPosition);
		}
		/**
		 * Ids are the positions themselves.
		 */
		@Override public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}
		@Override public int  getChildrenCount(int groupPosition) {
			String key = arSrc._useGroups.get(groupPosition);
			ArrayList<Object> ch = arSrc._mapGroup.get(key);
			return ch.size();
		}
		/**
		 * Builds a hidden TextView that fills its parent, with its text centred vertically and a
		 * 36-pixel left pad.
		 */
		public TextView getGenericView() {
			// Layout paramters for ExpandableListView
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			TextView textView = new TextView(m_parent); 
			textView.setLayoutParams(lp);
			textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			textView.setPadding(36, 0, 0, 0);
			textView.setVisibility(android.view.View.GONE);
			return textView;
		}
		/**
		 * No child view is built here: the view passed in is returned, with the in-view touch
		 * listener attached when one is set.
		 */
		@Override public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			if(m_parentList._listInViewOnTouchListener != null) convertView.setOnTouchListener(m_parentList._listInViewOnTouchListener);
			return convertView;
		}
		@Override public Object getGroup(int groupPosition) {
			return arSrc._useGroups.get(groupPosition);
		}
		@Override public int getGroupCount() {
			return arSrc._useGroups.size();
		}
		@Override public long getGroupId(int groupPosition) {
			return groupPosition;
		}
 
		/**
		 * Inflates the grouplist layout, or reuses the recycled view, and shows the group name as
		 * the title.
		 */
		@Override public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			View v;
			int res = R.layout.grouplist;
			if(convertView == null) {
				v = mInflater.inflate(res, parent, false);
			} else {
				v = convertView;
			}
			TextView gtext = (TextView) v.findViewById(R.id.grouplist_title);
			FrameLayout fLayer = (FrameLayout) v.findViewById(R.id.grouplist_frame);
			
			gtext.setText(getGroup(groupPosition).toString());//＋を入れない
			//グループリストにタイトルがない場合は行を無くす（１ｐｔぐらい）
			if(gtext.getText().toString().length() == 0){
				
				ViewGroup.LayoutParams p1 = fLayer.getLayoutParams();
				p1.height = 1;
				fLayer.setLayoutParams(p1);
				
				ViewGroup.LayoutParams p2 = v.getLayoutParams();
				p2.height = 1;
				v.setLayoutParams(p2);
				v.setBackgroundColor(0x00000000);
			} else {
				// A recycled header shrunk for an untitled group gets back the layout's height and
				// background.
				ViewGroup.LayoutParams p1 = fLayer.getLayoutParams();
				p1.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				fLayer.setLayoutParams(p1);

				ViewGroup.LayoutParams p2 = v.getLayoutParams();
				p2.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				v.setLayoutParams(p2);
				v.setBackgroundColor(0xFF404040);
			}
			
			// Header rows get the same in-view touch listener as child rows.
			if(m_parentList._listInViewOnTouchListener != null) v.setOnTouchListener(m_parentList._listInViewOnTouchListener);

			return v;
	    }
		@Override public boolean hasStableIds() { 
			return true; 
		}
		@Override public boolean isChildSelectable(int groupPosition, int childPosition) { 
			return true; 
		}
		/**
		 * Converts dp to pixels with the display density and truncates the result: 10 dp at
		 * density 1.5 gives 15 px. There is no conversion without a context, and the result is 0.
		 */
		int GetDiptoPx(int dip) {
			int pixels;
			if(m_parent == null) return 0; 
			pixels = (int)TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, dip, m_parent.getResources().getDisplayMetrics()); 
			return pixels;
		}
		/**
		 * Looks up a drawable named "nflag" plus num, so 3 looks up "nflag3", in the package of
		 * OroBaduk.__rootActivity; getIdentifier gives 0 when no such resource exists.
		 */
		public int GetFlagResID(int num) {
			int id = m_parent.getResources().getIdentifier("nflag" + num, "drawable", OroBaduk.__rootActivity.getPackageName());
			return id;
		}
	};
}
