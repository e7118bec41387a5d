/*
 * Shows the game servers from the cached server table, lets the user pick one, and reconnects the
 * shared network to it. onCreateView sets the title and fills the list through loadServers. A tap
 * goes through onSelectedItem, which checks access, starts the busy indicator and, after a short
 * timer, calls connectNet. connectNet closes the shared CNetwork, stores the choice in the static
 * CMyInfo._selServer and _curAddr, opens the new address and logs in. The net_ callbacks then
 * react to packets and UI events, and stop the indicator when the connection closes.
 */
package jp.or.torviren.ugen_tab.lobby;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import jp.or.torviren.ugen_tab.OroBaduk;
import jp.or.torviren.ugen_tab.R;
import jp.or.torviren.ugen_tab.base.CBaseFragment;
import jp.or.torviren.ugen_tab.base.CMyInfo;
import jp.or.torviren.ugen_tab.base.CUtils;
import jp.or.torviren.ugen_tab.common.CMessageBox;
import jp.or.torviren.ugen_tab.common.CTitleBar;
import jp.or.torviren.ugen_tab.network.CNetwork;
import jp.or.torviren.ugen_tab.network.Protocol;

public class CServerSelector extends CBaseFragment{

	// Variable
	public CTitleBar _titleBar = null;
    public CServerSelectorList _list = null;

    /**
     * A value of 1 switches onCreateView to the server-choice title with the user total; any other
     * value gives the touch-to-move hint. It is read only once, while the view is created.
     */
    int _mode = 0;			// 서버선택
    /**
     * Sum of NowU over all server records, rebuilt by loadServers.
     */
    int _totalN = 0;
	
	/**
	 * Key chosen in onSelectedItem, kept in a field so the deferred timer callback can read it; it
	 * is -1 until the first accepted tap.
	 */
	int __keySel = -1;
	
	// Function
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cserverselector, null);        

        _titleBar = (CTitleBar)view.findViewById(R.id.ctitlebar);
        
        _list = (CServerSelectorList)view.findViewById(R.id.cserverselectorlist);
        // The list updates its own selection first, so GetSelectItemKey returns the tapped row's
        // key and not the previous one.
        _list.SetListClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		_list.onItemClick(parent, view, position, id);
        		onSelectedItem(_list.GetSelectItemKey());
            }
        });
        
        String sTit = "";
        String sLeft = "";
        String sMid = "";
        
        if (_mode == 1) {	// 이사갈 서버선택
        	sTit = CUtils.localString(R.string.TIT_SERVER_CHOICE, "서버선택");
        	sMid = "( Total : " + _totalN + " )";
        } else {
        	sTit = CUtils.localString(R.string.H_SERVERS, "서버선택");
            sMid = CUtils.localString(R.string.MSG_TOUCH_THEN_GO, "원하는 곳에 터치하면 이동합니다.");
        }
        SetTitle(sLeft, sTit, sMid, "");
        
       	_totalN = 0;
    	loadServers();
                	                            
        return view;
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }
    
    @Override
    public void onResume() {
        super.onResume();

    }
    
    /**
     * Runs on every start; the cast needs the host activity to be OroBaduk.
     */
    @Override
    public void onStart() {
        super.onStart();
        ((OroBaduk)getActivity()).onCallbackFragment();
    }    	

    @Override
    public void onStop() {
        super.onStop();
    }
    
    /**
     * Only Title reaches the bar, with an empty second text and a fixed 22f font size.
     */
    public void SetTitle(String leftBtn, String Title, String subTitle, String rightBtn) {
    	_titleBar.SetTitle(Title, "");
		_titleBar.SetTitleFontSiz(22.0f);
	}
    
	public void SetOnCheckBox(int key) {
		_list.SetOnCheckBox(key);
	}
	
	public void AddList(int _nkey, int _nContry, String _left, boolean _bChk) {
		if(_list != null)
			_list.AddList(_nkey, _nContry, _left, _bChk);
	}

	/**
	 * Ignores the tap while OroBaduk.__isnipp() is true. When _lang is 2, access needs
	 * canAccess(6). Otherwise key 0 is refused to kinds 0 and 1: for example, kind 1 tapping key 0
	 * sees MSG_NO_ACCESS and no move starts.
	 */
	public void onSelectedItem(int key) {
		{
			if (OroBaduk.__isnipp())	return;

			if (CMyInfo._lang == 2) {
				if(!CMyInfo.canAccess(6)) {
					return;
				}
			} else {
	
				if (key == 0) {
					int k = CMyInfo.getMyKind();
					if (k <= 1) {
						if (k == 0) {
							String msg = CUtils.localString(R.string.MSG_GUEST_LIMIT_USING, "게스트회원은 이 기능을 이용할 수 없습니다. 회원등록 후 이용하세요.");
							new CMessageBox(4, 0, msg).show();
						} else if (k == 1) {
					    	String msg = CUtils.localString(R.string.MSG_NO_ACCESS, "이 기능은 유료회원에게만 제공됩니다. 정회원 가입 후 이용하시기 바랍니다.");
					    	new CMessageBox(4, 0, msg).show();
						}
						return;
					}
				}
			}
		}
		
		__keySel = key;
		
		String msg = CUtils.localString(R.string.MSG_SERVERMOVE, "서버 이동을 하고 있습니다.");
		OroBaduk.__start_nipp(msg);
		
		// A one-shot CountDownTimer of about 10 ms defers connectNet to a later callback instead
		// of running it inside the click handler; onTick does nothing.
		new CountDownTimer(10, 10) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                connectNet(__keySel);
            }
		}.start();				
	}

    /**
     * Keys passed to the list are record indices i. Flags 1 to 3 and 6 are kept and any other
     * becomes 99, so flag 0 or 5 both map to 99. With LANG_JAPAN the 99 rows are skipped, so a
     * list position can differ from its key.
     */
    void loadServers() {
        Protocol.TDBNowIPkt _dbi = CMyInfo._dbi2;
        
        _totalN = 0;
        for (int i = 0; i < _dbi.nServ; i ++) {
            Protocol.TDBIRec rec = _dbi.Info[i];
            _totalN += rec.NowU;
            
            String name = rec.Name;
            int f = rec.Flag;
            // unknown server flags are shown as 99
            if ((f <= 0 || f >= 4) && f != 6) {
                f = 99;
            }

            if (CMyInfo._lang == CMyInfo.LANG_JAPAN) {
                if (f != 99) {
                    AddList(i, f, name, false);
                }
            } else {
                AddList(i, f, name, false);
            }
        }

		// Marks the server already in use after every row has been added.
		SetOnCheckBox(CMyInfo._selServer);		
    }
    
    /**
     * For key 0, a Grade of 9 or 10 refuses entry; the indicator is stopped here because no
     * connection attempt follows. _selServer is written before getCurServerAddr is called, and
     * login runs only after open succeeds, choosing guest or member login by _isguest.
     */
    void connectNet(int sel) {
    	if (sel == 0) {
    		Protocol.TDBMOUIPkt db = CMyInfo._dbi;
    		if (db.Grade >= 9 && db.Grade <= 10) {
    			OroBaduk.__stop_nipp();
    	    	String msg = CUtils.localString(R.string.MSG_MANNER1, "대국매너가 낮아 1서버에 입장할 수 없습니다.");
    	    	CMessageBox mbox = new CMessageBox(CMessageBox.MBS_OK, 0, msg);
    			mbox.show();
    			return;
    		}
    	}
    	
		boolean ok = false;
		CNetwork net = CNetwork.getInstance();
		
		// close old network
		net.close();
		CMyInfo._selServer = sel;
		CMyInfo._curAddr = CMyInfo.getCurServerAddr(false);
		if (CNetwork.canOpenNetwork() && net.open(CMyInfo._curAddr, 7002, 3)) {
			ok = true;
		}

        if (!ok) {
    		// net_onClose does not always follow the close above, so the indicator stops here.
    		OroBaduk.__stop_nipp();
    		String msg = CUtils.localString(R.string.MSG_INVALID_INTERNET, "인터넷에 연결되어 있지 않습니다.");
    		CMessageBox mbox = new CMessageBox(CMessageBox.MBS_OK, 0, msg);
    		mbox.show();
        } else {
			if (CMyInfo._isguest) {
				CNetwork.getInstance().loginGuest();
			} else {
				CNetwork.getInstance().loginMo();
			}
        }
    }
    
    @Override
    public void net_onOpen(int err) {
    }
    
    /**
     * Only the header is unpacked; two packet kinds call clearChatArray(1) and all others are
     * ignored here.
     */
    @Override
    public void net_handleData(byte[] buff) {
        super.net_handleData(buff);
        
        Protocol.THeadPkt h = new Protocol.THeadPkt();
        h.unpack(buff);
        
        switch (h.PktKind) {
        case '\u5604':
        case '\u8ca5':
        	CMyInfo.clearChatArray(1);
        	break;
        default:
        	break;
        }
    }


    /**
     * These two UI kinds start the ping and the user-update routines on the shared network.
     */
    @Override
    public void net_handleUI(int kind) {
        switch (kind) {
        case 22020:
        case 36005:
            CNetwork.getInstance().startPing();
            CNetwork.getInstance().startUpdateUsers();
        	break;
        }
    }

    /**
     * Ends the busy indicator started in onSelectedItem once the connection closes.
     */
    @Override
    public void net_onClose() {
        super.net_onClose();
        OroBaduk.__stop_nipp();
    }
    
    @Override
    public void net_onCloseForcibly() {
        super.net_onCloseForcibly();
    }
}
