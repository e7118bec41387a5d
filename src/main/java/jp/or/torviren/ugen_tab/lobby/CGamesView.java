/*
 * Shows the lobby's list of live games and lets the user watch one or request an automatic match.
 * Network packets fill the shared CGamesMgr store in net_handleData: one packet kind clears it,
 * and another carries a batch of 54-byte game records that are unpacked and added one by one. A
 * later UI event in net_handleUI rebuilds the visible list from that store, keeps the scroll
 * position, refreshes the title count and stops the loading indicator that another UI event
 * started. Tapping a row's button hands the selected key to watchGame, which opens CWatchBoard
 * with the record's fields as intent extras.
 */
package jp.or.torviren.ugen_tab.lobby;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.or.torviren.ugen_tab.OroBaduk;
import jp.or.torviren.ugen_tab.R;
import jp.or.torviren.ugen_tab.base.CBaseFragment;
import jp.or.torviren.ugen_tab.base.CMyInfo;
import jp.or.torviren.ugen_tab.base.CUtils;
import jp.or.torviren.ugen_tab.common.CGamesMgr;
import jp.or.torviren.ugen_tab.common.CMessageBox;
import jp.or.torviren.ugen_tab.common.CTitleBar;
import jp.or.torviren.ugen_tab.games.CWatchBoard;
import jp.or.torviren.ugen_tab.network.CNetwork;
import jp.or.torviren.ugen_tab.network.Protocol;

public class CGamesView extends CBaseFragment {
	//상단 타이틀바
	CTitleBar _titleBar = null;
	//게임리스트
	CGamesList _list = null;
	
	int _curRightButton = 0;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.cgamesview, null);
    	
    	//타이틀바 설정값 로딩
    	_titleBar = (CTitleBar) view.findViewById(R.id.ctitlebar);
    	// The right title-bar button goes through onAuto, which checks access and asks for
    	// confirmation before anything is sent.
    	_titleBar.SetRightButton(CUtils.localString(R.string.BTN_AUTO_DAEGUK,"자동대국"), 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAuto();
			}
		});
    	// The count shown here is read from CGamesMgr when the view is created and is read again
    	// after each list rebuild in net_handleUI.
    	updateTitle();
    	

    	// 아래 리스트에 클릭했을 때 이벤트를 연결한다.
		_list = (CGamesList) view.findViewById(R.id.cgameslist);
		_list.SetListBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selected key is passed to CGamesMgr.lookup in watchGame, so it must match a
				// record held in the shared store.
				watchGame(_list.GetSelectItemKey());
			}
		});
		
		return view;
    }
    

	@Override
    public void onStart()
    {
		super.onStart();
    }
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    }
    @Override
    public void onResume()
    {
        // After the base resume, the host activity is notified; the cast requires the activity to
        // be an OroBaduk, or a ClassCastException is thrown.
        super.onResume();

    	((OroBaduk)getActivity()).onCallbackFragment();
    }
    @Override
    public void onStop()
    {
        super.onStop();
    }

    
	void updateTitle() {
		int count = CGamesMgr.getInstance().count();

		String lable = CUtils.localString(R.string.H_GAMES, "대국실");
		// With 12 games in the store, the suffix reads "[ <total label>: 12 ]" and is joined to
		// the heading with two spaces.
		String value = "[ " + CUtils.localString(R.string.L_TOTAL, "전체") + ": " +  count + " ]";
		_titleBar.SetTitle(lable + "  " + value, "");
		_titleBar.SetTitleFontSiz(22.0F);
	}
    


	void onAuto(){
		//자동대국신청 한다.
		if(!CMyInfo.canAccess(4)) return;
		
		String msg = CUtils.localString(R.string.MSG_AUTO_INVI,"자동대국신청");
		CMessageBox mb = new CMessageBox(CMessageBox.MBS_OKCANCEL, 0, msg) {
			@Override
			public void onSelect(int b) {
				// Only choice 1 from the OK/Cancel box sends the request; any other value does
				// nothing.
				if(b == 1) {
					CNetwork.getInstance().sendAuto();
				}
			}
		};
		mb.show();
	}
	
	//
	//watch game
	//
	public void watchGame(int sel)
	{
		//(1)로딩 표시 중이면 실행하지 않는다.
		if(OroBaduk.__isnipp()) return;
		
		// The indicator is started before the access check, so the refusal path below must stop it
		// again or the guard above would block every later call.
		OroBaduk.__start_nipp(null);
		
		//(2)접근 권한 확인
		if(!CMyInfo.canAccess(1)) {
			OroBaduk.__stop_nipp();
			return;
		}
		
		//(3)실행..
		Protocol.TMODSRec rc = CGamesMgr.getInstance().lookup(sel);
		
		Intent in = new Intent(getActivity(), CWatchBoard.class);
		// Each value is cast to int so that CWatchBoard can read every extra with getIntExtra,
		// while the four names and nicks go in as strings.
		in.putExtra("SlotN", (int)rc.SlotN);
		in.putExtra("GameN", (int)rc.GameN);
		in.putExtra("nUser", (int)rc.nUser);
		in.putExtra("MoveS", (int)rc.MoveS);
		in.putExtra("Handi", (int)rc.Handi);
		in.putExtra("BLang", (int)rc.BLang);
		in.putExtra("WLang", (int)rc.WLang);
		// Keeping only the low 8 bits gives a level from 0 to 255; for a signed byte field this
		// turns -16 into 240.
		in.putExtra("BGlvl", rc.BGlvl&0xff);
		in.putExtra("WGlvl", rc.WGlvl&0xff);
		in.putExtra("BName", rc.BName);
		in.putExtra("WName", rc.WName);
		in.putExtra("BNick", rc.BNick);
		in.putExtra("WNick", rc.WNick);
		startActivity(in);
	}

	//
	// 네트워크관련
	//
	//네트워크 연결이 open
	@Override
	public void	net_onOpen(int err)	{}
	//네트워크 받은 데이타
	@Override
	public void net_handleData(byte[] buff)
	{
		// Only the header is unpacked at first, to read the packet kind; the full packet is
		// unpacked only for the record-batch kind.
		Protocol.THeadPkt h = new Protocol.THeadPkt();
		h.unpack(buff);
		switch(h.PktKind)	{
			// Empties the shared store so the next batch rebuilds it from nothing.
			case '\u8caf' : CGamesMgr.getInstance().clear();	break;
			case '\u8cb9' :
				//MODS전송
				Protocol.TMODSPacket mp = new Protocol.TMODSPacket();
				mp.unpack(buff);
				//전체갯수만큼..
				int pos = 6;	//헤더 다음부터 레코드가 시작된다.
				// One scratch buffer serves every record and is overwritten on each pass before it
				// is unpacked.
				byte[] t_buf = new byte[54];
				for(int i=0; i<mp.nSlot; i++) {
					System.arraycopy(buff, pos, t_buf, 0, 54);
					Protocol.TMODSRec gr = new Protocol.TMODSRec();
					gr.unpack(t_buf);
					//데이타를 추가한다.
					CGamesMgr.getInstance().add(gr);
					pos += 54;
				}
			;break;
			default : break;
		}
	}
	//네트워크 UI처리를 한다.
	//네트워크에선 UI변경하면 안되고
	//이곳에서 UI를 변경한다.
	@Override
	public void	net_handleUI(int kind)
	{
		switch(kind)
		{
		case 36015:
			{
				String title = CUtils.localString(R.string.MSG_DAEGUKLODING,"대국정보 로딩 중..");
				// Shows the indicator with a loading message; the next case stops it once the list
				// has been rebuilt.
				OroBaduk.__start_nipp(title);
			}
		;break;
		case 36020:
			// The scroll position is read before RemoveAll and restored after updateList, so a
			// refresh does not move the user's place in the list.
			int curscrsiz = _list.getCurScrollSiz();
			//(1)clear을 부른다.
			_list.RemoveAll();
			
			CGamesMgr gm = CGamesMgr.getInstance();
			Protocol.TDBMOUIPkt mydbi = CMyInfo.getDbInfo();
			int flag = CMyInfo.getMyFlag();
			//(2)게임정보를 추가해준다.
			String bstone = "[" + CUtils.localString(R.string.MSG_BLACK,"흑") + "] ";
			String wstone = "[" + CUtils.localString(R.string.MSG_WHITE,"백") + "] ";
			for(int i=0; i<gm.count(); i++)
			{
				Protocol.TMODSRec rc = gm.get(i);
				int blvl = rc.BGlvl&0xff;
				int wlvl = rc.WGlvl&0xff;
				String lvl = CUtils.getIndexLvl(blvl);

				char c = mydbi.Lang;
				CMyInfo.getMyFlag();
				
				byte b = rc.BLang;
				String bname, wname;
				
				// When the user's DB language equals their flag, both sides show BName/WName;
				// otherwise a side shows its nick if its language equals either the DB language or
				// the flag. For example, with Lang 2, flag 3 and BLang 3, black shows BNick.
				if(mydbi.Lang == flag) {
					bname = bstone + rc.BName + " " + CUtils.glvl2str(blvl);
					wname = wstone + rc.WName + " " + CUtils.glvl2str(wlvl);
				}
				else {
					if(mydbi.Lang == rc.BLang) {
						bname = bstone + rc.BNick + " " + CUtils.glvl2str(blvl);
					}
					else if(flag == rc.BLang) {
						bname = bstone + rc.BNick + " " + CUtils.glvl2str(blvl);
					}
					else {
						bname = bstone + rc.BName + " " + CUtils.glvl2str(blvl);
					}
					
					if(mydbi.Lang == rc.WLang) {
						wname = wstone + rc.WNick + " " + CUtils.glvl2str(wlvl);
					}
					else if(flag == rc.WLang) {
						wname = wstone + rc.WNick + " " + CUtils.glvl2str(wlvl);
					}
					else {
						wname = wstone + rc.WName + " " + CUtils.glvl2str(wlvl);
					}
				}
				// SlotN is passed both as the row key and as a display value, and each side's
				// language is shifted down by one before being handed to the list.
				_list.AddList(rc.SlotN, lvl, rc.nUser, rc.BLang - 1, rc.WLang - 1, bname, wname, rc.SlotN, rc.MoveS);
			}
			//(3)리스트데이타를 업데이트 한다.
			_list.updateList();
			_list.setScrollPosToItemPos(curscrsiz);	//현재 스크롤 위치를 유지한다.
			
			updateTitle();
			
			OroBaduk.__stop_nipp();
		;break;
		default : break;
		}
	}

	//네트워크 연결이 close
	@Override
	public void	net_onClose()	{}
	//네트워크 연결이 강제로 close
	@Override
	public void	net_onCloseForcibly()	{ super.net_onCloseForcibly(); }

}
