/*
 * Plays two or three users through TestClient against the game server while the app, signed in as
 * taro, lists the games in progress and watches one. The player helpers build raw protocol packets
 * and wait for the server's echo or a sync answer, so each client step has finished before the app
 * is checked. The app helpers drive views, the looper and the scheduler task. The app's progress
 * is read from CMyInfo._groom and _gmode, CGamesMgr entries and CScheduler flags. The clients are
 * closed by try-with-resources.
 */
package jp.or.torviren.ugen_tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.TimerTask;

import jp.or.torviren.ugen_tab.base.CBoard;
import jp.or.torviren.ugen_tab.base.CDBHandler;
import jp.or.torviren.ugen_tab.base.CGibo;
import jp.or.torviren.ugen_tab.base.CMyInfo;
import jp.or.torviren.ugen_tab.base.CScheduler;
import jp.or.torviren.ugen_tab.common.CChat;
import jp.or.torviren.ugen_tab.common.CCmdBar;
import jp.or.torviren.ugen_tab.common.CGamesMgr;
import jp.or.torviren.ugen_tab.common.CGroupList;
import jp.or.torviren.ugen_tab.common.CUserList;
import jp.or.torviren.ugen_tab.games.CWatchBoard;
import jp.or.torviren.ugen_tab.lobby.CGamesList;
import jp.or.torviren.ugen_tab.network.Protocol.TGameHPacket;
import jp.or.torviren.ugen_tab.network.Protocol.TGameIPacket;
import jp.or.torviren.ugen_tab.network.Protocol.TGameMPacket;
import jp.or.torviren.ugen_tab.network.Protocol.THeadPacket;
import jp.or.torviren.ugen_tab.network.Protocol.TMOWCPacket;
import jp.or.torviren.ugen_tab.network.Protocol.TMovePacket;
import jp.or.torviren.ugen_tab.network.Protocol.TParaPacket;
import jp.or.torviren.ugen_tab.network.Protocol.TStopPacket;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.GameServer;

/** Games in progress (menu 2) and watching one, with two users played over the protocol. */
public class WatchTest extends AppTestBase {
	@Test
	public void gamesListGroupsByBlackLevelAndRefreshesOnlyWhileShown() throws Exception {
		signIn("taro", "taro123");
		try (TestClient b = new TestClient("hanako", "Hanako", 5); TestClient w = new TestClient("yuki", "Yuki", 33);
				TestClient v = new TestClient("jiro", "Jiro", 10)) {
			// jiro enters the room after move 1 as a watcher, so the game has three users.
			int slot = startGame(b, w);
			play(b, slot, 1, 16, 4);
			enter(v, slot);
			pickMenu(root, 2);
			CGamesList list = root.findViewById(R.id.cgameslist);
			waitUntil("the game in the list", () -> row(list, "hanako") != null);
			// Games are grouped by black's level. hanako logged in with glvl 5, which gives the
			// single group 5K.
			assertEquals("[5K]", list._itemPak._useGroups.toString());
			String row = rowText(list, 0, 0);
			assertTrue(row, row.toLowerCase().contains("hanako") && row.toLowerCase().contains("yuki"));
			// The row shows the slot followed by INF_DAEGUK_NUM, and the move count 1 followed by
			// MSG_SU.
			assertTrue(row, row.contains(slot + s(R.string.INF_DAEGUK_NUM)) && row.contains("1" + s(R.string.MSG_SU)));
			assertEquals(3, CGamesMgr.getInstance().lookup(slot).nUser);

			play(w, slot, 2, 4, 16);
			// Eleven runs of the task stand for 33 s of lobby time. waitUntil then waits for the
			// row to show white's move 2.
			ticks(11);
			waitUntil("the refreshed list", () -> rowText(list, 0, 0).contains("2" + s(R.string.MSG_SU)));

			// Once menu 0 replaces the games list, _b_update_g, read by reflection, is expected to
			// be false: the list is refreshed only while it is shown.
			pickMenu(root, 0);
			Field f = CScheduler.class.getDeclaredField("_b_update_g");
			f.setAccessible(true);
			assertFalse(f.getBoolean(CScheduler.getInstance()));
		}
	}

	@Test
	@Config(qualifiers = UPRIGHT)
	public void watchShowsTheGameClocksChatAndUsersStepsTriesAndLeaves() throws Exception {
		signIn("taro", "taro123");
		payingMember();
		try (TestClient b = new TestClient("hanako", "Hanako", 5); TestClient w = new TestClient("yuki", "Yuki", 33)) {
			int slot = startGame(b, w);
			play(b, slot, 1, 16, 4);
			play(w, slot, 2, 4, 16);
			play(b, slot, 3, 16, 16);
			// The watch opens after three moves have been played, so the board must load the game
			// so far, not just moves that arrive later.
			CWatchBoard wb = watch(slot);
			assertTrue(shows(wb.findViewById(R.id.cuserlist)) && shows(wb.findViewById(R.id.chatedit)));
			CBoard board = wb.findViewById(R.id.board);
			waitUntil("the game so far", () -> board.getMaxSeqNo() == 3);
			assertEquals(1, board.getStoneXY(new Point(16, 4)));
			// play sends RTime 600 - n, so black's move 3 leaves 597 s, shown as 0:09:57, while
			// white's 598 s keeps running.
			String bar = text(wb.findViewById(R.id.cuserbar));
			// the clocks as the moves left them: black 597 s, white 598 s and running
			assertTrue(bar, bar.toLowerCase().contains("hanako") && bar.toLowerCase().contains("yuki") && bar.contains("0:09:57 (30/3)")
					&& !bar.contains("0:10:00"));
			CUserList users = wb.findViewById(R.id.cuserlist);
			// The room's three users are the two players and taro.
			waitUntil("the room's users", () -> users.GetCount() == 3);

			play(w, slot, 4, 4, 4);
			waitUntil("the move played", () -> board.getMaxSeqNo() == 4);
			// White's move 4 sends 596 s. The prefix "0:09:5" also matches the clock once it has
			// run on a little.
			assertTrue(text(wb.findViewById(R.id.cuserbar)).contains("0:09:5"));

			CChat chat = wb.findViewById(R.id.cchat);
			said(w, chat, "hello room");
			EditText edit = wb.findViewById(R.id.chatedit);
			edit.setText("hi players");
			// ENTER released in the edit box sends the line.
			edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
			TMOWCPacket said = new TMOWCPacket();
			// hanako is in the room and receives its chat. Earlier lines, such as "hello room",
			// are skipped until the viewer's own line arrives.
			do
				said.unpack(b.expect(36095));
			while (!said.Text.equals("hi players"));
			waitUntil("my own line", () -> chat._webdata.contains("hi players"));

			// a move played while the viewer looks back waits until the viewer comes forward
			navi(wb, 2);
			// Back from move 4 shows seq 3, and the title shows "3/4".
			assertEquals(3, board.getSeqNo());
			assertTrue(title(wb), title(wb).contains("3/4"));
			// The chat line that follows works as a barrier: once it shows, move 5, sent earlier,
			// has arrived too, yet the maximum must still be 4.
			play(b, slot, 5, 10, 10);
			said(w, chat, "held");
			assertEquals(4, board.getMaxSeqNo());
			// Forward presses to the end let the held move in, so the maximum becomes 5 with black
			// at (10, 10).
			navi(wb, 5);
			navi(wb, 5);
			assertEquals(5, board.getMaxSeqNo());
			assertEquals(1, board.getStoneXY(new Point(10, 10)));
			// two fingers on the board step one move back
			twoFingers(wb);
			assertEquals(4, board.getSeqNo());
			navi(wb, 5);

			// trial moves, then back to the game with the move played meanwhile
			cmd(wb, 0);
			assertTrue(board.isAnalysisMode());
			assertTrue(title(wb).startsWith(s(R.string.MSG_ANALYZE)));
			// The next move in the game is move 6, white's, so the trial stone at (3, 3) is white
			// (2).
			tap(wb, board, 3, 3);
			assertEquals(2, board.getStoneXY(new Point(3, 3)));
			// White's real move 6 comes while in trial mode and is held. Leaving trial mode
			// removes the trial stone and shows move 6 at (17, 3).
			play(w, slot, 6, 17, 3);
			said(w, chat, "held again");
			assertEquals(0, board.getStoneXY(new Point(17, 3)));
			cmd(wb, 0);
			assertFalse(board.isAnalysisMode());
			assertEquals(6, board.getMaxSeqNo());
			assertEquals(2, board.getStoneXY(new Point(17, 3)));
			assertEquals(0, board.getStoneXY(new Point(3, 3)));

			// Command 1 is the estimate. Its message starts with the black label in brackets, and
			// the positive button closes it.
			cmd(wb, 1);
			String est = message();
			assertTrue(est, est.startsWith("[" + s(R.string.MSG_BLACK) + "]"));
			dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

			clickText(wb.findViewById(R.id.ctitlebar), s(R.string.BTN_LEAVE_ROOM));
			assertTrue(wb.isFinishing());
			settle();
			// The list entry must show 6 moves and 2 users, the two players, once the viewer has
			// left.
			waitUntil("the list back without the viewer", () -> CGamesMgr.getInstance().lookup(slot) != null
					&& CGamesMgr.getInstance().lookup(slot).MoveS == 6 && CGamesMgr.getInstance().lookup(slot).nUser == 2);
		}
	}

	@Test
	public void resignationEndsTheWatchAndSavesTheRecordForAPayingMember() throws Exception {
		signIn("taro", "taro123");
		payingMember();
		try (TestClient b = new TestClient("hanako", "Hanako", 5); TestClient w = new TestClient("yuki", "Yuki", 33)) {
			int slot = startGame(b, w);
			CWatchBoard wb = watch(slot);
			CBoard board = wb.findViewById(R.id.board);
			// The count is taken before the game so that exactly one new record can be expected.
			int saved = gibos().size();
			playMoves(b, w, slot, 20);
			waitUntil("twenty moves", () -> board.getMaxSeqNo() == 20);
			w.send(gend(w, slot, 46000, 1));
			waitUntil("the result", () -> title(wb).contains(s(R.string.MSG_BLACK_BULGAE_WIN)));
			// The record is saved because the viewer is a paying member. The newest record comes
			// first in gibos().
			assertEquals(saved + 1, gibos().size());
			CGibo g = gibos().get(0);
			CDBHandler.getInstance().queryGibo(g);
			assertEquals(s(R.string.MSG_BLACK_BULGAE_WIN), g._RE);
			assertTrue(g._PB.toLowerCase().contains("hanako"));
			// playMoves puts move 1 at (1, 3) and move 2 at (2, 3), which in SGF letters are [ac]
			// and [bc].
			assertTrue(g._GIBO.startsWith(";B[ac];W[bc]"));

			// leaving turns the board chat off (told to hanako, in the lobby with hers on) and stops polling the room's users
			leaveRoom(b, slot);
			b.send(ChatTest.chatOn(b, true));
			sync(b);
			clickText(wb.findViewById(R.id.ctitlebar), s(R.string.BTN_VIEWEND));
			assertTrue(wb.isFinishing());
			assertEquals(GameServer.SYS_CHAT_OUT, ChatTest.systemLine(b).Code);
			Field f = CScheduler.class.getDeclaredField("_b_update_s");
			f.setAccessible(true);
			// _b_update_s, read by reflection, must be false once the watch has ended.
			assertFalse(f.getBoolean(CScheduler.getInstance()));
		}
	}

	@Test
	public void countingBackToPlayAndScoreEndTheWatchWithoutSavingForAFreeMember() throws Exception {
		signIn("taro", "taro123");
		try (TestClient b = new TestClient("hanako", "Hanako", 5); TestClient w = new TestClient("yuki", "Yuki", 33)) {
			int slot = startGame(b, w);
			CWatchBoard wb = watch(slot);
			CBoard board = wb.findViewById(R.id.board);
			int saved = gibos().size();
			playMoves(b, w, slot, 20);
			waitUntil("twenty moves", () -> board.getMaxSeqNo() == 20);

			w.send(gend(w, slot, 46025, 1));
			// _gmode 4 is counting, which also shows the MSG_GAEGA_DOING toast.
			waitUntil("counting", () -> CMyInfo._gmode == 4);
			assertTrue(ShadowToast.getTextOfLatestToast().contains(s(R.string.MSG_GAEGA_DOING)));
			THeadPacket hp = new THeadPacket();
			// Black sends an 8-byte head packet of kind 50060 for the game. The app is expected to
			// show MSG_TURNING_GAMEMODE, after which move 21 is played normally.
			hp.PktKind = 50060;
			hp.PktSize = 8;
			hp.IUID = slot;
			b.send(hp);
			waitUntil("back to play", () -> s(R.string.MSG_TURNING_GAMEMODE).equals(ShadowToast.getTextOfLatestToast()));
			play(b, slot, 21, 10, 10);
			waitUntil("the next move", () -> board.getMaxSeqNo() == 21);
			navi(wb, 2);
			assertEquals(20, board.getSeqNo());
			navi(wb, 5);

			w.send(gend(w, slot, 46025, 1));
			waitUntil("counting again", () -> CMyInfo._gmode == 4);
			// The same packet body is sent twice: as kind 46050 in 16 bytes, then as kind 46055 in
			// 12 bytes.
			TGameIPacket gi = new TGameIPacket();
			gi.PktKind = 46050;
			gi.PktSize = 16;
			gi.IUID = b.iuid;
			gi.Game = slot;
			gi.MoveP[0].x = 1;
			gi.MoveP[1].x = 2;
			gi.MoveP[1].y = 3;
			b.send(gi);
			gi.PktKind = 46055;
			gi.PktSize = 12;
			b.send(gi);
			// _gmode 5 is the end of the game. The score message starts with the black label and
			// "(", and the text after ">> " must also appear in the title.
			waitUntil("the score", () -> CMyInfo._gmode == 5);
			String msg = message();
			assertTrue(msg, msg.startsWith(s(R.string.MSG_BLACK) + "("));
			assertTrue(title(wb), title(wb).contains(msg.substring(msg.indexOf(">> ") + 3)));
			// A free member's watch saves no record.
			assertEquals(saved, gibos().size());
		}
	}

	@Test
	public void timeOutEndsTheWatch() throws Exception {
		signIn("taro", "taro123");
		try (TestClient b = new TestClient("hanako", "Hanako", 5); TestClient w = new TestClient("yuki", "Yuki", 33)) {
			int slot = startGame(b, w);
			CWatchBoard wb = watch(slot);
			play(b, slot, 1, 16, 4);
			// Ending with kind 46070 after one move is expected to give MSG_BLACK_TIMEWIN and
			// _gmode 5.
			w.send(gend(w, slot, 46070, 1));
			waitUntil("the result", () -> title(wb).contains(s(R.string.MSG_BLACK_TIMEWIN)));
			assertEquals(5, CMyInfo._gmode);
		}
	}

	@Test
	public void aGameOverBeforeTheViewerEntersIsReportedAndLeft() throws Exception {
		signIn("taro", "taro123");
		try (TestClient b = new TestClient("hanako", "Hanako", 5); TestClient w = new TestClient("yuki", "Yuki", 33)) {
			int slot = startGame(b, w);
			pickMenu(root, 2);
			waitUntil("the game in the list", () -> row(root.findViewById(R.id.cgameslist), "hanako") != null);
			w.send(gend(w, slot, 46000, 1));
			// Both players leave before the viewer taps, so the game is over and empty when the
			// watch board opens.
			leaveRoom(b, slot);
			leaveRoom(w, slot);
			tapRow(root.findViewById(R.id.cgameslist), "hanako");
			CWatchBoard wb = follow();
			waitUntil("the message", () -> "この対局は終了しています。".equals(message()));
			dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			// After the box is closed the watch board finishes, and the game drops out of the
			// list.
			assertTrue(wb.isFinishing());
			settle();
			waitUntil("the list without the game", () -> row(root.findViewById(R.id.cgameslist), "hanako") == null);
		}
	}

	// ---- the app

	/** Runs the lobby scheduler's task n times, as n of its 3-second ticks would. */
	static void ticks(int n) throws Exception {
		// TTask is an inner class, so its constructor takes the CScheduler instance. Each run is
		// one tick on the test thread, with no Timer involved.
		Constructor<?> k = Class.forName(CScheduler.class.getName() + "$TTask").getDeclaredConstructor(CScheduler.class);
		k.setAccessible(true);
		TimerTask t = (TimerTask) k.newInstance(CScheduler.getInstance());
		for (int i = 0; i < n; i++)
			t.run();
	}

	static String rowText(CGroupList list, int g, int c) {
		ExpandableListView lv = (ExpandableListView) list.getListView();
		// The child view is built fresh from the adapter, with no view to reuse.
		return text(lv.getExpandableListAdapter().getChildView(g, c, false, null, lv));
	}

	/** Group and child of the row that shows this text (in lower case), or null. */
	static int[] row(CGroupList list, String has) {
		// The scan is linear over every group and child, and compares lower-cased row text, so has
		// must be given in lower case.
		ExpandableListAdapter ad = ((ExpandableListView) list.getListView()).getExpandableListAdapter();
		for (int g = 0; g < ad.getGroupCount(); g++)
			for (int c = 0; c < ad.getChildrenCount(g); c++)
				if (rowText(list, g, c).toLowerCase().contains(has))
					return new int[] { g, c };
		return null;
	}

	/** Taps the row that shows this text, which selects it, then the row's button. */
	static void tapRow(CGroupList list, String has) {
		ExpandableListView lv = (ExpandableListView) list.getListView();
		ExpandableListAdapter ad = lv.getExpandableListAdapter();
		int[] r = row(list, has);
		// The click uses the child's flat position, which the view computes from the packed group
		// and child. The row's rbtn is then clicked on another freshly built child view.
		lv.performItemClick(ad.getChildView(r[0], r[1], false, null, lv), lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(r[0], r[1])), r[1]);
		ad.getChildView(r[0], r[1], false, null, lv).findViewById(R.id.rbtn).performClick();
	}

	/** From the games list, the watch board of the game in this slot. */
	CWatchBoard watch(int slot) {
		// The games list is opened first, and the row must be waited for because the list comes
		// from the server.
		pickMenu(root, 2);
		waitUntil("the game in the list", () -> row(root.findViewById(R.id.cgameslist), "hanako") != null);
		tapRow(root.findViewById(R.id.cgameslist), "hanako");
		CWatchBoard wb = follow();
		// The watch board counts as open only once CMyInfo._groom holds this slot.
		waitUntil("the game", () -> CMyInfo._groom == slot);
		return wb;
	}

	/** A navigation bar button: 2 back, 3 auto, 4 stop, 5 forward. */
	static void navi(android.app.Activity a, int id) {
		// The button is looked up inside the navigation bar, so these small ids do not clash with
		// other views.
		a.findViewById(R.id.cnavibar).findViewById(id).performClick();
		idle();
	}

	static void cmd(android.app.Activity a, int key) {
		((CCmdBar) a.findViewById(R.id.ccmdbar)).GetButton(key).performClick();
		idle();
	}

	/** A tap on point (x, y) of the board, delivered to the scroll view around it as the device does. */
	static void tap(android.app.Activity a, CBoard board, int x, int y) {
		// Both axes use the offset from _screen_w. Example: screen 720, board 684 and cell 36 give
		// left = 18 + 18 = 36, so point 3 lies at 36 + 72 = 108.
		int cell = board.getCurrentCell();
		int left = (board._screen_w - board.getBoardWidth()) / 2 + cell / 2;
		float px = left + cell * (x - 1), py = left + cell * (y - 1);
		View sv = a.findViewById(R.id.verticalScroll);
		sv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, px, py, 0));
		sv.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, px, py, 0));
		idle();
	}

	/** Two fingers on the board and off again: the first down, the second down, both held (two moves), the second up, the first up. */
	static void twoFingers(android.app.Activity a) {
		// The second pointer's index 1 is packed into the action bits, as POINTER_DOWN and
		// POINTER_UP require.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		int[] acts = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | second, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_POINTER_UP | second, MotionEvent.ACTION_UP };
		View sv = a.findViewById(R.id.verticalScroll);
		for (int i = 0; i < acts.length; i++) {
			// The first and last events carry one pointer, the four between carry two: id 0 at
			// (100, 100) and id 1 at (200, 100).
			int n = i == 0 || i == acts.length - 1 ? 1 : 2;
			MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
			MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
			for (int j = 0; j < n; j++) {
				pp[j] = new MotionEvent.PointerProperties();
				pp[j].id = j;
				pc[j] = new MotionEvent.PointerCoords();
				pc[j].x = 100 + 100 * j;
				pc[j].y = 100;
			}
			sv.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, acts[i], n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		idle();
	}

	// ---- the players

	/** Two auto-match requests make a game, black being the first; returns its slot. */
	static int startGame(TestClient b, TestClient w) throws IOException {
		// Black's request is synced before white sends, so the server handles black's first and
		// black takes the black side.
		for (TestClient c : new TestClient[] { b, w }) {
			c.send(auto(c));
			if (c == b)
				sync(b);
		}
		TGameHPacket gh = new TGameHPacket();
		// Both players must get kind 45010. The slot is read from black's copy.
		gh.unpack(b.expect(45010));
		w.expect(45010);
		return gh.Game;
	}

	/** Returns once the server has handled what this user sent before (a question it answers). */
	static void sync(TestClient c) throws IOException {
		// Kind 36075 is answered with the same kind, after everything this user sent earlier.
		TParaPacket pp = new TParaPacket();
		pp.PktKind = 36075;
		pp.PktSize = 12;
		c.send(pp);
		c.expect(36075);
	}

	static void leaveRoom(TestClient c, int slot) throws IOException {
		TStopPacket sp = new TStopPacket();
		sp.PktKind = 40005;
		sp.PktSize = 14;
		// Game and Para are char fields, so the slot and the IUID are cast. Code is 1.
		sp.Game = (char) slot;
		sp.Para = (char) c.iuid;
		sp.Code = 1;
		c.send(sp);
		sync(c);
	}

	static void enter(TestClient c, int slot) throws IOException {
		TMovePacket mp = new TMovePacket();
		mp.PktKind = 24030;
		mp.PktSize = 18;
		// The call returns once kind 45015 arrives for this client.
		mp.IUID = (short) c.iuid;
		mp.Slot = (char) slot;
		c.send(mp);
		c.expect(45015);
	}

	/** Move n at (x, y); returns once the server has passed it on (its echo to the mover). */
	static void play(TestClient c, int slot, int n, int x, int y) throws IOException {
		TGameMPacket gm = new TGameMPacket();
		gm.PktKind = 45020;
		gm.PktSize = 20;
		gm.Game = slot;
		gm.IUID = c.iuid;
		// NTurn and Stone are 0 for odd n (black) and 1 for even n (white). The time sent is 600 -
		// n with TickC 3.
		gm.NTurn = gm.Stone = (byte) ((n - 1) % 2);
		gm.MoveS = (char) n;
		gm.MoveP.x = (byte) x;
		gm.MoveP.y = (byte) y;
		gm.NTime.RTime = (char) (600 - n);
		gm.NTime.TickC = 3;
		c.send(gm);
		TGameMPacket echo = new TGameMPacket();
		// Echoes of other moves are skipped until the echo with MoveS n arrives.
		do
			echo.unpack(c.expect(45020));
		while (echo.MoveS != n);
	}

	/** n moves along the top rows: (1,3), (2,3), (3,3), ... black and white in turn. */
	static void playMoves(TestClient b, TestClient w, int slot, int n) throws IOException {
		// Moves fill row 3 from x 1 to 19, then row 5. For example move 20 gives x = 1 + 19 % 19 =
		// 1 and y = 3 + 19 / 19 * 2 = 5.
		for (int i = 1; i <= n; i++)
			play(i % 2 == 1 ? b : w, slot, i, 1 + (i - 1) % 19, 3 + (i - 1) / 19 * 2);
	}

	/** A line of room chat, once the app shows it (what the server passed on before has arrived too). */
	static void said(TestClient c, CChat chat, String text) throws IOException {
		TMOWCPacket cp = new TMOWCPacket();
		cp.PktKind = 36095;
		cp.IUID = (char) c.iuid;
		cp.Name = cp.Nick = "yuki";
		cp.Glvl = 33;
		cp.Lang = 3;
		// Size is the text length, and PktSize is a 30-byte header plus the text.
		cp.Size = (char) text.length();
		cp.PktSize = (char) (30 + text.length());
		cp.Text = text;
		c.send(cp);
		// Because the server passes chat and moves on in order, seeing this line means everything
		// sent before it has arrived.
		waitUntil("the room chat", () -> chat._webdata.contains(text));
	}
}
