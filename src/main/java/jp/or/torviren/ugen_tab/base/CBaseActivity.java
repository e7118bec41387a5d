/*
 * Base for every activity in the app, keeping the screen on, showing over the lock screen and
 * waking the display. It gives empty network and HTTP callbacks that subclasses override to
 * receive events.
 */
package jp.or.torviren.ugen_tab.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import jp.or.torviren.ugen_tab.network.CHttpConnection;
import jp.or.torviren.ugen_tab.network.INetHandler;

/**
 * Implements both network handler interfaces, so any activity can be handed to the socket or HTTP
 * layer.
 */
public class CBaseActivity extends FragmentActivity  implements INetHandler, CHttpConnection.IHttpHandler{

	String _titleText = null;
	
	public String getClassName(Class<?> c){
		String clsName = c.getName();
		// For "a.b.C" this gives "C"; a name with no dot gives 0, so the whole name is returned.
		int firstChar = clsName.lastIndexOf('.')+1;
		if ( firstChar > 0){
			clsName = clsName.substring( firstChar);
		}
		return clsName;
	}

	public void setTitleText(String title){
		_titleText = title;
	}
	
	public String getTitleText(){
		return _titleText;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
	}	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/*override me*/
	@Override
	public void net_onOpen(int err){};
	@Override
	public void net_handleData(byte[] b){};
	@Override
	public void net_handleUI(int  kind){};
	@Override
	public void net_onClose() {};
	@Override
	public void net_onCloseForcibly() {}
	@Override
	public void url_handleData(String msg) {};
	@Override
	public void url_handleError(int error) {};
}
