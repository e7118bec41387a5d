package jp.or.torviren.ugen_tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.or.torviren.ugen_tab.base.CMyInfo;
import jp.or.torviren.ugen_tab.common.CAcIndicator;
import jp.or.torviren.ugen_tab.common.CTitleBar;
import jp.or.torviren.ugen_tab.lobby.CUsersView;
import jp.or.torviren.ugen_tab.login.CLogin;
import jp.or.torviren.ugen_tab.login.CRegMember;
import jp.or.torviren.ugen_tab.network.CNetwork;

import org.junit.Test;

import stubs.Servers;

public class LoginTest extends AppTestBase {
	@Test
	public void loginScreenGetsServerListOnRetryAndRegisterOpensSignUpPage() throws Exception {
		// the login server is down at the start: the box tells, and 로그인 asks again once it is up
		Servers.stopAll();
		root = start(OroBaduk.class, null);
		follow();
		CLogin login = follow();
		assertEquals(login.getString(R.string.MSG_INVALID_INTERNET), message());
		Servers.startAll();
		click(login, R.id.btn_login);
		waitForServerList(login);
		assertEquals(2, (int) CMyInfo._dbi2.nServ);
		assertEquals(CMyInfo._dbhost, CMyInfo._dbi2.Info[0].Addr);
		// down again when 로그인 is pressed: the box tells, and no spinner stays as if signing in went on
		Servers.stopAll();
		type(login, "taro", "taro123");
		click(login, R.id.btn_login);
		assertEquals(login.getString(R.string.MSG_INVALID_INTERNET), message());
		assertFalse(CAcIndicator.getInstance().isProgress());
		Servers.startAll();
		click(login, R.id.btn_register);
		CRegMember reg = follow();
		String page = login.getString(R.string.URL_REG_MEMBER);
		assertEquals(page, shadowOf(reg._web).getLastLoadedUrl());
		// a link opens in place (the host keeps no page history: it is given the device's): back returns to the
		// sign-up page, and only the next back closes the screen
		String link = "http://127.0.0.1:8080/guide.html";
		shadowOf(reg._web).pushEntryToHistory(page);
		shadowOf(reg._web).getWebViewClient().shouldOverrideUrlLoading(reg._web, link);
		shadowOf(reg._web).pushEntryToHistory(link);
		back(reg);
		assertFalse(reg.isFinishing());
		assertEquals(page, reg._web.getUrl());
		back(reg);
		assertTrue(reg.isFinishing());
	}

	/** The back key pressed and let go, as the device delivers it. */
	static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	@Test
	public void memberSignsInAndLobbyListsWaitingUsers() throws Exception {
		try (TestClient other = new TestClient("hanako", "Hanako", 5)) {
			signIn("taro", "taro123");
			assertEquals("Taro", CMyInfo._dbi.Nick);
			assertTrue(root.getSupportFragmentManager().findFragmentById(R.id.details) instanceof CUsersView);
			waitUntil("taro and hanako in the list", () -> listedNames().containsAll(List.of("taro", "hanako")));
		}
	}

	@Test
	public void memberWithoutLevelChoosesOneThenLogsOutAndInWithoutBeingAsked() {
		CLogin login = startApp();
		type(login, "jiro", "jiro000");
		click(login, R.id.btn_login);
		String lvsel = login.getString(R.string.MSG_LVSEL);
		waitUntil("the level dialog", () -> dialog() != null && lvsel.equals(String.valueOf(shadowOf(dialog()).getTitle())));
		AlertDialog d = dialog();
		// OK waits for a choice: with none it would send a level that does not exist
		assertFalse(d.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		shadowOf(d).clickOnItem(2); // 2 dan
		assertTrue(d.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		toLobby(login);
		assertEquals(34, CMyInfo._dbi.Level);

		// logout: the title bar's button closes the connection and opens CLogin, which now signs in
		// without the dialog because the login server kept the level (53040)
		titleButton(menuTitle(), R.string.BTN_LOGOUT).performClick();
		assertFalse(CNetwork.getInstance().isConnected());
		CLogin again = follow();
		waitForServerList(again);
		assertEquals("jiro", ((EditText) again.findViewById(R.id.uid)).getText().toString());
		click(again, R.id.btn_login);
		toLobby(again);
		assertEquals(34, CMyInfo._dbi.Level);
		assertTrue(CNetwork.getInstance().isConnected());
	}

	@Test
	public void guestSignsInAndLobbyListsWaitingUsers() throws Exception {
		try (TestClient other = new TestClient("hanako", "Hanako", 5)) {
			CLogin login = startApp();
			click(login, R.id.btn_guest);
			toLobby(login);
			assertTrue(CMyInfo._isguest);
			waitUntil("the guest and hanako in the list", () -> listedNames().containsAll(List.of("jpguest", "hanako")));
		}
	}

	@Test
	public void connectionClosedByServerShowsMessageAndReconnectLoadsTheNewLobby() {
		signIn("yuki", "yuki789");
		Servers.drop("yuki");
		String end = root.getString(R.string.MSG_CONNECTION_END);
		waitUntil("the end message", () -> end.equals(message()));
		assertEquals(end, menuTitle().GetTitle());
		// the invitation box changed meanwhile keeps the change, with no connection to tell
		pickMenu(root, 9);
		AbsListView settings = find(root.getSupportFragmentManager().findFragmentById(R.id.details).getView(), AbsListView.class, null);
		CheckBox invite = LobbyTest.rowView(settings, s(R.string.LAB_ISINVITE)).findViewById(R.id.csetting_chk);
		invite.performClick();
		assertFalse(invite.isChecked());
		titleButton(menuTitle(), R.string.BTN_RECONNECT).performClick();
		CLogin login = follow();
		waitForServerList(login);
		// signing in as another account on menu 0: the lobby shows the new session's list, not yuki's
		type(login, "taro", "taro123");
		click(login, R.id.btn_login);
		toLobby(login);
		waitUntil("taro's list", () -> listedNames().contains("taro") && !listedNames().contains("yuki"));
	}

	@Test
	public void emptyFieldUnknownIdAndWrongPasswordShowTheirMessages() {
		CLogin login = startApp();
		tryLogin(login, "", "taro123", R.string.MSG_INPUT_IDPASSWORD);
		tryLogin(login, "nobody", "x", R.string.MSG_INVALID_ID);
		tryLogin(login, "taro", "wrong", R.string.MSG_INVALID_PWD);
		assertFalse(login.isFinishing());
	}

	@Test
	public void networkTypeChecksAnswerNoOnADeviceWithoutThatRadio() {
		root = start(OroBaduk.class, null);
		ConnectivityManager cm = (ConnectivityManager) root.getSystemService(Context.CONNECTIVITY_SERVICE);
		assertTrue(CNetwork.isCellNetwork());
		// a device without a mobile radio, then without Wi-Fi: the host is told it has no such network
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertFalse(CNetwork.isCellNetwork());
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		assertFalse(CNetwork.isWifiNetwork());
	}

	static void tryLogin(CLogin login, String id, String pwd, int message) {
		type(login, id, pwd);
		click(login, R.id.btn_login);
		String msg = login.getString(message);
		waitUntil(msg, () -> msg.equals(message()));
	}

	static void type(CLogin login, String id, String pwd) {
		((EditText) login.findViewById(R.id.uid)).setText(id);
		((EditText) login.findViewById(R.id.upwd)).setText(pwd);
	}

	/** CLogin finishes and the lobby comes back on menu 0. */
	void toLobby(CLogin login) {
		waitUntil("the lobby", () -> login.isFinishing());
		settle();
		waitUntil("menu 0", () -> CMyInfo._state == 6);
	}

	CTitleBar menuTitle() {
		return (CTitleBar) root.getSupportFragmentManager().findFragmentById(R.id.cmenu).getView().findViewById(R.id.ctitlebar);
	}

	/** The names in the rows of the lobby's user list, as its adapter draws them. */
	List<String> listedNames() {
		CUsersView uv = (CUsersView) root.getSupportFragmentManager().findFragmentById(R.id.details);
		ListView lv = uv._list.getListView();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < lv.getCount(); i++) {
			TextView t = lv.getAdapter().getView(i, null, lv).findViewById(R.id.lobbylist_name);
			if (t != null)
				names.add(t.getText().toString());
		}
		return names;
	}
}
