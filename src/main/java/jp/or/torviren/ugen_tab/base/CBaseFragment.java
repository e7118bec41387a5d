package jp.or.torviren.ugen_tab.base;

import android.support.v4.app.Fragment;

/**
 * Lobby panels extend this; OroBaduk forwards network events to these empty callbacks.
 */
public class CBaseFragment extends Fragment{

	public CBaseActivity _parent = null;
	
	public void net_onOpen(int err){};
	public void net_handleData(byte[] b){};
	public void net_handleUI(int  kind){};
	public void net_onClose() {};
	public void net_onCloseForcibly() {}
	public void url_handleData(String msg){};
	public void url_handleError(int error){};
}
