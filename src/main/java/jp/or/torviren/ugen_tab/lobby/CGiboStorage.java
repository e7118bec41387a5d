/*
 * Lists the game records saved in the local database and lets the user open or delete them.
 * onCreateView fills _gibos from queryGiboList and calls load(), which builds one list row per
 * record, keyed by its _ID. A tap maps that key back to a CGibo through findGibo and opens
 * CGiboBoard. In edit mode, a delete removes the database row first, then the _gibos entry, then
 * the list row. The title count and every lookup read _gibos, so it must stay in step with the
 * rows.
 */
package jp.or.torviren.ugen_tab.lobby;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;

import jp.or.torviren.ugen_tab.OroBaduk;
import jp.or.torviren.ugen_tab.R;
import jp.or.torviren.ugen_tab.base.CBaseFragment;
import jp.or.torviren.ugen_tab.base.CDBHandler;
import jp.or.torviren.ugen_tab.base.CGibo;
import jp.or.torviren.ugen_tab.base.CUtils;
import jp.or.torviren.ugen_tab.common.CMessageBox;
import jp.or.torviren.ugen_tab.common.CTitleBar;
import jp.or.torviren.ugen_tab.games.CGiboBoard;

public class CGiboStorage extends CBaseFragment {
	
	public CTitleBar _titleBar = null;
	public CMyGiboList _list = null;
	boolean			   _giboEdit = false;

	ArrayList<CGibo> _gibos = new ArrayList<CGibo>();
	
	View.OnClickListener _RightClick = null;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.cgibostorage, null);
		
		_titleBar = (CTitleBar) view.findViewById(R.id.ctitlebar);

		_RightClick = new View.OnClickListener()
		{
			public void onClick(View v) {
				onEdit();
			}
		};
		
		String s = CUtils.localString(R.string.BTN_EDIT, "편집");
		_titleBar.SetRightButton(s, 0, _RightClick);
				
		_list = (CMyGiboList) view.findViewById(R.id.clist);

		// The list's own onItemClick runs first, so the selection is updated before
		// GetSelectItemKey reads it.
		_list.SetListClickListener(new AdapterView.OnItemClickListener()
									{
										public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
											_list.onItemClick(parent, view, position, id);
											onSelectedItem(_list.GetSelectItemKey());
										}
									});

		_list.SetDeleteBtnListener(new View.OnClickListener()
									{
										public void onClick(View v) {
											// The row's tag carries its record key and list
											// position. The row is removed only after the database
											// delete succeeds. A _listPos of -1 leaves the rows as
											// they are, but the title still updates.
											CMyGiboList.ListItem itm = (CMyGiboList.ListItem)v.getTag();
											if ( onDeleteGibo( itm._nKey ) ) {
												if (itm._listPos != -1 ) {
													_list.remove(itm._listPos);
												}
												updateTitle();
											}
										}
									});


		CDBHandler _db = CDBHandler.getInstance();
		if ( !_db.isOpen() )
			_db.openDB();
		// Clearing first stops a repeated onCreateView from adding the same records twice.
		if ( !_gibos.isEmpty() )
			_gibos.clear();
		CDBHandler.getInstance().queryGiboList( _gibos );
		// The count is taken before load(). The empty-list message uses the database result; the
		// title follows _gibos, which a delete keeps in step with the rows.
		int count = _gibos.size();
		if ( count == 0 ) {
			String str = CUtils.localString(R.string.MSG_NOT_FOUND_GIBO, "대국 후 저장된 기보가 없습니다.");
			CMessageBox mbox = new CMessageBox(CMessageBox.MBS_OK, 0, str );
			mbox.show();
		}

		updateTitle();
		
		load();
		return view;
	}
	
	/**
	 * Puts the current size of _gibos into the title, so this must run again after each delete.
	 */
	void updateTitle() {
		String s = CUtils.localString(R.string.TIT_MY_STORAGE, "내기보함");
		
		String s2 = "[ ";
		s2 += CUtils.localString(R.string.L_TOTAL, "전체");
		s2 += " : ";
		s2 += String.valueOf(_gibos.size());
		s2 += " ] ";
		
		_titleBar.SetTitle(s + "  " + s2, "");
		_titleBar.SetTitleFontSiz(22.0f);
	}
	
	public void onStart() {
		super.onStart();
		
		((OroBaduk) getActivity()).onCallbackFragment();
	}

	public void onDestroy()
	{
		super.onDestroy();
	}

	public void onResume() {
		super.onResume();
	}
	
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * Toggles edit mode. Entering it shows the delete buttons and shows the done label on the
	 * right button; leaving it hides them and restores the edit label.
	 */
	void onEdit() {
		if ( _giboEdit ) {
			_giboEdit = false;
			_list.HideDeleteBtn();
			
			String s = CUtils.localString(R.string.BTN_EDIT, "편집");
			_titleBar.SetRightButton(s, 0, _RightClick);
			
		} else {
			_giboEdit = true;
			_list.ShowDeleteBtn();
			
			String s = CUtils.localString(R.string.BTN_DONE, "완료");
			_titleBar.SetRightButton(s, 0, _RightClick);
		}
	}
	
	public void onSelectedItem(int nKey) {

		CGibo g = findGibo( nKey );
		if ( g != null ) {
			// Nothing opens if the key is not in _gibos or if queryGibo fails to load the record's
			// details.
			if ( CDBHandler.getInstance().queryGibo(g) ) {
				
				Intent it = new Intent(getActivity(), CGiboBoard.class);
				
				// gtype 1 goes with the record's separate fields, where CGiboView sends gtype 0
				// with the raw downloaded text.
				it.putExtra("gtype", 1);
				it.putExtra("ID", g._ID);
				it.putExtra("RD", g._RD);
				it.putExtra("PC", g._PC);
				it.putExtra("TM", g._TM);
				it.putExtra("LT", g._LT);
				it.putExtra("LC", g._LC);
				it.putExtra("KO", g._KO);
				it.putExtra("RE", g._RE);
				it.putExtra("PB", g._PB);
				it.putExtra("BR", g._BR);
				it.putExtra("PW", g._PW);
				it.putExtra("WR", g._WR);
				it.putExtra("GK", g._GK);
				it.putExtra("TC", g._TC);
				it.putExtra("GIBO", g._GIBO);
				it.putExtra("board_type", g._board_type);
				it.putExtra("handi", g._handi);
				String s = CUtils.getKomivString(g._handi, g._KO);
				it.putExtra("TE", s);
				
				it.putExtra("ptitle", _titleBar.GetTitle());
				
				startActivity(it);
			}
		}
	}
	
	/**
	 * Returns true only when the record is in _gibos and deleteGibo succeeds. On a database
	 * failure, _gibos is left unchanged.
	 */
	public boolean onDeleteGibo( int nKey ) {
						
		boolean bRet = false;
		CGibo _g = findGibo( nKey );
		if ( _g != null ) {
			
			if ( CDBHandler.getInstance().deleteGibo( _g._ID ) ) {
				_gibos.remove(_g);
				bRet = true;
			}
		}
		
		return bRet;
	}
	
	/**
	 * Linear search by _ID. Returns the first match, or null.
	 */
	private CGibo findGibo( int id ) {
		
		CGibo g = null;
		for ( int i = 0; i < _gibos.size(); i++) {
			g = _gibos.get( i );
			if ( g._ID == id ) {
				return g;
			}
		}
		
		return null;
	}

	/**
	 * Old rows are removed first, so repeated calls do not duplicate them.
	 */
	public void load() {
		
		
		if ( _list.GetCount() > 0 ) {
			_list.RemoveAll();
		}
		
		for ( int i = 0; i < _gibos.size(); i++) {
			
			CGibo _g = _gibos.get(i);

			// _RD must contain a space. The text before the first space becomes the date and the
			// rest becomes the time, so "A B C" gives the date "A" and the time "B C".
			int end = _g._RD.indexOf(" ", 0);
			String date = _g._RD.substring( 0, end );
			String time = _g._RD.substring( end + 1 );
			
			String title = _g._PB + " " + _g._BR + " - " + _g._PW + " " + _g._WR;
			_list.AddList(_g._ID, date, time, _g._PB, _g._PW, _g._RE);
		}
				
	}
	
}
