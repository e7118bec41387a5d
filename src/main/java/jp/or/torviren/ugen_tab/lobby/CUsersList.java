/*
 * Shows lobby users in an expandable list grouped by rank label, with one child row per user. The
 * group labels in _lv are created by SetGroup at init and again after every RemoveAll, so the
 * groups exist before any AddList call places an entry. An entry whose group is not among them
 * falls back to "25K". A tap marks a row selected, and a repeat tap on the same key, or a tap on
 * the key -1 row, is forwarded to the listener given to SetChildClickListListener. GMAdapter draws
 * each row, colouring it by invite state and showing the invite button only on the selected
 * invitable row.
 */
package jp.or.torviren.ugen_tab.lobby;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.StringTokenizer;

import jp.or.torviren.ugen_tab.R;
import jp.or.torviren.ugen_tab.base.CUtils;
import jp.or.torviren.ugen_tab.common.CGroupList;

public class CUsersList extends CGroupList {
	/**
	 * Comma-separated group labels in display order; SetGroup makes one group per token, so "25K",
	 * the AddList fallback, must stay in this list.
	 */
	public  String _lv			= "ME,P,8D,7D,6D,5D,4D,3D,2D,1D,1K,2K,3K,4K,5K,6K,7K,8K,9K,10K,11K,12K,13K,14K,15K,16K,17K,18K,19K,20K,21K,22K,23K,24K,25K";
	public  Intent      _parent  = null;

	GMAdapter   _gmAdapter		= null;
	public ExpandableListView.OnChildClickListener m_childClickListener = null;

	/**
	 * One row of the list; the first constructor fills name and stats, while the info-only
	 * constructor leaves _name, _lv, _rp, _win and _lose as empty strings, which getChildView then
	 * shows as blank text.
	 */
	class ListItem{
		int    	_nKey		= 0;
		int		_Country	= 0;
		String 	_Info  	    = "";
		String	_name	    = "";
		String	_lv			= "";
		String	_rp		    = "";
		String	_win		= "";
		String 	_lose	    = "";
		String	_group		= "";
		/**
		 * Set by onChildClick and read by getChildView to highlight the row and show the invite
		 * button.
		 */
		boolean _bSelect    = false;
		/**
		 * When false, onChildClick ignores taps on the row and getChildView greys its text.
		 */
		boolean _bInvite    = true;

		ListItem(String group, int nkey, int bCountry, String name, String lv , String rp, String win, String lose, boolean bInvite ){
			this._group = group;
			this._nKey	    = nkey;
			this._Country   = bCountry;
			this._name      = name;
			this._lv		= lv;
			this._rp	    = rp;
			this._win       = win;
			this._lose      = lose;
			this._bInvite   = bInvite;
		}

		ListItem(String group, int nkey, int bCountry, String BInfo, boolean bInvite ){
			this._group = group;
			this._nKey	    = nkey;
			this._Country   = bCountry;
			this._Info      = BInfo;
			this._bInvite   = bInvite;
		}

		public int GetKey(){
			return this._nKey;
		}
	}

	public CUsersList(Context context) {
		super(context);
		init( context );
	}

	public CUsersList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init( context );
	}

	/**
	 * Both constructors call this; every AddList overload does nothing while _gmAdapter is null,
	 * so it must run before entries are added.
	 */
	public void init(Context context){

		_gmAdapter = new GMAdapter(context, _itemPak , this);

		_glist.setAdapter( _gmAdapter );

		SetGroup();
	}

	/**
	 * For example, "ME,P,8D" yields the groups ME, P and 8D in that order, each added with a null
	 * item.
	 */
	public void SetGroup(){
		StringTokenizer	 st = new StringTokenizer(_lv, ",");
		String    	sTmp = "";
		String		sLv = "";

		while( st.hasMoreElements() ){

			sTmp = st.nextToken();

			sLv = sTmp;

			_itemPak.AddList(sLv, null );
		}
	}

	public void AddList(int _key, String _group , int _bCountry, String _BInfo, boolean _bInvite ){

		if( _itemPak != null && _gmAdapter != null ) {

			 // An unknown label such as "30K" is stored under "25K" instead.
			 if( ! isGroup( _group ) ){
				_group = "25K";
			}

			// Key -1 marks the user's own duplicate entry; it is the only case that passes the
			// extra 0 argument.
			if( _key == -1){
				_itemPak.AddList( _group, new ListItem( _group, _key, _bCountry , _BInfo , _bInvite ),
					0);
			}else{
				_itemPak.AddList( _group, new ListItem( _group, _key, _bCountry , _BInfo, _bInvite ));
			}

		}else{
			System.out.println( "CLobbyList::AddList - No Create Start" );
		}

	}

	public void AddList( int _key, String _group , int _bCountry, String _BInfo, String lv, boolean _bInvite ){

		if( _itemPak != null && _gmAdapter != null ) {

			if( ! isGroup( _group ) ){
				_group = "25K";
			}

			if( _key == -1){
				_itemPak.AddList( _group, new ListItem( _group, _key, _bCountry , _BInfo , _bInvite ),
					0);
			}else{
				_itemPak.AddList( _group, new ListItem( _group, _key, _bCountry , _BInfo , _bInvite ));
			}

		}else{
			System.out.println( "CLobbyList::AddList - No Create Start" );
		}
	}

	public void AddList( int _key, String _group , int _bCountry, String _name, String _lv, String _rp, String _win, String _lose, boolean _bInvite ){

		if( _itemPak != null && _gmAdapter != null ) {

			if( ! isGroup( _group ) ){
				_group = "25K";
			}

			if( _key == -1){
					_itemPak.AddList( _group, new ListItem( _group, _key , _bCountry, _name , _lv , _rp , _win , _lose, _bInvite ),
						0);
			}else{
				_itemPak.AddList( _group, new ListItem( _group, _key , _bCountry, _name , _lv , _rp , _win , _lose, _bInvite));

			}

		}else{
			System.out.println( "CLobbyList::AddList - No Create Start" );
		}
	}

	/**
	 * Reassigning the adapter makes the list rebuild from the current items; collapsing and
	 * re-expanding each position leaves the groups open with their fresh children.
	 */
	public void updateList(){
		_glist.setAdapter( _gmAdapter );

		int  groupCount = _glist.getCount();

		for (int i = 0 ; i < groupCount ; i++ ){
			_glist.collapseGroup(i);
			_glist.expandGroup(i);
		}
	}

	public void SetChildClickListListener( ExpandableListView.OnChildClickListener _lis ){
		this._parentChildClickListener = _lis;
	}

	/**
	 * Always returns false; selection state lives in _bSelect and _selItem rather than in the
	 * widget.
	 */
	public boolean onChildClick( ExpandableListView parent , View v , int groupPosition , int childPosition, long id){


		ListItem itm = (ListItem)_groupAdapter.getChild(groupPosition, childPosition);

		if( itm._bInvite ){

			// Clearing the previous item first keeps at most one item with _bSelect set.
			if( this._selItem != null ){
				((ListItem)this._selItem)._bSelect = false;
			}

			if( this._groupAdapter != null ){
				// The old selection is saved before it is replaced so a repeat tap can be
				// detected: tapping key 42 once only selects it, tapping 42 again forwards the
				// click, and key -1 forwards on the first tap.
				ListItem selitm = (ListItem)this._selItem;
				itm._bSelect = true;
				this._selItem = itm;
				this._glist.invalidateViews();
				
				if ( (selitm != null && selitm._nKey == itm._nKey)  || itm._nKey == -1 ){
					
					if(this._parentChildClickListener != null ){
						 this._parentChildClickListener.onChildClick( parent , v , groupPosition, childPosition ,id);
					}   
				}
			}
		}

		return false;
	}


	/**
	 * Returns -1 when nothing is selected, the same value as the own duplicate entry's key.
	 */
	public int   GetSelectItemKey(){

		ListItem itm 	= null;
		itm = (ListItem)this._selItem;

		return this._selItem == null ? -1 : itm.GetKey();
	}

	public void  RemoveAll(){
		super.RemoveAll();
		// Re-adds the level groups after clearing so later AddList calls find them.
		SetGroup();
	}

	class  GMAdapter extends GroupMultiAdapter{


		public GMAdapter(Context context, ListItemPack arItem , CGroupList list) {
			super(context, arItem , list );

			try{
				clone();
			}catch(CloneNotSupportedException e){
				e.printStackTrace();
			}
		}

		public View  getChildView( int groupPosition ,  int childPosition , boolean isLastChild , View convertView ,  ViewGroup parent ) {
			View  view = null;

			ListItem item   = (ListItem)getChild(groupPosition, childPosition);

			int    res      = R.layout.lobbyview_cell;


			// Recycled views keep old state, so every field below is rewritten for each row.
			if( convertView == null ){
				view = mInflater.inflate( res, parent ,false );
			}else{
				view = convertView;
			}

			ImageView  imageFlag   = (ImageView)view.findViewById(R.id.lobbyview_flag);
			int f =item._Country;
			int resID = GetFlagResID(f);
			// A resource id of 0 means no flag; the background is cleared so a recycled view does
			// not keep another user's flag.
			if( resID != 0 ) imageFlag.setBackgroundDrawable( view.getResources().getDrawable(resID));
			else imageFlag.setBackgroundDrawable( null );

			TextView nameTv = (TextView)view.findViewById( R.id.lobbylist_name );
			nameTv.setText( item._name );

			TextView lvTv = (TextView)view.findViewById( R.id.lobbylist_lv );
			lvTv.setText( item._lv);

			TextView rpTv = (TextView)view.findViewById( R.id.lobbylist_rp );
			rpTv.setText( item._rp );

			TextView  winTv = (TextView)view.findViewById( R.id.lobbylist_win );
			winTv.setText( item._win );

			TextView loseTv = (TextView)view.findViewById( R.id.lobbylist_lose );
			loseTv.setText( item._lose );


			// The blue below has to come after this black or grey so that it overrides the name
			// colour.
			if( item._bInvite == true ) {
				nameTv.setTextColor(Color.BLACK);
				lvTv.setTextColor(Color.BLACK);
				rpTv.setTextColor(Color.BLACK);
				winTv.setTextColor(Color.BLACK);
				loseTv.setTextColor(Color.BLACK);

			}else{
				nameTv.setTextColor( Color.GRAY);
				lvTv.setTextColor( Color.GRAY);
				rpTv.setTextColor( Color.GRAY);
				winTv.setTextColor( Color.GRAY);
				loseTv.setTextColor( Color.GRAY);
			}

			// own entries ("ME" group or key -1) are shown in blue
			if( item._group.equals("ME") || item._nKey == -1 ){
				nameTv.setTextColor( Color.BLUE );
			}

			LinearLayout  back = (LinearLayout)view.findViewById( R.id.lobbyview_backframe );

			Button   btn = (Button)view.findViewById( R.id.rbtn );
			// Only a selected, invitable row gets the button; all other rows hide it and reset the
			// background to white.
			if( item._bSelect && (item._bInvite == true) ){
				btn.setGravity(Gravity.CENTER);
				btn.setText( CUtils.localString( R.string.MSG_INVITE2 , "\ucd08\ub300") );
				btn.setBackgroundResource(R.drawable.sel_blue_btn);
				btn.setTextColor(Color.WHITE);
				btn.setVisibility(View.VISIBLE);

				// no invite button for own entries
				if( item._group.equals("ME") || item._nKey == -1 ){
					btn.setVisibility( View.INVISIBLE );
				}

				// ARGB value: half-transparent blue-grey highlight for the selected row.
				back.setBackgroundColor(0x808080FF);

				if( m_parentList != null ){
					// Button clicks go to m_parentList when one is set.
					btn.setOnClickListener( m_parentList);
				}
			}else{
				btn.setVisibility( View.INVISIBLE );
				back.setBackgroundColor(Color.WHITE);
			}

			// Keeping the button unfocusable lets taps on the row still reach onChildClick.
			btn.setFocusable(false);

			return view;
		}

	}
}
