/*
 * Shows the live-broadcast room list and opens the broadcast a user picks. Network events are
 * handled in a fixed order. A clear packet empties the shared CLivesMgr store, and add packets
 * append fixed-size records to it. A final UI event then rebuilds the on-screen list from that
 * store and refreshes the room count in the title. Choosing a row checks access, sets the busy
 * state through OroBaduk.__start_nipp, launches CLiveBoard with the slot and both player names,
 * and stops further list updates.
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
import jp.or.torviren.ugen_tab.common.CLivesMgr;
import jp.or.torviren.ugen_tab.common.CTitleBar;
import jp.or.torviren.ugen_tab.games.CLiveBoard;
import jp.or.torviren.ugen_tab.network.CNetwork;
import jp.or.torviren.ugen_tab.network.Protocol;

////////////////////////////////////////////////////////////////////////////////////////////////////////
//
// 중계창 클라스
//
////////////////////////////////////////////////////////////////////////////////////////////////////////
public class CLiveView extends CBaseFragment {
	//
	public CTitleBar _titleBar = null; //타이틀
	public CLiveList _list = null; //중계리스트
	
	//
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.cliveview, null);
		
		//타이틀 설치
		_titleBar = (CTitleBar)view.findViewById(R.id.ctitlebar);
		updateTitle();
		
		//List를 설치
		_list = (CLiveList)view.findViewById(R.id.clivelist); 
		// Both callbacks ignore the clicked view and hand the list's current selection to
		// enterLive.
		_list.SetListBtnListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				onSelectedItem(_list.GetSelectItem());
			}
		});
		_list.SetChildClickListListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				onSelectedItem(_list.GetSelectItem());
				// Returning false leaves the child click unconsumed, so the list's own handling
				// still runs.
				return false;
			}
		});

		return view;
	}
	//
	public void onStart() { super.onStart(); }
	public void onDestroy() { super.onDestroy(); }
	//
	public void onResume() { 
		// Each time the fragment resumes, the activity's onCallbackFragment is called to settle
		// back handling.
		super.onResume(); 
		
		//Back정리
		((OroBaduk)getActivity()).onCallbackFragment();	
	}
	public void onStop() { super.onStop(); }
	
	//타이틀 Update
	void updateTitle() {
		//중계방 갯수
		int  wcount =  CLivesMgr.getInstance().count();
		String sTitle = CUtils.localString(R.string.H_LIVE, "생중계실");
		// The inner lookup supplies the fallback for the outer one. With three rooms stored, the
		// subtitle reads like "[ 전체: 3 ]".
		String sSubTitle = "[ "+CUtils.localString(R.string.L_TOTAL, CUtils.localString(R.string.L_TOTAL, "전체"))+": "+wcount+" ]";
		
		//타이틀을 변경한다
		if(_titleBar != null) {
			_titleBar.SetTitle(sTitle+"  "+sSubTitle, "");
			_titleBar.SetTitleFontSiz(22.0f);
		}
	}
	
	//아이템선택
	public void onSelectedItem(Object itm) {
		enterLive(itm);
	}
	
	//중계방입장
	public void enterLive(Object itm) {
		// Does nothing while OroBaduk.__isnipp() reports true.
		if(OroBaduk.__isnipp())
			return;
		
		//현재 선택된 List의 Row정보를 얻어낸다
		CLiveList.ListItem tmpItm = (CLiveList.ListItem)itm;
		int slot = tmpItm.GetKey();

		//입장가능한가를 권한검사한다
		boolean bEnableTo = false;
		// Slot 0 is checked with canAccess(9) and every other slot with canAccess(7). A failed
		// check returns without any message.
		if(slot == 0)
			bEnableTo = CMyInfo.canAccess(9);
		else
			bEnableTo = CMyInfo.canAccess(7);
		if(bEnableTo == false)
			return;
	
		//States를 설정한다
		OroBaduk.__start_nipp(null);
		
		//Intent를 구성한다
		Intent in = new Intent(getActivity(), CLiveBoard.class);
		// CLiveBoard receives the slot under "slot" and the black and white names under "bname"
		// and "wname".
		in.putExtra("slot", slot);
		in.putExtra("bname", tmpItm._BName);
		in.putExtra("wname", tmpItm._WName);
		startActivity(in);
		
		//중계목록업데이트를 중지한다
		CNetwork.getInstance().stopUpdateLives();		
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////////
	// 망으로부터 들어오는 중계목록을 여기서 처리한다.
	/////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	public void net_onOpen(int err) { super.net_onOpen(err); }
	//
	public void net_handleData(byte[] buff) {
		//Packet Head
		Protocol.THeadPkt h = new Protocol.THeadPkt();
		// Only the header is read here, to pick the packet kind; the add case unpacks the same
		// buffer again for its own fields.
		h.unpack(buff);

		switch(h.PktKind) {
		case 0x8cd7:
			//중계목록정리,삭제한다
			CLivesMgr.getInstance().clear();
			break;
		case 0x8ce1: 
			//중계목록을 추가한다
			Protocol.TMODLPacket lp = new Protocol.TMODLPacket(); lp.unpack(buff);
			int pos = 0, i;
			int mod_rec_len = 110;
			byte t_buf[] = new byte[mod_rec_len];
			// Records start 6 bytes in and are 110 bytes each. The loop stops after nLive records
			// or when the next record would run past the buffer. For example, with nLive 3 and a
			// 336-byte buffer it reads offsets 6, 116 and 226; with 300 bytes it reads only the
			// first two.
			pos += 6;
			for(i = 0;i < lp.nLive && pos + mod_rec_len <= buff.length;i++) {
				// t_buf is reused on every pass, so each record is unpacked into a new TMODLRec
				// before the next copy overwrites the bytes.
				System.arraycopy(buff, pos, t_buf, 0, mod_rec_len);
				Protocol.TMODLRec lr = new Protocol.TMODLRec(); lr.unpack(t_buf);
				CLivesMgr.getInstance().add(lr);
				pos += mod_rec_len;
			}
			break;
		default: break;
		}
	}
	//
	public void net_handleUI(int kind) {
		switch(kind) {
		case 0x8cd7:
			//중계목록 로딩 시작
			String message = CUtils.localString(R.string.MSG_LIVELODING, "중계정보 로딩 중..");
			// The loading message stays up while records arrive; the 0x8cdc case below calls
			// __stop_nipp once the list is built.
			OroBaduk.__start_nipp(message);
			break;
		case 0x8cdc:
			//마감작업
			_list.RemoveAll();
			
			//중계방목록 만든다
			Protocol.TMODLRec rec;
			// The list is rebuilt from scratch after RemoveAll, one row per stored record, in
			// store order.
			CLivesMgr lm = CLivesMgr.getInstance();
			Protocol.TDBMOUIPkt mydbi = CMyInfo.getDbInfo();
			for(int i = 0;i < lm.count();i++) {
				rec = lm.get(i);
				//
				int blvl = rec.BGlvl&0x00ff;
				int wlvl = rec.WGlvl&0x00ff;
				String lvl = CUtils.getIndexLvl(blvl);
				//
				String bname = mydbi.Lang == rec.SLang ? rec.BNick : rec.BName;
				String wname = mydbi.Lang == rec.SLang ? rec.WNick : rec.WName;
				
				//ListRow을 Update한다(제목 default 사항)
				if(rec.GInfo == "" || rec.GInfo.length() == 0) {
					// A record with no title gets "Live Broadcast" written into it. For such
					// records, each name is chosen by that player's own language (BLang or WLang)
					// instead of SLang.
					rec.GInfo = "Live Broadcast";
					bname = mydbi.Lang == rec.BLang ? rec.BNick : rec.BName;
					wname = mydbi.Lang == rec.WLang ? rec.WNick : rec.WName;
				}
				
				//수>>현재수,대국종료,진행중...
				boolean end = rec.Ended == 1;
				// For example, a finished game with MoveS 152 shows "152수  대국종료" when the Korean
				// fallbacks are used.
				String su;
				if(end == true)
					su = (int)rec.MoveS+CUtils.localString(R.string.MSG_SU, "수")+"  "+CUtils.localString(R.string.MSG_DAEGUK_END2, "대국종료");
				else
					su = (int)rec.MoveS+CUtils.localString(R.string.MSG_SU, "수")+"  "+CUtils.localString(R.string.MSG_DOING, "진행중");
				
				// Each row gets SlotN as its key, and both language values are reduced by one
				// before being passed on.
				_list.AddList(rec.SlotN, lvl, rec.nUser, rec.BLang-1, rec.WLang-1, bname, wname, blvl, wlvl, rec.GInfo, su, end);
			}
			
			//ListView Update한다
			_list.updateList();
			//타이틀을 변경한다
			updateTitle();
			//상태설정
			OroBaduk.__stop_nipp();
			break;
		default: break;
		}		
	}
	//
	public void net_onClose() { super.net_onClose(); }
	public void net_onCloseForcibly() { super.net_onCloseForcibly(); }
	
}
