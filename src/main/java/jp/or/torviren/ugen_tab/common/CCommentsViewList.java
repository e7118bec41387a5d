/*
 * Holds the single-column list of reference diagrams for the commentary screen, built on CList.
 * Each row is a ListItem that pairs an integer key with a label, and the key of the selected row
 * is what the screen uses to find the diagram. Touch listeners tint the pressed row's background
 * frame on finger-down and restore white on finger-up. AddList appends a row, rebinds the adapter
 * and scrolls to the end.
 */
package jp.or.torviren.ugen_tab.common;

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

public class CCommentsViewList extends CList
{
	public Intent	m_parent = null;
	MAdapter		m_mAdapter = null;
	
	LinearLayout	m_backFrame = null;

	class ListItem
	{
		ListItem(int _nkey, String _left)
		{
			nKey = _nkey;
			leftTitle = _left;
		}
		public int GetKey()
		{
			return this.nKey;
		}

		int nKey = 0;
		String leftTitle = "";
	}

	public CCommentsViewList(Context context)
	{
		super(context);
		init(context);
	}
	public CCommentsViewList(Context context, AttributeSet set)
	{
		super(context, set);
		init(context);
	}
	public void init(Context context)
	{
		// The MAdapter constructor registers itself with this list through SetAdapter, which is
		// what lets AddList's _adapter check pass.
		m_mAdapter = new MAdapter(context, _arItem, this);
		SetListInViewTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if( event.getAction() == MotionEvent.ACTION_DOWN )
				{
					m_backFrame = (LinearLayout)v.findViewById(R.id.ccommentsview_backframe);
					if( m_backFrame != null ) m_backFrame.setBackgroundColor(0xff7070ff);
				}
				// Returning false leaves the event unconsumed, so normal item clicks still happen
				// after the highlight.
				return false;
			}
		});
		SetListTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if( event.getAction() == MotionEvent.ACTION_UP )
				{
					if( m_backFrame != null ) m_backFrame.setBackgroundColor(0xffffffff);
					// Clearing the stored frame keeps a later finger-up from recoloring a row that
					// has been recycled.
					m_backFrame = null;
				}
				return false;
			}
		});
	}
	
	public void AddList(int _nkey, String leftTitle)
	{
		if( _arItem == null || _adapter == null ) {
			System.out.println("CProbCategoryList::AddList - No Create Start");
			return;
		}
		_arItem.add(new ListItem(_nkey, leftTitle));

		// Setting the adapter again after each add makes the list pick up the new item, and the
		// selection then moves to the last row so it is visible.
		_list.setAdapter(m_mAdapter);
		_list.setSelection(_list.getCount() - 1);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
	}

	//
	//  コメントで選択したリストのキーを返す。 
	//
	public int GetSelectItemKey(){
		// Gives -1 when no row has been selected.
		return _selItem == null ? -1 : ((ListItem)_selItem).GetKey();
	}

	// Adapter구현
	public class MAdapter extends CList.MultiAdapter
	{
		boolean bShowDelete = false;
		public MAdapter(Context context, ArrayList<Object> arItem, CList list)
		{
			super(context, arItem, list);
			list.SetAdapter(this);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			int res = R.layout.ccommentsview_cell;
			// A fresh row is inflated on every call and convertView is not reused; the label is
			// then filled in before CList's own getView processes the row.
			convertView = mInflater.inflate(res, parent, false);

			ListItem item = (ListItem) getItem(position);

			// left타이틀
			TextView left = (TextView)convertView.findViewById(R.id.ccommentsview_left);
			left.setText(item.leftTitle);
			left.setTextColor(0xFF0000FF);

			return super.getView(position, convertView, parent);
		}
	}
}
