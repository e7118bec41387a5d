/*
 * A menu list built on CList whose entries are ListItem records kept in the inherited _arItem.
 * MAdapter draws each row with an icon chosen by key and a highlight when the item is flagged
 * _sel. While drawing the highlighted row it also stores that item in _selItem. onItemClick and
 * setMenu move the flag to another item and call invalidateViews, so the rows are redrawn with the
 * new highlight.
 */
package jp.or.torviren.ugen_tab.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.or.torviren.ugen_tab.R;

public class CMenuList extends CList {
	public Intent           m_parent = null;
	MAdapter _lobbyAdapter = null;
	LinearLayout m_backFrame = null;

	public CMenuList (Context context) {
		super(context);
		init(context);
	}
	
	public CMenuList (Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context);
	}
	
	public void init(Context context) {
		// The adapter wraps the same _arItem list that AddList appends to, so new items show up
		// without building a new adapter.
		_lobbyAdapter = new MAdapter(context, _arItem, this);
        setBackgroundColor(0xFF22272D);
        setDividerColor(0xFF22272D);
	}
	
	public void AddList(int nKey, String title, boolean bSelect) {
		// _arItem and _adapter come from CList; if either is missing, the item is dropped and only
		// a log line is printed.
		if (_arItem == null || _adapter == null) {
			System.out.println("CMenuList::AddList - No Create Start");
			return;
		}
		_arItem.add(new ListItem(nKey, title, bSelect));
		// The adapter is set again after each add so the list refreshes with the new row.
		_list.setAdapter(_lobbyAdapter);	
	}

	public class MAdapter extends MultiAdapter {
		public MAdapter(Context context, ArrayList<Object> items, CList parent) {
			super(context, items, parent);
		}

		public View getView(int index, View view, ViewGroup parent) {
			int id = R.layout.cmenu_cell;
			// Recycled row views are reused; background and title are reset on every call, so an
			// old highlight does not carry over.
			if (view == null)
				view = mInflater.inflate(id, parent, false);
			
			ListItem item = (ListItem)getItem(index);
			ImageView   img      = (ImageView)view.findViewById(R.id.cmenu_img);
			int h_img = -1;
			// Keys 0 to 9 each map to one icon; for any other key h_img stays -1 and the image is
			// left unchanged.
			switch (item._nKey) {
			case 0: h_img = R.drawable.h_lobby; break;
			case 1: h_img = R.drawable.h_chat; break;
			case 2: h_img = R.drawable.h_games; break;
			case 3: h_img = R.drawable.h_live; break;
			case 4: h_img = R.drawable.h_servers; break;
			case 5: h_img = R.drawable.h_news; break;
			case 6: h_img = R.drawable.h_mygibo; break;
			case 7: h_img = R.drawable.h_progibo; break;
			case 8: h_img = R.drawable.h_problems; break;
			case 9: h_img = R.drawable.h_setting; break;
			}
			LinearLayout _backFrame = (LinearLayout)view.findViewById(R.id.cmenu_backframe);
			if (item._sel) {
				_backFrame.setBackgroundColor(0xFF7070FF);
				// Drawing the highlighted row also records it as the selection, so an item added
				// with bSelect true becomes _selItem once it is drawn.
				CMenuList.this._selItem = item;
			} else {
				_backFrame.setBackgroundColor(0xFF22272D);
			}
			if (h_img != -1) {
				Drawable drawable = view.getResources().getDrawable(h_img);
				img.setBackgroundDrawable(drawable);
			}
			TextView    title    = (TextView) view.findViewById(R.id.cmenu_title);
			title.setText(item._title);
			return super.getView(index, view, parent);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		((ListItem)_selItem)._sel = false;
		super.onItemClick(parent, itemView, position, id);
		ListItem item = (ListItem)_arItem.get(position);
		item._sel = true;

		_list.invalidateViews();
	}

	/**
	 * menu is a position in _arItem, not a key.
	 */
	public void setMenu(int menu) {
		((ListItem)_selItem)._sel = false;
		ListItem item = (ListItem)_arItem.get(menu);
		item._sel = true;
		_selItem = item;
		_list.invalidateViews();
	}

	/**
	 * Returns -1 until a highlighted row has been drawn or an item has been picked.
	 */
	public int GetSelectItemKey() {
		if (_selItem == null)
			return -1;

		ListItem itm = (ListItem)_selItem;
		return itm.GetKey();
	}

	class ListItem {
		int _nKey = 0;
		String _title = "";
		boolean _sel = false;

		ListItem(int nKey, String title, boolean bSelect) {
			_nKey = nKey;
			_title = title;
			_sel = bSelect;
		}

		public int GetKey() {return _nKey;}
	}

}
