/*
 * An expandable list of settings rows, built on CGroupList. init creates the adapter and adds a
 * settings group of checkbox rows and an About group of arrow rows; each row is a ListItem keyed
 * by a CSetting state constant and indexed in _items by that key as a string. The owning CSetting
 * supplies the checkbox listeners and the initial checked states. The adapter rebuilds each row
 * view from its ListItem, so row state lives in ListItem.bchk rather than in the views. Touch
 * listeners tint a pressed row until the finger lifts, and child clicks record the clicked
 * ListItem for GetSelectItemKey.
 */
package jp.or.torviren.ugen_tab.lobby;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import jp.or.torviren.ugen_tab.R;
import jp.or.torviren.ugen_tab.base.CUtils;
import jp.or.torviren.ugen_tab.common.CGroupList;

public class CSettingList extends CGroupList {
	public Intent m_parent = null;
	LinearLayout m_backFrame = null;
	CompoundButton.OnCheckedChangeListener m_chkLis = null;
	View.OnClickListener m_chkCLis = null;
	Object _evtItem = null;
	/**
	 * Title of the group for rows without a checkbox, and the prefix of the help row's first
	 * title.
	 */
	String _group2 = "About";
	
	public CSettingList(Context context) {
		super(context);
		init(context);
	}
	public CSettingList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	/**
	 * One row: enable_chk chooses a checkbox or an arrow, and bchk is the checked state that
	 * getChildView draws.
	 */
	class ListItem {
		int nKey = 0;
		String leftTitle = "";
		boolean bchk = false;
		boolean enable_chk	= false;
		ListItem(int _nkey, String _topTitle, boolean _enableChk, boolean _bChk) {
			nKey = _nkey;
			leftTitle	= _topTitle;
			enable_chk = _enableChk;
			bchk = _bChk;
		}

		public int GetKey() {
			return nKey;
		}
	}
    public void checkedChangeListener(CompoundButton.OnCheckedChangeListener lis) {
    	m_chkLis = lis;
    }    
    public void checkedClickListener(View.OnClickListener lis) {
    	m_chkCLis = lis;
    }    
    
	public void init(Context context) {
		_groupAdapter =  new GMAdapter(context, _itemPak, this);

		// On ACTION_DOWN this finds the touched row's back frame and tints it; the list-level
		// listener below restores white on ACTION_UP and clears the reference. Both return false,
		// so normal click handling still runs.
		SetListInViewTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					m_backFrame = (LinearLayout)v.findViewById(R.id.csetting__backframe);
					if(m_backFrame != null)m_backFrame.setBackgroundColor(0xFF7070FF);
				}
				return false;
			}
		});
		SetListTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP) {
					if(m_backFrame != null)m_backFrame.setBackgroundColor(0xFFFFFFFF);
					m_backFrame = null;
				}
				return false;
			}
		});
		SetChildClickListListener(this);
		
		String group1 = CUtils.localString(R.string.MSG_SETTING,"설정");
		String s2s = CUtils.localString(R.string.LAB_ISSOUND,"사운드");
		String s3s = CUtils.localString(R.string.LAB_ISINVITE,"대국초대");
		String s4s = CUtils.localString(R.string.LAB_ISSAVE1,"대국기보 보관함에 자동저장");
		String s5s = CUtils.localString(R.string.LAB_ISSAVE2,"관전기보 보관함에 자동저장");
		String s7s = CUtils.localString(R.string.H_SEARCH,"찾기");
		String s8s = CUtils.localString(R.string.H_HOME,"오로바둑");
		String s9s = CUtils.localString(R.string.LAB_ISRSVSTONE,"착점 미리보기");
		String s10s = CUtils.localString(R.string.LAB_ISSHOW_CHATMSG,"대국 중 대화표시");
		// The event row is created once but not added here; enableEvent adds and removes this same
		// object, so isItem and remove can find it.
		_evtItem = new ListItem(CSetting.STATE_EVT, CUtils.localString(R.string.MSG_REG_TEST, "회원가입관련"), false, false);
		
		AddList(CSetting.STATE_SOUND, group1, s2s, true, false);
		AddList(CSetting.STATE_INVITE, group1, s3s, true, false);
		AddList(CSetting.STATE_DEAGUKSAV, group1, s4s, true, false);
		AddList(CSetting.STATE_WATCHSAV, group1, s5s, true, false);
		AddList(CSetting.STATE_RSVSTONE, group1, s9s, true, false);
		AddList(CSetting.STATE_ISSHOWCHATMSG, group1, s10s, true, false);
		AddList(CSetting.STATE_SEARCH, _group2, s7s, false, false);
		// This version text is replaced when SetVer rewrites the row's title.
		AddList(CSetting.STATE_HELP, _group2, _group2 + " " + s8s + " (ver 0.0.0)", false, false);
	}
	/**
	 * The item is added only when absent, so repeated calls with true never duplicate the row.
	 */
	public void enableEvent(boolean b) {
		CUtils.localString(R.string.MSG_REG_TEST, "회원가입관련");
		if(b) {
			if(!isItem(_evtItem)) AddList(CSetting.STATE_EVT, _group2, (ListItem)_evtItem);
		}
		else {
			remove(_evtItem);
		}
	}
	/**
	 * Returns null and adds nothing if the pack or adapter is missing. Otherwise the row is
	 * indexed by key and appended; the adapter is reset, and then every group is collapsed and
	 * expanded so all groups stay open. A repeated key replaces the _items entry but appends a
	 * second row.
	 */
	public Object AddList(int nkey, String group, String leftTitle, boolean enableChk, boolean chk) {
		if(_itemPak == null || _groupAdapter == null) {
			System.out.println("CList::SetGameViewList - No Create Start");
			return null;
		}
	
		ListItem itm = new ListItem(nkey, leftTitle, enableChk, chk);
		_items.put(String.valueOf(nkey), itm);
		_itemPak.AddList(group, itm);
		_glist.setAdapter(_groupAdapter);

		int groupCount = _glist.getCount();
		for(int i=0;i<groupCount;i++){
			_glist.collapseGroup(i);
			_glist.expandGroup(i);
		}
		return itm;
	}	
	/**
	 * Same as the other AddList, but inserts an existing item; _items is indexed by nkey, not by
	 * itm.nKey.
	 */
	public Object AddList(int nkey, String group, ListItem itm) {
		if(_itemPak == null || _groupAdapter == null) {
			System.out.println("CList::SetGameViewList - No Create Start");
			return null;
		}
	
		_items.put(String.valueOf(nkey), itm);
		_itemPak.AddList(group, itm);
		_glist.setAdapter(_groupAdapter);

		int groupCount = _glist.getCount();
		for(int i=0;i<groupCount;i++){
			_glist.collapseGroup(i);
			_glist.expandGroup(i);
		}
		return itm;
	}	
	
	/**
	 * Stores the clicked child as the selection and redraws the rows; returning false leaves the
	 * event unconsumed.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		if(_selItem != null) {
			ListItem rootItem = (ListItem)_selItem;
		}
		if(_groupAdapter != null) {
			_selItem = (ListItem)_groupAdapter.getChild(groupPosition, childPosition);
			_glist.invalidateViews();
		}
		return false;
	}

	
	HashMap<String, ListItem> _items = new HashMap<String, ListItem>();
	/**
	 * Sets the row's checked state and redraws, so the next getChildView shows it.
	 */
	public void SetListChk(int pos, Boolean bchk) {
        ListItem itm = _items.get(String.valueOf(pos));
		// Keys outside 1 to 7, and keys without a row (7), are ignored.
		if(1 <= pos && pos <= 7 && itm != null) {
	        itm.bchk = bchk;
			_glist.invalidate();
			_glist.invalidateViews();
		}
	}
	public void SetSoundChk(Boolean bchk) { SetListChk(CSetting.STATE_SOUND, bchk); }
	public void SetInviteChk(Boolean bchk) { SetListChk(CSetting.STATE_INVITE, bchk); }
	public void SetSave1Chk(Boolean bchk) { SetListChk(CSetting.STATE_DEAGUKSAV, bchk); }
	public void SetSave2Chk(Boolean bchk) { SetListChk(CSetting.STATE_WATCHSAV, bchk); }
	public void SetRsvStoneChk(Boolean bchk) { SetListChk(CSetting.STATE_RSVSTONE, bchk); }
	public void SetChatMsgChk(Boolean bchk) { SetListChk(CSetting.STATE_ISSHOWCHATMSG, bchk); }
	public void SetZoomIn(Boolean bchk) { SetListChk(CSetting.STATE_ISZOOM, bchk); }
	/**
	 * Relies on the help row that init adds; without it, itm is null and the assignment throws.
	 */
	public void SetVer(String ver) {
        ListItem itm = _items.get(String.valueOf(CSetting.STATE_HELP));
        itm.leftTitle = "About " + CUtils.localString(R.string.app_name, "회사") +
			" ( ver " + ver + "  Model : " + CUtils.getDeviceInfo() + " )";
		_glist.invalidate();
		_glist.invalidateViews();
	}
	/**
	 * Returns -1 when no row has been clicked yet.
	 */
	public int GetSelectItemKey() {
		ListItem itm = (ListItem)_selItem;
		return (itm == null)?-1:itm.GetKey();
	}	
	class GMAdapter extends CGroupList.GroupMultiAdapter {
		static final int RES = R.layout.csetting_cell;
        public GMAdapter(Context context, CGroupList.ListItemPack arItem, CGroupList list) {
        	super(context, arItem, list);
        }
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			View groupView = super.getGroupView(groupPosition, isExpanded, convertView, parent);
			TextView title = (TextView)groupView.findViewById(R.id.grouplist_title);
			return groupView;
		}
		
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view = mInflater.inflate(RES, parent, false);
            ListItem item = (ListItem)getChild(groupPosition, childPosition);
        	TextView leftTitle = (TextView)view.findViewById(R.id.csetting_left);
        	leftTitle.setText(item.leftTitle);
            
        	CheckBox chkbox = (CheckBox)view.findViewById(R.id.csetting_chk);
       		ImageView arrow = (ImageView)view.findViewById(R.id.csetting_arrow);

			if(m_chkLis != null) {
				chkbox.setOnCheckedChangeListener(m_chkLis);
				chkbox.setOnClickListener(m_chkCLis);
				chkbox.setTag(item);
			}
       		
       		if(item.enable_chk) {
       			chkbox.setVisibility(View.VISIBLE);
       			arrow.setVisibility(View.INVISIBLE);
       		}
       		else {
       			chkbox.setVisibility(View.INVISIBLE);
       			arrow.setVisibility(View.VISIBLE);
       		}
       		
       		if(item.bchk)
       			chkbox.setChecked(true);
       		else
       			chkbox.setChecked(false);
       			
        	return super.getChildView(groupPosition, childPosition, isLastChild, view, parent);
        }
	}
};
