/*
 * Hosts the lobby screen, whose ten menu panels are fragments held in a list indexed by menu
 * number. onSelectedMenu swaps the chosen panel into the details area and locks further switching
 * until onCallbackFragment releases it. Network callbacks are routed by the current panel's class,
 * and that class also picks which update feed is started or stopped. CMyInfo._state drives the
 * lifecycle: state 1 after a login becomes 6 on resume and reloads menu 0, while state 4 ends the
 * activity on start. Static fields track the top and parent activities and whether the shared busy
 * indicator is showing.
 */
package jp.or.torviren.ugen_tab;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import java.util.ArrayList;

import jp.or.torviren.ugen_tab.base.CBaseActivity;
import jp.or.torviren.ugen_tab.base.CBaseFragment;
import jp.or.torviren.ugen_tab.base.CDBHandler;
import jp.or.torviren.ugen_tab.base.CMyInfo;
import jp.or.torviren.ugen_tab.base.CSoundMgr;
import jp.or.torviren.ugen_tab.base.CUtils;
import jp.or.torviren.ugen_tab.base.JStack;
import jp.or.torviren.ugen_tab.common.CAcIndicator;
import jp.or.torviren.ugen_tab.common.CMenu;
import jp.or.torviren.ugen_tab.lobby.CChatView;
import jp.or.torviren.ugen_tab.lobby.CGamesView;
import jp.or.torviren.ugen_tab.lobby.CGiboCategory;
import jp.or.torviren.ugen_tab.lobby.CGiboStorage;
import jp.or.torviren.ugen_tab.lobby.CLiveView;
import jp.or.torviren.ugen_tab.lobby.CNewsView;
import jp.or.torviren.ugen_tab.lobby.CProbCategory;
import jp.or.torviren.ugen_tab.lobby.CServerSelector;
import jp.or.torviren.ugen_tab.lobby.CSetting;
import jp.or.torviren.ugen_tab.lobby.CUsersView;
import jp.or.torviren.ugen_tab.login.CIntro;
import jp.or.torviren.ugen_tab.login.CLogin;
import jp.or.torviren.ugen_tab.network.CNetwork;

public class OroBaduk extends CBaseActivity {

	public static OroBaduk __rootActivity = null;
	/**
	 * Set only when __setTopActivity is called with active true, so it can lag behind __topAct.
	 */
	public static CBaseActivity __topActivity = null;
	public static CBaseActivity __parentAct = null;
	public static CBaseActivity __topAct = null;
	public static boolean isNipp = false;
	/**
	 * Created when the class loads, so it is bound to the thread that first touches OroBaduk.
	 */
	public static final Handler __gHandler = new Handler();
	
	
	CMenu _menu = null;
	
	/**
	 * Position equals menu number, so onSelectedMenu(n) indexes this list directly; any n outside
	 * 0..9 throws IndexOutOfBoundsException.
	 */
	private ArrayList<CBaseFragment> _lstViews = new ArrayList<CBaseFragment>();
	/**
	 * Fragments pushed over the current panel; every one is removed before a new panel is shown.
	 */
	public JStack<CBaseFragment> _viewStack = new JStack<CBaseFragment>();
	
	private int _curActiveViewKey = 0;
	private CBaseFragment _curActiveView  = null;
	private CBaseFragment _preActiveView  = null;
	/**
	 * True from a panel switch until onCallbackFragment; while set, menu taps are refused.
	 */
	private boolean _fragment_nipp = false;
	/**
	 * Set when the server panel reports a server change, so that onCallbackFragment stops the busy
	 * indicator once menu 0 is in place.
	 */
	private boolean _is_server_change = false;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		__rootActivity = this;
		setContentView(R.layout.clobbyview);
		// State 0 keeps onResume from reloading data until a login sets state 1.
		CMyInfo._state = 0;
		
		/*languaged is set */
		setLanguage();
		
		_menu = (CMenu)getSupportFragmentManager().findFragmentById(R.id.cmenu);
		
		_lstViews.add(new CUsersView());		/*0. 대기자 */
		_lstViews.add(new CChatView());			/*1. 채팅 */
		_lstViews.add(new CGamesView());		/*2. 대국중 */
		_lstViews.add(new CLiveView());			/*3. 관전중*/
		_lstViews.add(new CServerSelector());	/*4. 오로서버 */
		_lstViews.add(new CNewsView());			/*5. 오로NEWS*/
		_lstViews.add(new CGiboStorage());		/*6. 기보저장소 */
		_lstViews.add(new CGiboCategory());		/*7. 기보 */
		_lstViews.add(new CProbCategory());		/*8. 수상기문제 */
		_lstViews.add(new CSetting());			/*9. 설정 */
		
		Intent intent = new Intent(this, CIntro.class); 
		// The intro screen opens over the lobby right away, so the lobby's first onResume only
		// registers it as top activity.
		startActivity(intent);
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (CMyInfo._state == 4)
			finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		__setTopActivity(this, true);
		// State 1 is entered only once: it becomes 6 here, so later resumes just refresh the
		// title.
		if ( CMyInfo._state == 1){
			CMyInfo._state = 6;
			updateTitle();
			_menu.setMenu(0);
			// Menu 0 already shown (signed in again): load the list that came while CLogin was on top.
			if (_curActiveView == _lstViews.get(0))
				startUpdateData();
			else
				onSelectedMenu(0);	/*대기자 정보*/
		} 
		else if ( CMyInfo._state == 6){
			updateTitle();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops the feed of the previously shown panel, so a games or live list does not keep
		// updating while the lobby is hidden.
		if ( CMyInfo._state == 6)
			stopUpdateData2();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// The shared sound, network and database singletons are closed before super.onDestroy.
		CSoundMgr.getInstance().close();
		CNetwork.getInstance().close();
		CDBHandler.getInstance().closeDB();
		_lstViews.clear();
		super.onDestroy();
	}
	
	/**
	 * _lang is set to 2 just before the test, so the first host is always chosen. The system
	 * property dbhost points it at another machine.
	 */
	public void setLanguage(){
		CMyInfo._lang = 2;
		if (CMyInfo._lang == 2)
			CMyInfo._dbhost = System.getProperty("dbhost", "203.0.113.10");
		else
			CMyInfo._dbhost = "login.server.example";
	}
	
	/**
	 * jPush and jPop give the fragment stack to panels; onSelectedMenu empties it when the panel
	 * changes.
	 */
	public void jPush(CBaseFragment bf){
		_viewStack.push(bf);
	}
	public CBaseFragment  jPop(){
		 return _viewStack.pop();
	}
	
	
	public void onSelectedMenu(int menu){
		if (_fragment_nipp){
			// Restores the menu highlight to the panel still showing, undoing the tap made while a
			// switch was pending.
			_menu.setMenu(_curActiveViewKey);
			return;
		}
		CBaseFragment bf  =_lstViews.get(menu);
		
		// Picking the panel already shown does nothing and leaves the lock clear.
		if (bf != null && bf != _curActiveView){
			_fragment_nipp = true;
			
			FragmentManager fm = getSupportFragmentManager();

			while(!_viewStack.isEmpty()){
				// Each stacked fragment is removed in its own transaction before the replace is
				// committed.
				FragmentTransaction ft = fm.beginTransaction();
				CBaseFragment basef = _viewStack.pop();
				ft.remove(basef);
				ft.commit();
			}
			
			FragmentTransaction ft = fm.beginTransaction();
			
			ft.replace(R.id.details, bf);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
			
			// The old panel is kept so stopUpdateData2 can stop its feed in onCallbackFragment.
			_preActiveView = _curActiveView;
			_curActiveView = bf;
			_curActiveViewKey = menu;
		}
	}
	
	public void onCallbackFragment(){
		if (CMyInfo._state == 6){
			// The previous panel's feed is stopped before the new panel's feed starts, so at most
			// one network feed runs.
			stopUpdateData2();
			startUpdateData();
		}
		_fragment_nipp = false;
		
		if (_is_server_change){
			_is_server_change = false;
			__stop_nipp();
		}
	}
	
	public void startUpdateData(){
		if (_curActiveView == null)
			return;
		
		Class<?> cls = _curActiveView.getClass();
		if (cls == CUsersView.class){
			// The second argument is the text used when the resource lookup gives nothing.
			String msg = CUtils.localString(R.string.MSG_WAITUSERLODING, "대기자 정보 로딩  중..");
			__start_nipp(msg);
			((CUsersView)_curActiveView).loadData();
			__stop_nipp();
		}
		else if (cls == CGamesView.class)
			CNetwork.getInstance().startUpdateGames();
		else if (cls == CLiveView.class)
			CNetwork.getInstance().startUpdateLives();
	}
	
	public void stopUpdateData(){
		if (_curActiveView == null)
			return;
		Class<?> cls = _curActiveView.getClass();
		// The user list has no running feed, so there is nothing to stop.
		if (cls == CUsersView.class){
		}
		else if (cls == CGamesView.class)
			CNetwork.getInstance().stopUpdateGames();
		else if (cls == CLiveView.class)
			CNetwork.getInstance().stopUpdateLives();
	}
	
	public void stopUpdateData2(){
		if (_preActiveView == null)
			return;
		Class<?> cls = _preActiveView.getClass();
		if (cls == CUsersView.class){
		}
		else if (cls == CGamesView.class)
			CNetwork.getInstance().stopUpdateGames();
		else if (cls == CLiveView.class)
			CNetwork.getInstance().stopUpdateLives();
	}
	
	public void updateTitle(){
		// Nothing changes until the user is identified; type 0 is single mode, 1 connected, 2
		// closed.
		if (CMyInfo.didIdentified()){
			int type = 0;
			if (CMyInfo.isSingleMode())
				type = 0;/*험기자*/
			else 
				type = CNetwork.getInstance().isConnected() ? 1/*접속*/ : 2/*종료*/;
			_menu.update(type);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are passed on to the panel showing, since the panels start the child activities.
		if (_curActiveView != null)
			_curActiveView.onActivityResult(requestCode, resultCode, data);
	}

	public void onReConnect(){
		CNetwork.getInstance().close();
		CMyInfo.clearAllChatArray();
		// Network and chat state are cleared first; when login returns with state 1, onResume
		// reloads menu 0.
		Intent intent = new Intent(this, CLogin.class); 
		startActivity(intent);
	}

	@Override
	public void net_onOpen(int err){
		super.net_onOpen(err);
	}
	
	@Override
	public void net_handleData( byte[] buff ){
		
		if (_curActiveView == null)
			return;
		
		Class<?> cls = _curActiveView.getClass();

		// Only these five panels take raw data; news, gibo, problem and setting panels get none.
		if (cls == CUsersView.class ||  cls == CGamesView.class || cls == CLiveView.class || cls == CChatView.class || cls == CServerSelector.class){
			_curActiveView.net_handleData(buff);
		}
	}
	
	@Override
	public void net_handleUI( int kind ){
		if (_curActiveView == null)
			return;
		Class<?> cls = _curActiveView.getClass();
		if (cls == CUsersView.class ||  cls == CGamesView.class || cls == CLiveView.class || cls == CChatView.class){
			_curActiveView.net_handleUI(kind);
		}
		else if (cls == CServerSelector.class){
			_curActiveView.net_handleUI(kind);
			/*connected changed*/
			updateTitle();
			if (kind == 36005 || kind == 22020){
				// The flag makes onCallbackFragment stop the busy indicator after the switch to
				// menu 0.
				_is_server_change = true;
				_menu.setMenu(0);
				onSelectedMenu(0);	/*대기자 정보*/
			}
		}
		else if (cls == CSetting.class){
			// The setting panel reacts to this one kind only.
			if (kind == 57805){
				CSetting sett = (CSetting)_curActiveView;
				sett.onApplyEventOk();
			}
		}
	}
	
	@Override
	public void net_onClose(){
		super.net_onClose();
		if (_curActiveView != null)
			_curActiveView.net_onClose();
		updateTitle();
	}
	
	@Override
	public void net_onCloseForcibly(){
		super.net_onCloseForcibly();
		updateTitle();
	}
	
	public static void __setTopActivity(CBaseActivity av, boolean active){
		// Repeated calls with the same activity change nothing, so the parent is not overwritten
		// with itself.
		if (__topAct != av){
	    	__parentAct = __topAct;
	    	__topAct = av;
	    	if (active)
	    		__topActivity = av;
	    }
	}
	
	public static CBaseActivity __getTopActivity(){
		return __topActivity;
	}
	public static CBaseActivity __getParentAct(){
		return __parentAct;
	}
	
	public static CBaseActivity __getTopAct(){
		return __topAct;
	}

	public static OroBaduk __getRootActivity(){
		return __rootActivity;
	}
	
	public static void __start_nipp(String msg) {
		// A second start while busy is ignored; with a null message the flag is set but no
		// indicator is shown.
		if (!isNipp){
			if (msg != null)
				CAcIndicator.getInstance().start(msg);
			isNipp = true;
		}
	}
	public static void __stop_nipp() {
		if (isNipp){
			CAcIndicator.getInstance().stop();
			isNipp = false;
		}
	}
	public static boolean __isnipp(){
		return isNipp ;
	}
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Back closes the lobby, and the key is still passed to super.
			finish();
		}
	 
		return super.onKeyDown(keyCode, event);
	}
}
