/*
 * Shows a list of users, each row with a stone or flag image, the name and level, and an rp text.
 * Rows are drawn by MAdapter from the ListItem objects in the shared _arItem array. addItem puts a
 * flag -1 entry first, a flag -2 entry last, and any other flag wherever the base addList puts it.
 * When getView draws the -1 and -2 rows it remembers them in _bUserItem and _wUserItem, so
 * updateItem can later change their level and rp by flag. Touch listeners tint a row's back frame
 * on press and reset it on release, and item clicks go to the listener set with SetListListener.
 */
package jp.or.torviren.ugen_tab.common;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.or.torviren.ugen_tab.R;

public class CUserList extends CList {
	public Intent m_parent = null;
	
    /**
     * Frame tinted by the most recent press; the row-level and list-level touch listeners share it
     * so the list's ACTION_UP can reset the same frame.
     */
    LinearLayout m_backFrame = null;
    View.OnClickListener   m_btnlis = null;
    AdapterView.OnItemClickListener m_listlis = null;
    
    public CUserList(Context context) {
		super(context);
		init(context);
	}

	public CUserList(Context context, AttributeSet attrs) {
		super(context, attrs);
        init(context);
	}

	public void SetFixBtnListener(View.OnClickListener lis) {
		m_btnlis = lis;
	}

	public void SetListListener(AdapterView.OnItemClickListener lis) {
		m_listlis = lis;
	}

	/**
	 * Both constructors call this after super, so _list and _arItem from CList already exist when
	 * the adapter is built over them.
	 */
	public void init(Context context) {
		_adapter = new MAdapter(context, _arItem, this);
		_list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);	
		// リスト内ビュータッチ時の処理
        SetListInViewTouchListener( new View.OnTouchListener() {
        	public boolean onTouch(View v, MotionEvent e) {
                if( e.getAction() == MotionEvent.ACTION_DOWN ) {
                    // The frame is looked up inside the touched row; a row without that id gives
                    // null and is not tinted.
                    m_backFrame = (LinearLayout)v.findViewById( R.id.cchatnewword_backframe );
                    if( m_backFrame != null )
                        m_backFrame.setBackgroundColor( 0xff7070ff );
                }
        		// Returning false leaves the event unconsumed, so the list still scrolls and
        		// delivers item clicks.
        		return false;
        	}
        } );
        SetListTouchListener( new View.OnTouchListener() {
        	public boolean onTouch(View v, MotionEvent e) {
                // The reset is done from the list's own listener on release, and the field is
                // cleared so a later release does not touch an old row.
                if( e.getAction() ==  MotionEvent.ACTION_UP ) {
                    if( m_backFrame != null )
                        m_backFrame.setBackgroundColor( 0xffffffff );
                    m_backFrame = null;
                }
        		return false;
        	}
        } );

        // Clicks are forwarded only when SetListListener has supplied a listener; otherwise they
        // are dropped.
        _list.setOnItemClickListener( new AdapterView.OnItemClickListener() {
           	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
           		if( m_listlis != null )
            		m_listlis.onItemClick(parent, view, position, id);
            }
        });
        getListView().setCacheColorHint( 0xffffffff );
	}
	//
	// ユーザーを追加する（白番は末尾、黒番は先頭）
	//
	public int addItem(int flag, String name, String level, String rp ) {
		int res;
		if( _list != null && _adapter != null ) {
			// The key is the count before insertion, not the position. Example: with three items,
			// a -2 entry lands at index 3 with key 3, and a -1 entry lands at index 0 but also
			// gets key 3.
			if( flag == -2 )
				res = addList( GetCount(), new ListItem(GetCount(), flag, name, level, rp) );
			else if( flag == -1 )
				res = addList( 0, new ListItem(GetCount(), flag, name, level, rp) );
			else
				res = addList( new ListItem(GetCount(), flag, name, level, rp) );
		} else {
			System.out.println("CChatWordsMgrList::AddList - No Create Start");
			res = -1;
		}
		return res;
	}
	/**
	 * The index is used directly on _arItem, so it must be in range. Setting the adapter again and
	 * invalidating makes the new values appear.
	 */
	public void UpdateItem(int _nIdx, int flag, String name, String level, String rp ) {
		if( _list != null && _adapter != null ) {
			ListItem itm = (ListItem)_arItem.get(_nIdx);
			itm._flag = flag;
			itm._name = name;
			itm._level = level;
			itm._rp = rp;
            _list.setAdapter(_adapter);
            _list.invalidateViews();
		} else
			System.out.println("CChatWordsMgrList::AddList - No Create Start");
	}

	ListItem _bUserItem = null;
	ListItem _wUserItem = null;
	/**
	 * White is matched before black. This only finds rows that getView has already drawn, and it
	 * does not redraw; call update() afterwards.
	 */
	public void updateItem(int flag, String level, String rp) {
		if( _list != null && _adapter != null ) {
			if( _wUserItem != null && _wUserItem._flag == flag ) {
				_wUserItem._level = level;
				_wUserItem._rp = rp;
			} else if( _bUserItem != null && _bUserItem._flag == flag ) {
				_bUserItem._level = level;
				_bUserItem._rp = rp;
			}
		} else
			System.out.println("CChatWordsMgrList::AddList - No Create Start");
	}

	public void update() {
		_list.invalidateViews();
	}
	@Override
	public void onItemClick(AdapterView<?> listView, View itemView, int position, long id ) {
		super.onItemClick(listView, itemView, position, id);
		return;
	}
	/**
	 * Returns -1 when nothing is selected; otherwise it returns the insertion key, which can
	 * differ from the row position.
	 */
	public int GetSelectItemKey() {
		if( _selItem == null )
			return -1;
		ListItem itm = (ListItem)this._selItem;
		return itm.GetKey();
	}
	public class MAdapter extends MultiAdapter {
		boolean bShowDelete = false;

		public MAdapter(Context c, ArrayList<Object> _i, CList list) {
			super(c, _i, list);
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			int res = R.layout.cuserlist_cell;
			View v = convertView;
			if (v == null)
				v = mInflater.inflate(res, parent, false);
			ListItem itm = (ListItem) getItem(position);
			ImageView sym = (ImageView) v.findViewById(R.id.cuserlist_sym);
			ImageView flag = (ImageView) v.findViewById(R.id.cuserlist_flag);
			// Both images are hidden first because convertView may be a recycled row of another
			// kind.
			sym.setVisibility(View.GONE);
			flag.setVisibility(View.GONE);
			switch( itm._flag ) {
			case -1:
				_bUserItem = itm;
				sym.setBackgroundDrawable( v.getResources().getDrawable(R.drawable.bstone) );
				sym.setVisibility(View.VISIBLE);
				break;
			case -2:
				_wUserItem = itm;
				sym.setBackgroundDrawable( v.getResources().getDrawable(R.drawable.wstone) );
				sym.setVisibility(View.VISIBLE);
				break;
			default:
				// Any flag other than -1 or -2 is turned into an image through GetFlagResID.
				flag.setBackgroundDrawable( v.getResources().getDrawable(GetFlagResID( itm._flag )) );
				flag.setVisibility(View.VISIBLE);
				break;
			}

			final TextView name = (TextView)v.findViewById(R.id.cuserlist_name);
			name.setText( itm._name + " " + itm._level);
			final TextView rp = (TextView)v.findViewById(R.id.cuserlist_rp);
			rp.setText( itm._rp );

			// The filled row goes through MultiAdapter.getView, and its result is what the list
			// shows.
			return super.getView(position, v, parent);
		}
	}
	class ListItem {
		int _nKey = 0;
		int _flag = 0;
		String _name = "";
		String _level = "";
		String _rp = "";

		ListItem(int nkey, int flag, String name, String level, String rp ) {
			_nKey = nkey;
			_flag = flag;
			_name = name;
			_level = level;
			_rp = rp;
		}
		public int GetKey() {
			return _nKey;
		}
	}
}
