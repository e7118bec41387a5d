/*
 * Fragment for the lobby waiting-user list. It builds a title bar with an auto-match button and
 * routes both the list's button and its row clicks to onSelectedItem with the selected key.
 * loadData rebuilds the list from CUserMgr. It adds the user's own record twice, in "ME" and in
 * its level group with key -1, and copies the server's stats into CMyInfo. net_handleUI starts a
 * progress message for one event kind, and for another it loads data and stops the progress.
 * Choosing another user sends a call packet, while choosing oneself or nothing opens
 * CGameInfoView.
 */
package jp.or.torviren.ugen_tab.lobby;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import jp.or.torviren.ugen_tab.OroBaduk;
import jp.or.torviren.ugen_tab.R;
import jp.or.torviren.ugen_tab.base.CBaseFragment;
import jp.or.torviren.ugen_tab.base.CMyInfo;
import jp.or.torviren.ugen_tab.base.CUtils;
import jp.or.torviren.ugen_tab.common.CGameInfoView;
import jp.or.torviren.ugen_tab.common.CMessageBox;
import jp.or.torviren.ugen_tab.common.CTitleBar;
import jp.or.torviren.ugen_tab.common.CUserMgr;
import jp.or.torviren.ugen_tab.network.CNetwork;
import jp.or.torviren.ugen_tab.network.Protocol;

public class CUsersView extends CBaseFragment {

 	public CTitleBar				_titleBar		= null;
	public CUsersList				_list			= null;
	int                             _arrangeSt      = 0;    //0:총국 1:상위 2:동레벨
			
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			
		View view = inflater.inflate(R.layout.cusersview, null);

		_titleBar = (CTitleBar) view.findViewById(R.id.ctitlebar);
		_titleBar.SetRightButton( CUtils.localString( R.string.BTN_AUTO_DAEGUK, "자동대국" ), 0, new View.OnClickListener() {
			public void onClick(View v) {
				onAuto();
			}
		});

		// Runs before _list is assigned; updateTitle uses only CUserMgr's count.
		updateTitle();
		_list = (CUsersList) view.findViewById(R.id.cuserlist);
		_list.SetListBtnListener( new View.OnClickListener() {
			public void onClick(View v) {
				 onSelectedItem( _list.GetSelectItemKey());
			}
		});
		_list.SetChildClickListListener( new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				onSelectedItem( _list.GetSelectItemKey());
				return false;
			}
		});
	    return view;
	}
	
	public void onStart() {
		super.onStart();
		((OroBaduk) getActivity()).onCallbackFragment();

	}
	public void onDestroy() {
		super.onDestroy();
	}
	public void onResume() {
		super.onResume();
	}
	public void onStop() {
		super.onStop();
	}

	/**
	 * The title shows the total number of users held by CUserMgr.
	 */
	void updateTitle() {
		int n = 0;
		n = CUserMgr.getInstance().count();
		String tit = CUtils.localString( R.string.TIT_LOBBY, "대기실" );
		String sub = "[ " + CUtils.localString( R.string.L_TOTAL, "전체" ) + ": " + n + " ]";
		_titleBar.SetTitle( tit + "  " + sub, "");
		_titleBar.SetTitleFontSiz( 22.0F );
	}

	public void onTotalLevel(){
		_list.SetMovePos(0);
		_arrangeSt      = 0;
	}

	public void onHiLevel(){
		_list.SetMovePos(0);
		_arrangeSt      = 1;
	}

	public void onEvLevel(){
		// Scrolls only when the index is above 0; a result of 0 or below leaves the position
		// unchanged.
		String lvl = CUtils.getIndexLvl( CMyInfo._Glvl & 0xFF);
		int    index = _list.getIndexByLvl( lvl );
		if( index > 0 ) {
			_list.SetMovePos( index );
		}
		_arrangeSt      = 2;
	}

	//리스트에서 선택된 아이템으로 동작
	public void onSelectedItem( int	sel){

		// Keys equal to the user's own id, or -1 for the own duplicate or no selection, open the
		// game info screen instead of sending an invite.
		if( sel != CMyInfo._IUID && sel != -1 ) {
			inviteGame( sel );
		}else{
			Intent intent = new Intent( getActivity(), CGameInfoView.class);
			intent.putExtra("callid", 0 );
			startActivity( intent );
		}
	}
	
	void onAuto() {
		// Nothing happens without access right 4; the request is sent only when the user confirms
		// with button value 1.
		if(CMyInfo.canAccess( 4 )){
			String msg = CUtils.localString( R.string.MSG_AUTO_INVI, "자동대국신청" );
	 		CMessageBox mb = new CMessageBox(CMessageBox.MBS_OKCANCEL, 0, msg) {
				public void onSelect(int b) {
	 				if (b == 1)
	 					CNetwork.getInstance().sendAuto();
	 			}
	 		};
	 		mb.show();
		}
	}
	
	public void inviteGame( int	sel ){
		if(CMyInfo.canAccess( 5 )){

			Protocol.TMODURec rec = CUserMgr.getInstance().lookup( sel );
			
			if( rec != null) {
				Protocol.TCallPacket cp = new Protocol.TCallPacket();
				cp.PktKind = 0x7922;
				cp.PktSize = 0x10;
				cp.CUID    = CMyInfo._IUID;
				// Only the low 8 bits of each CUID are kept, stored as a char.
				cp.CCID    = (char) ( CMyInfo._CUID & 0xff );
				cp.TUID    = rec.IUID;
				cp.TCID    = (char) ( rec.CUID & 0xff);
				cp.Slot    = 0;
				cp.ChkC    = 0;
				cp.ChkS    = 0;
				// The packet is packed to PktSize bytes and sent with that same length.
				byte[] b = cp.setpack( cp.PktSize );
				CNetwork.getInstance().send(b, cp.PktSize);

				// The confirmation is shown right after sending, without waiting for any reply.
				String lvl = CUtils.glvl2str( rec.Glvl & 0xFF);
				String to  = CUtils.localString( R.string.MSG_TO, "님에게" );
				String invite = CUtils.localString( R.string.MSG_INVITE, "대국신청을 하였습니다." );
				String msg = rec.Name + to + "(" + lvl + ") " + invite;
				CMessageBox mb = new CMessageBox( CMessageBox.MBS_NONE, 0 , msg );
				mb.show();
			}
		}
	}

	boolean  isCurrentArrangeLevel( int mode ){
		boolean  result = false;
		switch (_arrangeSt ){
			case 0:
				result = true;
				break;
			case 1:
				CUtils.getHiLvl( CMyInfo._Glvl & 0xff );
				break;

			case 2:

				break;
		}


		return result;
	}
	
	public void loadData() { //대기자 리스트

		CUserMgr um = CUserMgr.getInstance();
		
		// With no users the list keeps its previous contents.
		if (um.count() == 0 || _list == null)
			return;
		
		int	     curscrsiz = 0;
		// The scroll position is captured before RemoveAll and restored once updateList has
		// rebuilt the rows.
		curscrsiz = _list.getCurScrollSiz();
		_list.RemoveAll();
		_list.clearDisappearingChildren();
		_list.invalidate();

		String s_win  = CUtils.localString( R.string.MSG_WIN, "승" );
		String s_lose = CUtils.localString( R.string.MSG_LOSE, "패" );
		int		mylvl = 0;
		mylvl = CMyInfo._Golvl & 0xFF;

		for (int i=0; i < um.count(); i++){
			Protocol.TMODURec rc = um.get( i );
						
			int level    = rc.Glvl & 0xFF;
			// Lang minus one becomes the row's country value, which GetFlagResID turns into a
			// flag.
			int lang     = rc.Lang - 1;
			String lvl   = CUtils.getIndexLvl( level );
			// When isopen is false the row is greyed and cannot be selected.
			boolean isopen = CUtils.isInviteState( rc.Open , mylvl , level );

			// The own record refreshes CMyInfo and is added twice, once under "ME" with the real
			// id and once in its level group with key -1.
			if (rc.IUID == CMyInfo._IUID){
				CMyInfo._Glvl = rc.Glvl;
				CMyInfo._Twgm = rc.Twgm;
				CMyInfo._Tlgm = rc.Tlgm;
				CMyInfo._RPnt = rc.RPnt;

				_list.AddList( rc.IUID, "ME", lang, rc.Name, CUtils.glvl2str( level ) + "   " + CMyInfo.getMyState() , ((int) rc.RPnt) + " RP" , ((int) rc.Twgm ) + s_win , ((int) rc.Tlgm ) + s_lose, isopen );
				_list.AddList( -1, lvl, lang, rc.Name, CUtils.glvl2str( level ) , ((int) rc.RPnt) + " RP" , ((int) rc.Twgm ) + s_win , ((int) rc.Tlgm ) + s_lose, isopen );


			} else {
				_list.AddList( rc.IUID, lvl, lang, rc.Name, CUtils.glvl2str( level ) , ((int) rc.RPnt) + " RP" , ((int) rc.Twgm) + s_win , ((int) rc.Tlgm) + s_lose, isopen );
			}
		}

		_list.updateList();
		_list.setScrollPosToItemPos( curscrsiz );
		updateTitle();
	}
	
	/**
	 * NetworThread정의 Message Event Funcitons 
	 */
	
	public void net_onOpen(int err) {
		super.net_onOpen(err);
	}
	public void net_handleData(byte[] buff) {
		Protocol.THeadPkt h = new Protocol.THeadPkt();
		h.unpack(buff);
		
		switch (h.PktKind) {
		default:
		}
	}
	
	/**
	 * Once the second kind arrives the list is reloaded and the progress message started by the
	 * first kind is stopped.
	 */
	public void net_handleUI(int kind) {
		switch (kind) {
		case 36035:{
				String msg = CUtils.localString( R.string.MSG_WAITUSERLODING, "대기자 정보 로딩  중.." );
	    		OroBaduk.__start_nipp( msg );
			}  
			break;
		case 36040:
			loadData();
			OroBaduk.__stop_nipp();
			break;
		}
	}

	public void net_onClose() {
		super.net_onClose();
	}
	
	public void net_onCloseForcibly() {
		super.net_onCloseForcibly();
	}
	
}
