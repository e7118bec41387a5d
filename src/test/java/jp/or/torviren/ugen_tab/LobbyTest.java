/*
 * Exercises the lobby's menus and detail views by tapping list rows. It works against running
 * servers, with TestClient connections standing for the other players. The row helpers at the end
 * find a row by the texts of all its views, so tests name rows by what a user reads rather than by
 * position; tap also idles the main looper so posted work runs before the next check. Lists,
 * server answers and dialogs arrive from the network, so many steps wait with waitUntil. Some
 * tests read and change static fields of CMyInfo and CSetting directly to set up cases or check
 * outcomes.
 */
package jp.or.torviren.ugen_tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.CheckBox;

import java.time.Duration;

import jp.or.torviren.ugen_tab.base.CMyInfo;
import jp.or.torviren.ugen_tab.common.CBenefitEvent;
import jp.or.torviren.ugen_tab.common.CGameInfoView;
import jp.or.torviren.ugen_tab.common.CGamesMgr;
import jp.or.torviren.ugen_tab.common.CTitleBar;
import jp.or.torviren.ugen_tab.common.CUserMgr;
import jp.or.torviren.ugen_tab.common.CVideoView;
import jp.or.torviren.ugen_tab.games.CDaegukBoard;
import jp.or.torviren.ugen_tab.games.CWatchBoard;
import jp.or.torviren.ugen_tab.login.CLogin;
import jp.or.torviren.ugen_tab.lobby.CChatView;
import jp.or.torviren.ugen_tab.lobby.CGamesView;
import jp.or.torviren.ugen_tab.lobby.CGiboCategory;
import jp.or.torviren.ugen_tab.lobby.CGiboStorage;
import jp.or.torviren.ugen_tab.lobby.CHelpView;
import jp.or.torviren.ugen_tab.lobby.CLiveView;
import jp.or.torviren.ugen_tab.lobby.CNewsView;
import jp.or.torviren.ugen_tab.lobby.CProbCategory;
import jp.or.torviren.ugen_tab.lobby.CSearchView;
import jp.or.torviren.ugen_tab.lobby.CServerSelector;
import jp.or.torviren.ugen_tab.lobby.CSetting;
import jp.or.torviren.ugen_tab.lobby.CUsersView;
import jp.or.torviren.ugen_tab.network.CNetwork;
import jp.or.torviren.ugen_tab.network.Protocol;
import jp.or.torviren.ugen_tab.network.Protocol.TCallPacket;
import jp.or.torviren.ugen_tab.network.Protocol.TGameHPacket;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class LobbyTest extends AppTestBase {
	/**
	 * VIEWS is indexed by menu position: menu n must show VIEWS[n], so the order has to follow the
	 * menu's. The ten entries cover menus 0 to 9.
	 */
	static final Class<?>[] VIEWS = { CUsersView.class, CChatView.class, CGamesView.class, CLiveView.class, CServerSelector.class,
			CNewsView.class, CGiboStorage.class, CGiboCategory.class, CProbCategory.class, CSetting.class };

	@Test
	@Config(qualifiers = UPRIGHT)
	public void menuShowsEachViewAndDropsPushedSubScreen() {
		signIn("taro", "taro123");
		assertTrue(shows(titleButton(root.findViewById(R.id.ctitlebar), R.string.BTN_LOGOUT)));
		for (int n = 0; n < VIEWS.length; n++) {
			pickMenu(root, n);
			assertEquals(VIEWS[n], shown().getClass());
		}
		// After the loop the settings view of menu 9 is on top; its search row pushes CSearchView
		// onto the lobby's view stack.
		tap(list(), s(R.string.H_SEARCH));
		Fragment search = shown();
		assertTrue(search instanceof CSearchView);
		assertFalse(root._viewStack.isEmpty());
		// Picking a menu must drop the pushed screen: it is removed and the stack is emptied.
		pickMenu(root, 0);
		assertFalse(search.isAdded());
		assertTrue(root._viewStack.isEmpty());
		assertTrue(shown() instanceof CUsersView);
	}

	@Test
	public void ownRowOpensOwnInfo() {
		signIn("taro", "taro123");
		waitUntil("own row", () -> row(list(), "taro") >= 0);
		// the ME row, tapped twice
		tap(list(), "taro");
		tap(list(), "taro");
		CGameInfoView info = follow();
		String t = texts(info._list.getListView());
		// The info list must show the id, the nickname and the win count, "12" followed by the win
		// label.
		assertTrue(t, t.contains("taro") && t.contains("Taro") && t.contains("12" + s(R.string.MSG_WIN)));
	}

	@Test
	public void freeMemberIsRefusedServerChangeAndAutoMatch() {
		signIn("taro", "taro123");
		// The IUID is kept so the test can show that the refused change did not sign in again.
		char iuid = CMyInfo._IUID;
		pickMenu(root, 4);
		tap(list(), "Server 2");
		assertEquals(s(R.string.MSG_NO_ACCESS), message());
		assertEquals(0, CMyInfo._selServer);
		assertEquals(iuid, CMyInfo._IUID);
		pickMenu(root, 2);
		// the games list shows its loading box when the list arrives; the refusal must come after it
		waitUntil("the games list", () -> s(R.string.MSG_DAEGUKLODING).equals(message()) && !OroBaduk.__isnipp());
		// Resetting drops the loading box, so message() can then return only the refusal.
		ShadowAlertDialog.reset();
		clickText(shown().getView(), s(R.string.BTN_AUTO_DAEGUK));
		assertEquals(s(R.string.MSG_NO_ACCESS), message());
	}

	@Test
	public void payingMemberMovesToAnotherServer() {
		signIn("taro", "taro123");
		payingMember();
		char iuid = CMyInfo._IUID;
		pickMenu(root, 4);
		String t = texts(list());
		assertTrue(t, t.contains("Server 1") && t.contains("Server 2"));
		// a low manner grade is refused server 1: the box shows and the indicator goes
		CMyInfo._dbi.Grade = 9;
		move("Server 1");
		assertEquals(s(R.string.MSG_MANNER1), message());
		assertFalse(OroBaduk.__isnipp());
		CMyInfo._dbi.Grade = 0;
		// a server that does not answer: the box shows and the indicator goes, also when no old
		// connection ends with the move (the second try)
		String addr = CMyInfo._dbi.ServI[1].Addr;
		// Pointing server 2 at another loopback address where it does not answer makes the
		// connection attempt fail; the address is restored afterwards.
		CMyInfo._dbi.ServI[1].Addr = "127.0.0.2";
		// Two tries cover the case where the first failure has already ended the old connection.
		for (int n = 0; n < 2; n++) {
			move("Server 2");
			waitUntil("the indicator to go", () -> !OroBaduk.__isnipp());
		}
		assertEquals(s(R.string.MSG_INVALID_INTERNET), message());
		CMyInfo._dbi.ServI[1].Addr = addr;
		move("Server 2");
		waitUntil("menu 0 on the new server", () -> shown() instanceof CUsersView);
		assertEquals(1, CMyInfo._selServer);
		// A different IUID shows that a new session was made on server 2.
		assertNotEquals(iuid, CMyInfo._IUID);
		assertTrue(CNetwork.getInstance().isConnected());
		assertFalse(OroBaduk.__isnipp());
		Fragment m = root.getSupportFragmentManager().findFragmentById(R.id.cmenu);
		// The menu's title bar is expected to read the name of the server now in use.
		assertEquals("Server 2", ((CTitleBar) m.getView().findViewById(R.id.ctitlebar)).GetTitle());
	}

	@Test
	public void newsLoadsPageAndOpensVideoLinks() {
		signIn("taro", "taro123");
		pickMenu(root, 5);
		WebView web = shown().getView().findViewById(R.id.web);
		ShadowWebView sw = shadowOf(web);
		assertEquals(s(R.string.URL_NEWS), sw.getLastLoadedUrl());
		// A page link stays in the web view (false), but an mp4 link is taken over (true) and
		// opens CVideoView with the URL in the V_URL extra.
		assertFalse(sw.getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:8080/guide.html"));
		assertTrue(sw.getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:8080/clip.mp4"));
		CVideoView v = follow();
		assertEquals("http://127.0.0.1:8080/clip.mp4", v.getIntent().getStringExtra("V_URL"));
	}

	/**
	 * BOXES holds the labels of six check boxes. They are in the same order as the six CSetting
	 * fields reset below, and all of them start checked.
	 */
	static final int[] BOXES = { R.string.LAB_ISSOUND, R.string.LAB_ISINVITE, R.string.LAB_ISSAVE1, R.string.LAB_ISSAVE2,
			R.string.LAB_ISRSVSTONE, R.string.LAB_ISSHOW_CHATMSG };

	@Test
	public void settingsAreSavedAndComeBackOnNextStart() throws Exception {
		signIn("taro", "taro123");
		pickMenu(root, 9);
		// Each box must start checked; one click unchecks it and saves the change.
		for (int b : BOXES) {
			CheckBox c = rowView(list(), s(b)).findViewById(R.id.csetting_chk);
			assertTrue(c.isChecked());
			c.performClick();
		}
		// the invite box told the server: others now see taro closed to invitations
		try (TestClient hanako = new TestClient("hanako", "Hanako", 5)) {
			// Hanako's client sees taro's record through the user manager; Open becomes 5 once the
			// server has heard of the change to the invite box.
			waitUntil("taro closed", () -> {
				Protocol.TMODURec r = CUserMgr.getInstance().lookupByName("taro");
				return r != null && r.Open == 5;
			});
		}
		// the next start: a fresh process holds the defaults until CIntro loads the saved ones
		while (!stack.isEmpty())
			stack.pop().pause().stop().destroy();
		// The static fields are set back to true by reflection, as a new process would hold them.
		// Boxes that read unchecked afterwards can then only come from the saved settings.
		for (String f : new String[] { "_st_sound", "_st_invite", "_st_save1", "_st_save2", "_st_rsv_stone", "_st_show_chatmsg" }) {
			java.lang.reflect.Field fd = CSetting.class.getDeclaredField(f);
			fd.setAccessible(true);
			fd.setBoolean(null, true);
		}
		signIn("taro", "taro123");
		pickMenu(root, 9);
		for (int b : BOXES)
			assertFalse(s(b), ((CheckBox) rowView(list(), s(b)).findViewById(R.id.csetting_chk)).isChecked());
	}

	@Test
	public void searchFindsUsersToInviteAndGamesToWatch() throws Exception {
		try (TestClient hanako = new TestClient("hanako", "Hanako", 5);
				TestClient yuki = new TestClient("yuki", "Yuki", 33);
				TestClient jiro = new TestClient("jiro", "Jiro", 10)) {
			// Auto-match requests from yuki and jiro are sent first. The packet of kind 45010 that
			// jiro then reads supplies the game number and both players' names used in the checks
			// below.
			yuki.send(auto(yuki));
			jiro.send(auto(jiro));
			TGameHPacket gh = new TGameHPacket();
			gh.unpack(jiro.expect(45010));
			signIn("taro", "taro123");
			payingMember();
			// the games list is what the lobby loaded on menu 2
			pickMenu(root, 2);
			// Search looks up games among those loaded, so the game must be in CGamesMgr before
			// searching.
			waitUntil("the game list", () -> CGamesMgr.getInstance().lookup(gh.Game) != null);
			pickMenu(root, 9);
			tap(list(), s(R.string.H_SEARCH));
			search("hanako");
			tap(list(), "hanako");
			// The second tap on the selected row sends a packet of kind 31010 to hanako; its CUID
			// must equal taro's IUID.
			tap(list(), "hanako");
			TCallPacket cp = new TCallPacket();
			cp.unpack(hanako.expect(31010));
			assertEquals(CMyInfo._IUID, cp.CUID);
			// a new search starts without a selection: one tap on the same row only selects it
			ShadowToast.reset();
			search("hanako");
			tap(list(), "hanako");
			assertEquals(0, ShadowToast.shownToastCount());
			search("jiro");
			// Requiring both jiro and the enter-room label picks the row that offers the game; a
			// second tap on it opens the watch board.
			tap(list(), "jiro", s(R.string.LAB_INTO_ROOM));
			tap(list(), "jiro", s(R.string.LAB_INTO_ROOM));
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(CWatchBoard.class.getName(), i.getComponent().getClassName());
			// The extras must match the game packet: slot from Game, and names from pair 0 and
			// pair 1.
			assertEquals(gh.Game, i.getIntExtra("SlotN", -1));
			assertEquals(gh.Pairs[0].Name, i.getStringExtra("BName"));
			assertEquals(gh.Pairs[1].Name, i.getStringExtra("WName"));
		}
	}

	@Test
	public void helpLoadsGuide() {
		signIn("taro", "taro123");
		pickMenu(root, 9);
		// "About" and "ver" together pick out the help row.
		tap(list(), "About", "ver");
		assertTrue(shown() instanceof CHelpView);
		assertEquals(s(R.string.URL_GUIDE), shadowOf((WebView) shown().getView().findViewById(R.id.web)).getLastLoadedUrl());
	}

	@Test
	public void benefitEventApplicationHidesItsRow() {
		signIn("taro", "taro123");
		assertTrue(CMyInfo._isevent);
		payingMember();
		pickMenu(root, 9);
		tap(list(), s(R.string.MSG_REG_TEST));
		assertTrue(shown() instanceof CBenefitEvent);
		// The Japanese label is both the row's text and the text of the button clicked inside that
		// row.
		clickText(rowView(list(), "無料利用権を申込む"), "無料利用権を申込む");
		// the receive thread clears the flag before the screen hears of the answer
		waitUntil("the answer", () -> !CMyInfo._isevent && shown() instanceof CSetting && row(list(), s(R.string.MSG_REG_TEST)) == -1);
		assertTrue(shown() instanceof CSetting);
		assertEquals(-1, row(list(), s(R.string.MSG_REG_TEST)));
		assertEquals("1ヵ月無料利用権の申込みを受付けました。", message());
		// logged out and in again, the event is off for this account
		titleButton((CTitleBar) root.getSupportFragmentManager().findFragmentById(R.id.cmenu).getView().findViewById(R.id.ctitlebar),
				R.string.BTN_LOGOUT).performClick();
		CLogin again = follow();
		waitUntil("the server list", () -> again.findViewById(R.id.btn_login).isEnabled());
		click(again, R.id.btn_login);
		waitUntil("the lobby", () -> again.isFinishing());
		settle();
		// State 6 is what the lobby reaches on menu 0 after signing in; only then is the event
		// flag the one sent for this session.
		waitUntil("menu 0", () -> CMyInfo._state == 6);
		assertFalse(CMyInfo._isevent);
		pickMenu(root, 9);
		assertEquals(-1, row(list(), s(R.string.MSG_REG_TEST)));
	}

	@Test
	public void autoMatchPairsTwoRequestsIntoAGame() throws Exception {
		signIn("taro", "taro123");
		payingMember();
		// The auto-match button opens a confirm box; OK sends the request, so the match waits for
		// a second request.
		clickText(shown().getView(), s(R.string.BTN_AUTO_DAEGUK));
		idle();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		try (TestClient hanako = new TestClient("hanako", "Hanako", 5)) {
			hanako.send(auto(hanako));
			TGameHPacket gh = new TGameHPacket();
			gh.unpack(hanako.expect(45010));
			// Taro may be paired on either side.
			assertTrue("taro".equals(gh.Pairs[0].Name) || "taro".equals(gh.Pairs[1].Name));
			waitUntil("the game board", () -> {
				// peekNextStartedActivity leaves the intent in the queue, so checking it on each
				// retry does not use it up.
				Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
				return i != null && i.getComponent().getClassName().equals(CDaegukBoard.class.getName());
			});
		}
	}

	// ---- helpers: the user's taps ----

	/** The fragment on top in the lobby's details pane. */
	Fragment shown() {
		return root.getSupportFragmentManager().findFragmentById(R.id.details);
	}

	/** The list of the view on top. */
	AbsListView list() {
		View v = shown().getView();
		// The first AbsListView found in the view's tree is taken as its list.
		return find(v, AbsListView.class, null);
	}

	/** Taps a server; the move starts from a 10 ms timer. */
	void move(String server) {
		// Old dialogs are cleared so message() sees only the box that this move brings up.
		ShadowAlertDialog.reset();
		tap(list(), server);
		// Idling the main looper for 20 ms is enough to fire the 10 ms timer that starts the move.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	void search(String key) {
		CSearchView sv = (CSearchView) shown();
		sv._searchBar.getEditText().setText(key);
		// Clicking the bar's search text runs the search with the key typed into its edit box.
		clickText(sv._searchBar, s(R.string.H_SEARCH));
	}

	/** Position of the first row whose texts hold all parts, or -1. */
	static int row(AbsListView lv, String... parts) {
		// Rows are drawn fresh from the adapter, so positions off screen are checked too. Every
		// part must appear in the same row's text: with parts "jiro" and the room label, a row
		// showing only "jiro" does not match. With no parts, the first row matches and 0 is
		// returned.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			String t = text(lv.getAdapter().getView(i, null, lv));
			boolean all = true;
			for (String p : parts)
				all &= t.contains(p);
			if (all)
				return i;
		}
		return -1;
	}

	static View rowView(AbsListView lv, String... parts) {
		int i = row(lv, parts);
		// A missing row fails the test with the parts that were searched for, rather than later
		// with an index error.
		assertTrue("no row " + String.join(" ", parts), i >= 0);
		return lv.getAdapter().getView(i, null, lv);
	}

	static void tap(AbsListView lv, String... parts) {
		int i = row(lv, parts);
		assertTrue("no row " + String.join(" ", parts), i >= 0);
		// The click passes the adapter's item id as well as the position, as a real click on the
		// row would.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, lv.getAdapter().getItemId(i));
		idle();
	}

	static String texts(AbsListView lv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			sb.append(text(lv.getAdapter().getView(i, null, lv))).append('\n');
		return sb.toString();
	}
}
