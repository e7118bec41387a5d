/*
 * Drives the live-broadcast screens through the lobby's menu 3. Each test signs in, waits for the
 * live list to fill, taps a row by player name and follows the started CLiveBoard. It then checks
 * the title, the board's move numbers, the commentary, the reference diagrams or the chat, and
 * leaves. The shared enter, leave and back helpers keep that order. The stubs.relayStep system
 * property is set to 50 before each test and cleared after it, so the value does not carry into
 * other test classes in the same JVM.
 */
package jp.or.torviren.ugen_tab;

import static jp.or.torviren.ugen_tab.WatchTest.cmd;
import static jp.or.torviren.ugen_tab.WatchTest.navi;
import static jp.or.torviren.ugen_tab.WatchTest.tap;
import static jp.or.torviren.ugen_tab.WatchTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import jp.or.torviren.ugen_tab.base.CBoard;
import jp.or.torviren.ugen_tab.common.CChat;
import jp.or.torviren.ugen_tab.common.CCmdBar;
import jp.or.torviren.ugen_tab.common.CCommentView;
import jp.or.torviren.ugen_tab.common.CCommentsView;
import jp.or.torviren.ugen_tab.common.CCommentsViewList;
import jp.or.torviren.ugen_tab.common.CLivesMgr;
import jp.or.torviren.ugen_tab.common.CNaviBar;
import jp.or.torviren.ugen_tab.games.CLiveBoard;
import jp.or.torviren.ugen_tab.games.CReviewBoard;
import jp.or.torviren.ugen_tab.lobby.CLiveList;
import jp.or.torviren.ugen_tab.network.Protocol.THeadPacket;
import jp.or.torviren.ugen_tab.network.Protocol.TMOWCPacket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Live broadcasts (menu 3): the commented broadcast in slot 0 and the relayed live game. */
public class LiveTest extends AppTestBase {
	/** The relays release a move each time the stand-in looks at them (every 100 ms) while someone watches. */
	@Before
	public void fastRelays() {
		System.setProperty("stubs.relayStep", "50");
	}

	@After
	public void usualRelays() {
		// Clearing rather than setting some other value leaves the property absent, as it was
		// before the test.
		System.clearProperty("stubs.relayStep");
	}

	@Test
	public void liveListShowsTheBroadcastsAndChecksAccessPerSlot() {
		signIn("taro", "taro123");
		pickMenu(root, 3);
		CLiveList list = root.findViewById(R.id.clivelist);
		// The list fills from the network, so checking it before any group arrives would see it
		// empty.
		waitUntil("the broadcasts", () -> list._itemPak._useGroups.size() > 0);
		// Exactly one group, labelled P, is expected, so both broadcast rows are read from group
		// 0, positions 0 and 1.
		assertEquals("[P]", list._itemPak._useGroups.toString());
		String rows = WatchTest.rowText(list, 0, 0) + WatchTest.rowText(list, 0, 1);
		assertTrue(rows, rows.contains("Stub Cup Final") && rows.contains("Stub League Round 3"));
		assertTrue(rows, rows.contains(s(R.string.MSG_SU) + "  " + s(R.string.MSG_DOING)));

		// the live game is for paying members under language 2; the commented broadcast is not
		tapRow(list, "ito");
		// Idling lets the refusal dialog be shown before message() reads it.
		idle();
		assertEquals(s(R.string.MSG_NO_ACCESS), message());
		// No activity was started, so a refused tap leaves the lobby where it was.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		tapRow(list, "kato");
		CLiveBoard cast = follow();
		// The commented broadcast opens with slot 0 and the live game with slot 200; the default
		// of -1 makes a missing extra fail the check.
		assertEquals(0, cast.getIntent().getIntExtra("slot", -1));
		waitUntil("the broadcast", () -> title(cast).startsWith("Stub Cup Final"));
		leave(cast);

		// Once the member pays, the row that was refused above opens.
		payingMember();
		tapRow(list, "ito");
		CLiveBoard live = follow();
		assertEquals(200, live.getIntent().getIntExtra("slot", -1));
		waitUntil("the live game", () -> title(live).startsWith("Stub League Round 3"));
		leave(live);
	}

	@Test
	public void commentedBroadcastShowsMovesCommentaryAndResultThenLeaves() {
		signIn("taro", "taro123");
		CLiveBoard lb = enter("kato");
		CBoard board = lb.findViewById(R.id.board);
		// The title gains the result text only when the last move, 70, has arrived, so this waits
		// out the whole broadcast.
		waitUntil("the result", () -> title(lb).contains(s(R.string.MSG_WHITE_BULGAE_WIN)));
		assertEquals(70, board.getMaxSeqNo());
		// The title reads name, " >> ", the result, then the current move count in brackets, e.g.
		// "(… 70 …)".
		assertEquals("Stub Cup Final >> " + s(R.string.MSG_WHITE_BULGAE_WIN) + "  (" + s(R.string.MSG_CURRENT) + " 70" + s(R.string.MSG_SU) + ")", title(lb));
		assertTrue(ShadowToast.getTextOfLatestToast().contains(s(R.string.MSG_WHITE_BULGAE_WIN)));

		// the commentary of the last move came with it and shows the comment button
		View button = ((CCmdBar) lb.findViewById(R.id.ccmdbar)).GetButton(3);
		// Command button 3 is the comment button; it shows only while the current move has
		// commentary.
		assertEquals(View.VISIBLE, button.getVisibility());
		// Navigation button 2 steps back one move, to 69, which carries no commentary, so the
		// button hides.
		navi(lb, 2);
		assertEquals(View.INVISIBLE, button.getVisibility());
		back(lb, board, 40);
		assertEquals(View.VISIBLE, button.getVisibility());
		String cmt = ((CCommentView) lb.findViewById(R.id.ccommentview))._comment;
		assertTrue(cmt, cmt.contains("<font color='#0080FF'>[40] Two reference diagrams for this position.</font><br>"));
		assertTrue(cmt, cmt.contains("review-40-1") && cmt.contains("review-40-2"));

		leave(lb);
		// Leaving must bring slot 0's user count, held by the CLivesMgr singleton, back to zero.
		assertEquals(0, CLivesMgr.getInstance().lookup(0).nUser);
	}

	@Test
	@Config(qualifiers = UPRIGHT)
	public void referenceDiagramsOpenInTheReviewBoardFromLinksAndTheCommentsView() {
		signIn("taro", "taro123");
		CLiveBoard lb = enter("kato");
		assertTrue(shows(lb.findViewById(R.id.ccommentview)) && shows(lb.findViewById(R.id.chatedit)));
		CBoard board = lb.findViewById(R.id.board);
		// The diagram links belong to move 40, so the test waits for all 70 moves before stepping
		// back to it.
		waitUntil("the end", () -> board.getMaxSeqNo() == 70);
		back(lb, board, 40);

		// a link in the commentary
		CCommentView cv = lb.findViewById(R.id.ccommentview);
		assertTrue(cv._comment, cv._comment.contains("'file://review-40-1'"));
		WebView web = find(cv, WebView.class, null);
		// A click on the link is simulated by handing the URL to the web view client's override
		// hook, which must start the review board.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file://review-40-1");
		CReviewBoard rb = follow();
		assertTrue(shows(rb.findViewById(R.id.ccomment)));
		assertEquals(s(R.string.MSG_DIAGRAM) + " 40-1", title(rb));
		CBoard diag = rb.findViewById(R.id.board);
		// In stone values 1 and 2 are the two colours and 0 is an empty point.
		assertEquals(1, diag.getStoneXY(new Point(8, 5)));
		assertEquals(2, diag.getStoneXY(new Point(9, 5)));
		assertEquals(1, diag.getStoneXY(new Point(8, 6)));
		assertTrue(text(rb.findViewById(R.id.ccomment)).contains("The exchange at A keeps the corner sealed."));
		// A first tap at 10,10 puts a stone of value 2 there, and the second tap at the same point
		// clears it to 0.
		tap(rb, diag, 10, 10);
		assertEquals(2, diag.getStoneXY(new Point(10, 10)));
		tap(rb, diag, 10, 10);
		assertEquals(0, diag.getStoneXY(new Point(10, 10)));
		// Command 1 shows an estimate box that starts with the black label; OK closes it so later
		// message() calls do not read it again.
		cmd(rb, 1);
		String est = message();
		assertTrue(est, est.startsWith("[" + s(R.string.MSG_BLACK) + "]"));
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		CNaviBar nb = rb.findViewById(R.id.cnavibar);
		// Navigation buttons 3 and 4 switch the automatic-play state, which reads back as 4 and
		// then 3.
		navi(rb, 3);
		assertEquals(4, nb.GetAutoBtnState());
		navi(rb, 4);
		assertEquals(3, nb.GetAutoBtnState());
		// The title bar's previous button closes the review board; settle runs the lifecycle so
		// the live board is back on top.
		clickText(rb.findViewById(R.id.ctitlebar), s(R.string.BTN_PREV));
		settle();

		// the comment button: refused to a free member, then the move's comments and diagrams
		cmd(lb, 3);
		assertEquals(s(R.string.MSG_NO_ACCESS), message());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		payingMember();
		cmd(lb, 3);
		CCommentsView cs = follow();
		assertEquals("[40] Two reference diagrams for this position.", cs._cmt.getText().toString().trim());
		ListView rows = ((CCommentsViewList) cs.findViewById(R.id.ccommentsviewlist)).getListView();
		assertEquals(2, rows.getCount());
		// The second row, position 1, opens diagram 40-2, the second one named in the commentary.
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
		CReviewBoard rb2 = follow();
		assertEquals(s(R.string.MSG_DIAGRAM) + " 40-2", title(rb2));
		CBoard diag2 = rb2.findViewById(R.id.board);
		assertEquals(1, diag2.getStoneXY(new Point(9, 4)));
		assertEquals(2, diag2.getStoneXY(new Point(8, 4)));
	}

	@Test
	public void liveGameShowsMovesResultAndChatWithSteppingTrialAndEstimateThenLeaves() throws Exception {
		signIn("taro", "taro123");
		payingMember();
		// A second user, yuki, is connected so that chat can come from someone else;
		// try-with-resources closes the client when the test ends.
		try (TestClient c = new TestClient("yuki", "Yuki", 33)) {
			// Before taro enters the board, the client sends a header-only packet of kind 36080
			// with size 8 and ChkS 1.
			THeadPacket on = new THeadPacket();
			on.PktKind = 36080;
			on.PktSize = 8;
			on.ChkS = 1;
			c.send(on);
			CLiveBoard lb = enter("ito");
			CBoard board = lb.findViewById(R.id.board);
			waitUntil("the result", () -> title(lb).contains(s(R.string.MSG_BLACK) + " 5"));
			assertEquals(60, board.getMaxSeqNo());
			assertEquals("Stub League Round 3 >> " + s(R.string.MSG_BLACK) + " 5" + s(R.string.MSG_N_WIN) + "!!  (" + s(R.string.MSG_CURRENT) + " 60" + s(R.string.MSG_SU) + ")", title(lb));

			// Size 9 is the length of "nice game", and PktSize 39 is set by hand to match the
			// packet's layout.
			TMOWCPacket cp = new TMOWCPacket();
			cp.PktKind = 36085;
			cp.IUID = (char) c.iuid;
			cp.Name = cp.Nick = "yuki";
			cp.Lang = 3;
			cp.Text = "nice game";
			cp.Size = 9;
			cp.PktSize = 39;
			c.send(cp);
			CChat chat = lb.findViewById(R.id.cchat);
			waitUntil("the chat", () -> chat._webdata.contains("nice game"));
			EditText edit = lb.findViewById(R.id.chatedit);
			edit.setText("thanks");
			// Releasing Enter in the chat box sends its text. The loop reads packets of kind 36085
			// from the client until the one holding "thanks" arrives, skipping any other chat
			// first.
			edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
			TMOWCPacket said = new TMOWCPacket();
			do
				said.unpack(c.expect(36085));
			while (!said.Text.equals("thanks"));

			// From move 60, button 2 goes to 59 and button 5 returns to the last move, 60.
			navi(lb, 2);
			assertEquals(59, board.getSeqNo());
			navi(lb, 5);
			assertEquals(60, board.getSeqNo());
			WatchTest.twoFingers(lb); // two fingers on the board step one move back
			assertEquals(59, board.getSeqNo());
			navi(lb, 5);
			// Command 0 turns analysis mode on. In it a tap at 10,10 places a stone of value 1,
			// and turning the mode off restores the game position, so the point is empty again.
			cmd(lb, 0);
			assertTrue(board.isAnalysisMode());
			tap(lb, board, 10, 10);
			assertEquals(1, board.getStoneXY(new Point(10, 10)));
			cmd(lb, 0);
			assertEquals(0, board.getStoneXY(new Point(10, 10)));
			cmd(lb, 1);
			String est = message();
			assertTrue(est, est.startsWith("[" + s(R.string.MSG_BLACK) + "]"));
			dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

			leave(lb);
			// The live game was slot 200, so its user count must drop to zero on leaving.
			assertEquals(0, CLivesMgr.getInstance().lookup(200).nUser);
		}
	}

	/** From the live list, the board of the broadcast whose row shows this player. */
	CLiveBoard enter(String player) {
		pickMenu(root, 3);
		CLiveList list = root.findViewById(R.id.clivelist);
		waitUntil("the broadcasts", () -> list._itemPak._useGroups.size() > 0);
		tapRow(list, player);
		// follow() returns the activity that the tap started.
		return follow();
	}

	/** Leaves the board; the live list comes back, asked for again (which clears its selection). */
	void leave(CLiveBoard lb) {
		// The watch-stop button must finish the board; settle then lets the lobby resume.
		clickText(lb.findViewById(R.id.ctitlebar), s(R.string.BTN_WATCHSTOP));
		assertTrue(lb.isFinishing());
		settle();
		CLiveList list = root.findViewById(R.id.clivelist);
		// A null selection shows that the list has been asked for again after the board closed.
		waitUntil("the live list again", () -> list.GetSelectItem() == null);
	}

	/** Steps back with the navigation bar to move n. */
	static void back(CLiveBoard lb, CBoard board, int n) {
		// Each press of button 2 goes back one move; if the board is already at or before n,
		// nothing is pressed.
		while (board.getSeqNo() > n)
			navi(lb, 2);
	}
}
