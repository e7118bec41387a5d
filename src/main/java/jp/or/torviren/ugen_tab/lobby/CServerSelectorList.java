/*
 * Shows the server list, where each row holds a key, a country code, a name and two flags: bSel
 * for the row tapped this session and bChk for the current server. AddList appends rows,
 * onItemClick moves bSel to the tapped row, and SetOnCheckBox marks one row by key. MAdapter draws
 * each row from these flags. Two touch listeners share m_backFrame so a row shows a pressed colour
 * from finger down until finger up on the list.
 */
package jp.or.torviren.ugen_tab.lobby;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.or.torviren.ugen_tab.R;
import jp.or.torviren.ugen_tab.common.CList;

public class CServerSelectorList extends CList {

    /**
     * These match the codes loadServers produces: 1, 2, 3 and 6 kept from the flag, and 99 for any
     * other flag.
     */
    static final int SERVER_KOR = 1;
    static final int SERVER_CHI = 2;
    static final int SERVER_JAP = 3;
    static final int SERVER_WOR = 6;
    static final int SERVER_OLY = 99;

	public Intent m_parent;
	
	MAdapter m_mAdapter = null;
	LinearLayout m_backFrame = null;
	CheckBox m_chkBox = null;

	public CServerSelectorList(Context context) {
        super(context);
        
        m_parent = null;
        init(context);
	}
	
	public CServerSelectorList(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        m_parent = null;
        init(context);
	}

    public void init(Context context) {
        // The adapter wraps CList's shared _arItem, so rows added by AddList appear once the
        // adapter is set again.
        m_mAdapter = new MAdapter(context, _arItem, this);

        _list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // On finger down, the touched row's back frame is painted and remembered; the list
        // listener below paints it white on finger up. Both return false, so normal click handling
        // still runs.
        SetListInViewTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        m_backFrame = (LinearLayout) view.findViewById(R.id.cserverselector_backframe);

                        if(m_backFrame != null)
                            m_backFrame.setBackgroundColor(0xFF7070FF);
                        break;

                    case MotionEvent.ACTION_UP:
                        break;
	                }
                return false;
            }
        });

        SetListTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                case MotionEvent.ACTION_DOWN:
                    break;

                case MotionEvent.ACTION_UP:
                	if(m_backFrame != null)
                		m_backFrame.setBackgroundColor(0xFFFFFFFF);
                	m_backFrame = null;
                    break;
                }
                return false;
            }
        });

        // CServerSelector later installs its own listener, which calls this onItemClick and then
        // reads the key.
        SetListClickListener(this);
    }
    
    public void AddList(int _nkey, int _nContry, String _left, boolean _bChk) {

    	// Without CList's array or adapter, the row is dropped after a console message.
    	if(_arItem == null || _adapter == null) {
    		System.out.println("CServerSelectorList::AddList - No Create Start");
    		return;
    	}
    	_arItem.add(new ListItem(_nkey, _nContry, _left, _bChk));
		// Setting the adapter again after each append makes the list redraw with the new row.
		_list.setAdapter(m_mAdapter);
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The previous selection loses both flags. SetOnCheckBox makes the current server
		// _selItem, so the first tap on another row also clears that row's check.
		ListItem itm = (ListItem)_selItem;
		if(_selItem != null) {
			itm.bSel = false;
			itm.bChk = false;
		}
		_selItem = _list.getItemAtPosition(position);
		itm = (ListItem)_selItem;
		itm.bSel = true;
		
		_list.invalidateViews();
		
	}
	
	/**
	 * Returns -1 when nothing has been tapped or marked.
	 */
	public int GetSelectItemKey() {
		if(_selItem == null)
			return -1;
		ListItem itm = (ListItem)_selItem;
		return itm.GetKey();
	}
	
	/**
	 * Every row is visited: a matching key is checked and becomes _selItem, all others are
	 * unchecked. If no key matches, all rows are unchecked and _selItem keeps its old value.
	 */
	public void SetOnCheckBox(int key) {
		int groupCount = _list.getCount();

		// Key를 찾아서 체크 해준다.
		for(int i = 0; i < groupCount; i++) {
			ListItem itm = (ListItem)_list.getItemAtPosition(i);
			if(itm.nKey == key) {
				itm.bChk = true;
				_selItem = itm;
			} else {
				itm.bChk = false;
			}
		}
		
		_list.invalidateViews();

	}
	    
    class ListItem {
    	int nKey = 0;
    	int ncontry = 0;
        String leftTitle = "";				// 해당서버
        boolean bSel = false;
        boolean bChk = false;
       
        ListItem(int _nkey, int _nContry, String _left, boolean _bChk) {
        	nKey = _nkey;
        	ncontry = _nContry;
			leftTitle = _left;
			bChk = _bChk;
        }
                
        public int GetKey() { return nKey; }
    }

    public class MAdapter extends MultiAdapter {
        boolean bShowDelete = false;
        public MAdapter(Context context, ArrayList<Object> arItem, CList listView) {
            super(context, arItem, listView);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, so every field below is reset on each call. The switch covers every
			// code loadServers produces.
			int res = R.layout.cserverselector_cell;if (convertView == null) {
				convertView = mInflater.inflate(res, parent, false);
			}
			
            // 현재 위치의 데이터 셋을 얻는다
            ListItem item = (ListItem)getItem(position);

            ImageView img = (ImageView)convertView.findViewById(R.id.cserverselector_img);
            switch(item.ncontry) {
            case SERVER_KOR:
                img.setBackgroundDrawable(getResources().getDrawable(R.drawable.svr01));
                break;
            case SERVER_CHI:
                img.setBackgroundDrawable(getResources().getDrawable(R.drawable.svr02));
                break;
            case SERVER_JAP:
            	img.setBackgroundDrawable(getResources().getDrawable(R.drawable.svr03));
            	break;
            case SERVER_WOR:
            	img.setBackgroundDrawable(getResources().getDrawable(R.drawable.svr06));
            	break;
            case SERVER_OLY:
            	img.setBackgroundDrawable(getResources().getDrawable(R.drawable.svr99));
            	break;
            }
            
            CheckBox chk = (CheckBox)convertView.findViewById(R.id.cserverselector_chk);
            // The checkbox takes no focus or clicks, so taps reach the row's click listener.
            chk.setFocusable(false);
            chk.setClickable(false);
            
            TextView leftTitle = (TextView)convertView.findViewById(R.id.cserverselector_lefttitle);
            leftTitle.setText(item.leftTitle);
            
            LinearLayout bground = (LinearLayout)convertView.findViewById(R.id.cserverselector_backframe);
            // bSel gives the highlight and a check, while bChk checks the box without
            // highlighting. The box stays unchecked only when both flags are false.
            if(item.bSel) {
            	bground.setBackgroundColor(0xFF8080FF);
                chk.setChecked(true);
            } else {
            	bground.setBackgroundColor(0xFFFFFFFF);
                chk.setChecked(false);
            }
            if(item.bChk) {
                chk.setChecked(true);
            } else {
                if(item.bSel == false)
                    chk.setChecked(false);
            }
            return super.getView(position, convertView, parent);
        }
    }

}
