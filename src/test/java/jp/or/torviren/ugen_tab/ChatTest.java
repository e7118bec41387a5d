/*
 * Tests of the lobby chat, driven through AppTestBase. taro signs in, and hanako connects as a
 * TestClient. Lines that taro types, picks from the phrase popup or picks in the word manager are
 * checked twice: as chat packets of kind 36085 reaching hanako, and as lines on the lobby's
 * WebView page. Each test opens the chat with openChat, which turns hanako's chat on before taro
 * picks menu 1, so she gets the system line (36100) saying taro came in. The packet helpers build
 * and unpack packets by hand with fixed kinds and sizes.
 */
package jp.or.torviren.ugen_tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

import jp.or.torviren.ugen_tab.base.CDBHandler;
import jp.or.torviren.ugen_tab.base.CMyInfo;
import jp.or.torviren.ugen_tab.chat.CChatNewWord;
import jp.or.torviren.ugen_tab.chat.CChatPopup;
import jp.or.torviren.ugen_tab.chat.CChatSentence;
import jp.or.torviren.ugen_tab.chat.CChatWordsMgr;
import jp.or.torviren.ugen_tab.common.CList;
import jp.or.torviren.ugen_tab.lobby.CChatView;
import jp.or.torviren.ugen_tab.network.Protocol.THeadPacket;
import jp.or.torviren.ugen_tab.network.Protocol.TMOLCPacket;
import jp.or.torviren.ugen_tab.network.Protocol.TMOWCPacket;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import stubs.GameServer;

public class ChatTest extends AppTestBase {
	@Test
	public void lobbyChatOnRelaysLinesAndSystemLinesThenOff() throws Exception {
		signIn("taro", "taro123");
		payingMember();
		try (TestClient hanako = openChat()) {
			hanako.send(line(hanako, "hello there"));
			assertEquals("hello there", text(hanako.expect(36085)));
			// Waits until the lobby page holds hanako's line, not just until the packet has been
			// relayed.
			waitUntil("hanako's line", () -> shows("hello there"));
			hanako.send(chatOn(hanako, false));
			// The system line is checked as the page shows it: the sentence stored for
			// SYS_CHAT_OUT, run through cvt2Emoticon.
			String out = CDBHandler.getInstance().querySentense(GameServer.SYS_CHAT_OUT, 9, 0);
			waitUntil("the system line", () -> shows(CChatView.cvt2Emoticon(out)));
			hanako.send(chatOn(hanako, true));
			// the server handles hanako's packets in order: once it answers her user list, her chat is on
			hanako.received.clear();
			THeadPacket users = new THeadPacket();
			users.PktKind = 36030;
			users.PktSize = 8;
			hanako.send(users);
			// The 36040 answer comes only after the server has taken her earlier chat-on packet,
			// so taro's next line reaches her.
			hanako.expect(36040);
			type("good luck");
			assertEquals("good luck", text(hanako.expect(36085)));
			waitUntil("the own line", () -> shows("good luck"));
			// Menu 0 takes taro out of the lobby chat, so hanako gets the SYS_CHAT_OUT system
			// line.
			pickMenu(root, 0);
			assertEquals(GameServer.SYS_CHAT_OUT, systemLine(hanako).Code);
		}
	}

	@Test
	public void freeMemberIsRefusedAndNothingGoesOut() throws Exception {
		signIn("taro", "taro123");
		try (TestClient hanako = openChat()) {
			type("hi");
			// A free member's Enter only raises the no-access box.
			AlertDialog refusal = dialog();
			assertEquals(root.getString(R.string.MSG_NO_ACCESS), shadowOf(refusal).getMessage());
			// The refused text stays in the field, so it can still be sent later.
			assertEquals("hi", ((EditText) root.findViewById(R.id.chatedit)).getText().toString());
			click(root, R.id.cmtbtn);
			Dialog pop = ShadowDialog.getLatestDialog();
			clickRow((CList) pop.findViewById(R.id.cchatpopuplist), 0);
			idle();
			AlertDialog again = dialog();
			// A phrase picked from the popup is refused with a fresh box, not the popup or the
			// first box.
			assertTrue(again != pop && again != refusal);
			assertEquals(root.getString(R.string.MSG_NO_ACCESS), shadowOf(again).getMessage());
			payingMember();
			// Appending nothing and pressing Enter again sends the kept "hi" once the member pays.
			type("");
			assertEquals("hi", text(hanako.expect(36085)));
		}
	}

	@Test
	public void phrasePopupListsLobbyPhrasesAndSendsThePickedOne() throws Exception {
		signIn("taro", "taro123");
		payingMember();
		try (TestClient hanako = openChat()) {
			click(root, R.id.cmtbtn);
			CChatPopup pop = (CChatPopup) ShadowDialog.getLatestDialog();
			CList list = (CList) pop.findViewById(R.id.cchatpopuplist);
			ArrayList<CChatSentence> lobby = new ArrayList<>();
			CDBHandler.getInstance().queryChatwords(lobby, 0, 0);
			// The popup lists the same phrases the database holds for the lobby, in the same
			// order.
			assertEquals(lobby.size(), list.getListView().getCount());
			assertEquals(lobby.get(1)._text, rowText(list, 1, R.id.title));
			clickRow(list, 1);
			assertFalse(pop.isShowing());
			assertEquals(lobby.get(1)._text, text(hanako.expect(36085)));
		}
	}

	@Test
	public void wordManagerAddsAndEditsPhrasesAndThePickedOneIsSent() throws Exception {
		signIn("taro", "taro123");
		payingMember();
		try (TestClient hanako = openChat()) {
			click(root, R.id.cmtbtn);
			// Closing the popup starts the word manager, which follow builds.
			ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
			CChatWordsMgr mgr = follow();
			CList list = (CList) mgr.findViewById(R.id.cchatwordsmgrlist);
			int n = list.getListView().getCount();
			assertTrue(n > 0);

			clickText(mgr.getWindow().getDecorView(), mgr.getString(R.string.BTN_ADD));
			saveWord("see you", R.string.BTN_SAVE);
			row(list, 0).findViewById(R.id.selarrow).performClick();
			// The arrow on row 0 edits that phrase in place, so the count grows only by the one
			// added phrase: n + 1.
			saveWord("good game", R.string.BTN_MODIFY);
			assertEquals(n + 1, list.getListView().getCount());
			assertEquals("good game", rowText(list, 0, R.id.cchatnewword_left));
			assertEquals("see you", rowText(list, n, R.id.cchatnewword_left));
			ArrayList<CChatSentence> stored = new ArrayList<>();
			CDBHandler.getInstance().queryChatwords(stored, 0, 0);
			assertEquals("good game", stored.get(0)._text);
			assertEquals("see you", stored.get(n)._text);

			// Picking a row finishes the manager with the phrase as its result.
			clickRow(list, n);
			assertTrue(mgr.isFinishing());
			// The result is handed to the lobby by hand, as the system would on returning to it.
			shadowOf(root).receiveResult(mgr.getIntent(), Activity.RESULT_OK, shadowOf(mgr).getResultIntent());
			settle();
			assertEquals("see you", text(hanako.expect(36085)));
			waitUntil("the own line", () -> shows("see you"));
		}
	}

	/** hanako signs in with the chat on; taro opens the lobby chat (menu 1), which hanako is told of. */
	TestClient openChat() throws IOException {
		TestClient c = new TestClient("hanako", "Hanako", 30);
		c.send(chatOn(c, true));
		pickMenu(root, 1);
		TMOLCPacket lc = systemLine(c);
		assertEquals(CMyInfo._IUID, lc.IUID);
		assertEquals(GameServer.SYS_CHAT_IN, lc.Code);
		return c;
	}

	/** Appends to the chat field and presses Enter. */
	void type(String s) {
		EditText e = (EditText) root.findViewById(R.id.chatedit);
		e.append(s);
		// Both key-down and key-up are sent, as a real key press gives both.
		e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		idle();
	}

	/** The lobby chat's page holds the line "name [level] : body". */
	boolean shows(String body) {
		return shows(root, body);
	}

	static boolean shows(Activity root, String body) {
		ShadowWebView.LoadDataWithBaseURL d = shadowOf((WebView) root.findViewById(R.id.web)).getLastLoadDataWithBaseURL();
		// The closing "</div>" makes the match whole, so "hi" does not match a line "hi there".
		return d != null && d.data.contains(" : " + body + "</div>");
	}

	/** CChatNewWord is open: types the word, saves it and hands its result to the manager. */
	void saveWord(String word, int save) {
		CChatWordsMgr mgr = top();
		CChatNewWord nw = follow();
		((EditText) nw.findViewById(R.id.fixedit)).setText(word);
		clickText(nw.getWindow().getDecorView(), nw.getString(save));
		assertTrue(nw.isFinishing());
		// The manager gets the new word's result by hand, then settle drops the finished
		// CChatNewWord and resumes the manager.
		shadowOf(mgr).receiveResult(nw.getIntent(), Activity.RESULT_OK, shadowOf(nw).getResultIntent());
		settle();
	}

	static View row(CList l, int pos) {
		ListView lv = l.getListView();
		return lv.getAdapter().getView(pos, null, lv);
	}

	static String rowText(CList l, int pos, int id) {
		return ((TextView) row(l, pos).findViewById(id)).getText().toString();
	}

	static void clickRow(CList l, int pos) {
		ListView lv = l.getListView();
		// The row id comes from the adapter, so the click carries the same id a real tap would.
		lv.performItemClick(row(l, pos), pos, lv.getItemIdAtPosition(pos));
	}

	static THeadPacket chatOn(TestClient c, boolean on) {
		THeadPacket p = new THeadPacket();
		p.PktKind = 36080;
		p.PktSize = 8;
		p.IUID = c.iuid;
		// ChkS carries the switch: 1 turns the chat on, 0 turns it off.
		p.ChkS = (byte) (on ? 1 : 0);
		return p;
	}

	static TMOWCPacket line(TestClient c, String s) {
		TMOWCPacket p = new TMOWCPacket();
		p.PktKind = 36085;
		// 30 plus one per character of the text, so "hello there" gives 41.
		p.PktSize = (char) (30 + s.length());
		p.IUID = (char) c.iuid;
		p.Name = "hanako";
		p.Nick = "Hanako";
		p.Lang = 3;
		p.Size = (char) s.length();
		p.Text = s;
		return p;
	}

	static String text(byte[] b) {
		TMOWCPacket p = new TMOWCPacket();
		p.unpack(b);
		return p.Text;
	}

	static TMOLCPacket systemLine(TestClient c) {
		TMOLCPacket p = new TMOLCPacket();
		// The bytes that expect returns for kind 36100 are unpacked as a system line, holding the
		// user it is about (IUID) and its Code.
		p.unpack(c.expect(36100));
		return p;
	}
}
