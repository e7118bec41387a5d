/*
 * Drives the record screens through Robolectric: saved records (menu 6) are listed, opened in the
 * viewer and deleted; the pro-record category (menu 7) loads its web page and opens an SGF link;
 * the viewer steps, slides, auto-plays, tries moves and estimates; and the SGF readers in CUtils
 * are checked on their own. Records reach the database through save, which fills a CGibo the way a
 * finished game does and hands it to CDBHandler.saveGibo. The screen tests sign in, open a menu
 * with menu, build list rows from the adapter with row, and take each started activity with
 * follow. root, signIn, follow, idle, settle, waitUntil and message come from AppTestBase.
 */
package jp.or.torviren.ugen_tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.or.torviren.ugen_tab.base.CBoard;
import jp.or.torviren.ugen_tab.base.CDBHandler;
import jp.or.torviren.ugen_tab.base.CGibo;
import jp.or.torviren.ugen_tab.base.CUtils;
import jp.or.torviren.ugen_tab.common.CCmdBar;
import jp.or.torviren.ugen_tab.common.CCommentTitle;
import jp.or.torviren.ugen_tab.common.CCommentView;
import jp.or.torviren.ugen_tab.common.CList;
import jp.or.torviren.ugen_tab.common.CNaviBar;
import jp.or.torviren.ugen_tab.common.CUserBar;
import jp.or.torviren.ugen_tab.games.CGiboBoard;
import jp.or.torviren.ugen_tab.lobby.CGiboCategory;
import jp.or.torviren.ugen_tab.lobby.CGiboStorage;
import jp.or.torviren.ugen_tab.lobby.CGiboView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

public class RecordsTest extends AppTestBase {
	// a finished game's move list as CBoardProc.SGFStr writes it; black passes at move 5
	static final String MOVES = ";B[pd];W[dp];B[pq];W[dd];B[``];W[qk];B[fc];W[cf];B[nq];W[jj]";

	@Test
	public void savedRecordsListNewestFirstOpenAndDeleteInEditMode() {
		signIn("taro", "taro123");
		// The two records are saved oldest first, so finding 2012-03-05 in row 0 shows that the
		// list sorts newest first rather than by insertion.
		save("2012-03-04  10:20", "Taro", "Hanako", "B+R");
		// The second record has handicap 3 and a two-move list that begins with white.
		save("2012-03-05  21:00", "Yuki", "Taro", "W+3.5", 3, ";W[qq];B[cc]");
		CGiboStorage gs = menu(6);
		ListView lv = list(gs.getView(), R.id.clist);
		assertEquals(2, lv.getCount());
		// The title bar shows the count as "[ <total label> : N ]". This prefix is built once and
		// reused before and after the delete.
		String total = "[ " + gs.getString(R.string.L_TOTAL) + " : ";
		assertTrue(gs._titleBar.GetTitle().contains(total + "2 ]"));
		// row builds a new view from the adapter each time, so it reflects the adapter's data at
		// the moment of the call, not what is laid out on screen.
		View row = row(lv, 0);
		assertTrue(text(row, R.id.gibostorage_ymd).startsWith("2012-03-05"));
		assertEquals("Yuki", text(row, R.id.gibostorage_buser));
		assertEquals("Taro", text(row, R.id.gibostorage_wuser));
		assertEquals("W+3.5", text(row, R.id.gibostorage_result));
		assertEquals("B+R", text(row(lv, 1), R.id.gibostorage_result));

		// Row 1 is the older record, with the ten-move MOVES. Its black player Taro was saved with
		// rank glvl2str(5), which the user bar shows in parentheses.
		lv.performItemClick(row(lv, 1), 1, 1);
		CGiboBoard gb = follow();
		assertEquals("Taro(" + CUtils.glvl2str(5) + ")", ((CUserBar) gb.findViewById(R.id.cuserbar)).GetBUserInfo());
		// All ten entries of MOVES count, the pass at move 5 included.
		assertEquals(10, board(gb).getMaxSeqNo());
		// The viewer is closed and the lobby settled before the second row is tapped, so the next
		// follow returns the viewer that the second tap opens.
		gb.finish();
		settle();
		// a 3-stone game names its handicap
		lv.performItemClick(row(lv, 0), 0, 0);
		gb = follow();
		assertEquals(gb.getString(R.string.RUL_HANDI_3), ((CCommentTitle) gb.findViewById(R.id.ccommenttitle)).GetTitle());
		gb.finish();
		settle();

		// Outside edit mode the delete button is laid out but INVISIBLE. The Edit title button
		// makes it VISIBLE on the rows and labels it MSG_DELETE.
		assertEquals(View.INVISIBLE, row(lv, 0).findViewById(R.id.gibostorage_del).getVisibility());
		titleButton(gs._titleBar, R.string.BTN_EDIT).performClick();
		Button del = row(lv, 0).findViewById(R.id.gibostorage_del);
		assertEquals(View.VISIBLE, del.getVisibility());
		assertEquals(gs.getString(R.string.MSG_DELETE), del.getText().toString());
		// This deletes row 0, the newer W+3.5 record.
		del.performClick();
		// a drag on the list at once, before its next layout
		long t = SystemClock.uptimeMillis();
		// All three events share the down time t. The 90-pixel vertical move makes a drag, sent
		// before idle() lets the list lay out its shorter data.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 100, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 100, 0));
		idle();
		// Only the B+R record remains, both in the list and in the database that gibos() reads.
		assertEquals(1, lv.getCount());
		assertEquals("B+R", text(row(lv, 0), R.id.gibostorage_result));
		assertEquals(1, gibos().size());
		assertTrue(gs._titleBar.GetTitle().contains(total + "1 ]"));
		// Done hides the delete buttons again.
		titleButton(gs._titleBar, R.string.BTN_DONE).performClick();
		assertEquals(View.INVISIBLE, row(lv, 0).findViewById(R.id.gibostorage_del).getVisibility());
	}

	@Test
	public void emptyStorageShowsItsMessage() {
		signIn("taro", "taro123");
		CGiboStorage gs = menu(6);
		// No record has been saved, so the list is empty.
		assertEquals(0, list(gs.getView(), R.id.clist).getCount());
		String msg = gs.getString(R.string.MSG_NOT_FOUND_GIBO);
		// waitUntil polls for the box instead of checking for it once, straight after the menu
		// opens.
		waitUntil("the message", () -> msg.equals(message()));
	}

	@Test
	public void proRecordsCategoryLoadsItsListAndSgfLinkOpensViewerForPayingMemberOnly() throws Exception {
		signIn("taro", "taro123");
		CGiboCategory cat = menu(7);
		ListView lv = list(cat.getView(), R.id.cgibocategorylist);
		// The category list has three rows. Row 1 is expected to load URL_GIBOVIEW with "2"
		// appended, and its centre title becomes the viewer's title.
		assertEquals(3, lv.getCount());
		lv.performItemClick(row(lv, 1), 1, 1);
		idle();
		CGiboView gv = (CGiboView) root.getSupportFragmentManager().findFragmentById(R.id.details);
		String url = shadowOf(gv._web).getLastLoadedUrl();
		assertEquals(gv.getString(R.string.URL_GIBOVIEW) + "2", url);
		assertEquals(text(row(lv, 1), R.id.gibocategory_centertitle), gv._titleBar.GetTitle());

		// the page the WebView shows: its first link, as a tap would give it
		String page;
		// The test fetches the page itself: the shadow WebView supplies only the URL it was asked
		// to load, and the link has to come from the HTML.
		try (InputStream in = new URL(url).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// The pattern takes the first double-quoted href that ends in .sgf. The link may be
		// relative, so the two-argument URL constructor resolves it against the page's URL.
		Matcher m = Pattern.compile("href=\"([^\"]+\\.sgf)\"").matcher(page);
		assertTrue(m.find());
		String link = new URL(new URL(url), m.group(1)).toString();

		// a free member is refused and the WebView is left to load the link itself
		assertFalse(shadowOf(gv._web).getWebViewClient().shouldOverrideUrlLoading(gv._web, link));
		// For a free member, shouldOverrideUrlLoading returns false and the app shows
		// MSG_NO_ACCESS. No activity starts.
		String no = gv.getString(R.string.MSG_NO_ACCESS);
		waitUntil("the refusal", () -> no.equals(message()));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null);

		// a paying member (test code only): the record is downloaded and opens in the viewer
		payingMember();
		// a record that is not there: nothing opens, and the busy indicator is let go for the next tap
		assertTrue(shadowOf(gv._web).getWebViewClient().shouldOverrideUrlLoading(gv._web, link.replace(".sgf", "x.sgf")));
		// The "x.sgf" link names a file that does not exist. Once __isnipp turns false the failed
		// download has finished, and only then does the absence of a started activity prove
		// anything.
		waitUntil("the failed download", () -> !OroBaduk.__isnipp());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null);
		// The real link is taken over by the app (true), and the viewer starts when the download
		// completes.
		assertTrue(shadowOf(gv._web).getWebViewClient().shouldOverrideUrlLoading(gv._web, link));
		waitUntil("the download", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		CGiboBoard gb = follow();
		// The title, the black player "Suzuki(8p)" and the 36 moves come from the downloaded file,
		// so they depend on what the server holds.
		assertTrue(title(gb).startsWith("Meijin League"));
		assertEquals("Suzuki(8p)", ((CUserBar) gb.findViewById(R.id.cuserbar)).GetBUserInfo());
		assertEquals(36, board(gb).getMaxSeqNo());
	}

	/**
	 * Runs under the UPRIGHT qualifiers, in which the navigation bar and the comment view are
	 * expected to be shown.
	 */
	@Test
	@Config(qualifiers = UPRIGHT)
	public void viewerShowsInfoStepsSlidesAutoPlaysTriesMovesAndEstimates() {
		signIn("taro", "taro123");
		save("2012-03-04  10:20", "Taro", "Hanako", "B+R");
		CGiboStorage gs = menu(6);
		ListView lv = list(gs.getView(), R.id.clist);
		lv.performItemClick(row(lv, 0), 0, 0);
		CGiboBoard gb = follow();
		CBoard b = board(gb);
		assertTrue(shows(gb.findViewById(R.id.cnavibar)) && shows(gb.findViewById(R.id.ccommentview)));

		// information: date, players, conditions and "N moves result"; the komi in the comment title
		String info = ((CCommentView) gb.findViewById(R.id.ccommentview))._comment;
		// The information text comes from the fields set in save: _RD, the players with their
		// glvl2str ranks, _TM "30" followed by RUL_BASET_0, and the move count 10 with MSG_SU and
		// the result.
		assertTrue(info.contains("2012-03-04  10:20"));
		assertTrue(info.contains("Taro [" + CUtils.glvl2str(5) + "]") && info.contains("Hanako [" + CUtils.glvl2str(35) + "]"));
		assertTrue(info.contains("30" + gb.getString(R.string.RUL_BASET_0)));
		assertTrue(info.contains("10" + gb.getString(R.string.MSG_SU) + " B+R"));
		// The comment title shows the komi from _KO "6" through getKomivString(0, ...).
		assertEquals(CUtils.getKomivString(0, "6"), ((CCommentTitle) gb.findViewById(R.id.ccommenttitle)).GetTitle());

		// opens at move 1; forward over the pass, then back
		assertEquals(1, b.getSeqNo());
		// Five forward steps from move 1 reach move 6, W[qk]. In SGF 'q' is column 17 and 'k' row
		// 11, so white (2) stands at (17, 11).
		for (int i = 0; i < 5; i++)
			gb.findViewById(CNaviBar.CID_ONFORE).performClick();
		assertEquals(6, b.getSeqNo());
		assertEquals(2, b.getStoneXY(new Point(17, 11)));
		// One step back lands on move 5, black's pass. The white stone is gone, and the title
		// counts 5 moves.
		gb.findViewById(CNaviBar.CID_ONBACK).performClick();
		assertEquals(5, b.getSeqNo());
		assertEquals(0, b.getStoneXY(new Point(17, 11)));
		assertTrue(title(gb).contains(" 5" + gb.getString(R.string.MSG_SU)));
		// two fingers on the board step one move back
		WatchTest.twoFingers(gb);
		assertEquals(4, b.getSeqNo());

		// the slider, moved by the user (arrow keys on the seek bar)
		SeekBar seek = (SeekBar) gb.findViewById(CNaviBar.CID_ONSEEK);
		// Each DPAD_RIGHT press moves the bar one step. At its maximum the board shows move 10,
		// the last one, and at 0 it shows seq 0, the empty board, below the move 1 the viewer
		// opened on.
		while (seek.getProgress() < seek.getMax())
			key(seek, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(10, b.getSeqNo());
		while (seek.getProgress() > 0)
			key(seek, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(0, b.getSeqNo());

		// auto replay steps every 2 s until stopped
		gb.findViewById(CNaviBar.CID_ONAUTO).performClick();
		// Auto replay starts from seq 0, so its first step gives seq 1.
		waitUntil("an automatic step", () -> b.getSeqNo() == 1);
		gb.findViewById(CNaviBar.CID_ONSTOP).performClick();
		// The sleep of 2.5 s is longer than the 2 s interval. Running the looper afterwards and
		// still finding seq 1 shows that no step came after stop. The auto button is expected back
		// in the bar.
		SystemClock.sleep(2500);
		idle();
		assertEquals(1, b.getSeqNo());
		assertTrue(gb.findViewById(CNaviBar.CID_ONAUTO) != null);

		// trial moves: a tap puts a stone; quitting returns to the record
		CCmdBar cmd = (CCmdBar) gb.findViewById(R.id.ccmdbar);
		// Command 0 switches to trial mode. The tap puts the move after black's move 1, so white
		// (2), at seq 2. The same button, now labelled BTN_PRE_PLAY_QUIT, leaves trial mode, back
		// at seq 1 with the trial stone removed.
		cmd.GetButton(0).performClick();
		assertTrue(b.isAnalysisMode());
		assertTrue(title(gb).startsWith(gb.getString(R.string.MSG_ANALYZE)));
		tap(gb, b, 10, 10);
		assertEquals(2, b.getStoneXY(new Point(10, 10)));
		assertEquals(2, b.getSeqNo());
		assertEquals(gb.getString(R.string.BTN_PRE_PLAY_QUIT), cmd.GetButton(0).getText().toString());
		cmd.GetButton(0).performClick();
		assertFalse(b.isAnalysisMode());
		assertEquals(0, b.getStoneXY(new Point(10, 10)));
		assertEquals(1, b.getSeqNo());

		// the estimate
		cmd.GetButton(1).performClick();
		// The estimate box is expected to carry MSG_TERRITORIES, and answer closes it with its
		// positive button.
		answer(gb.getString(R.string.MSG_TERRITORIES), AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void recordReadingTakesHeaderFieldsMovesAndPasses() {
		CUtils.TGibo g = new CUtils.TGibo();
		// decordSGF reads a whole file with header properties, and moves spread over two lines.
		CUtils.decordSGF("(;GM[1]FF[4]\r\nTE[Sample game]\r\nRD[2012-01-01]\r\nKO[6.5]\r\nRE[B+R]\r\nPB[Kim]\r\nBR[5d]\r\nPW[Lee]\r\nWR[4d]\r\n"
				+ ";B[pd];W[dp];B[pq]\r\n;W[``];B[dd]\r\n)\r\n", g);
		// The header fields are char arrays, so they are turned into Strings and trimmed before
		// they are compared.
		assertEquals("Sample game", String.valueOf(g.TE).trim());
		assertEquals("2012-01-01", String.valueOf(g.RD).trim());
		assertEquals("6.5", String.valueOf(g.KO).trim());
		assertEquals("B+R", String.valueOf(g.RE).trim());
		assertEquals("Kim", String.valueOf(g.PB).trim());
		assertEquals("4d", String.valueOf(g.WR).trim());
		// W[``] is a pass and reads as x 0. Board coordinates start at 1: 'p' gives 16, 'd' gives
		// 4 and 'q' gives 17.
		assertEquals(5, g.moves);
		assertEquals(16, g.stones[0].x);
		assertEquals(4, g.stones[0].y);
		assertEquals(17, g.stones[2].y);
		assertEquals(0, g.stones[3].x);
		assertEquals(4, g.stones[4].x);

		CUtils.TGibo s = new CUtils.TGibo();
		// decordSGF2 takes only a move list, in the form save stores. Its pass, at index 4, is x
		// 0, and W[qk] at index 5 is (17, 11).
		CUtils.decordSGF2(MOVES, s);
		assertEquals(10, s.moves);
		assertEquals(0, s.stones[4].x);
		assertEquals(17, s.stones[5].x);
		assertEquals(11, s.stones[5].y);
	}

	/** Saves a record the way a finished game does. */
	static void save(String rd, String b, String w, String re) {
		// The default record has no handicap and the ten moves of MOVES.
		save(rd, b, w, re, 0, MOVES);
	}

	/** The same for a game of this handicap and these moves. */
	static void save(String rd, String b, String w, String re, int handi, String moves) {
		// _TM, _LT and _LC give the conditions the viewer lists, _KO gives the komi in the comment
		// title, and the ranks are glvl2str(5) for black and glvl2str(35) for white.
		CGibo g = new CGibo();
		g._handi = handi;
		g._TM = "30";
		g._LT = "30";
		g._LC = "3";
		g._KO = "6";
		g._RD = rd;
		g._PB = b;
		g._BR = CUtils.glvl2str(5);
		g._PW = w;
		g._WR = CUtils.glvl2str(35);
		g._GIBO = moves;
		g._RE = re;
		CDBHandler.getInstance().saveGibo(g);
	}

	@SuppressWarnings("unchecked")
	<T> T menu(int n) {
		pickMenu(root, n);
		return (T) root.getSupportFragmentManager().findFragmentById(R.id.details);
	}

	static ListView list(View v, int id) {
		return ((CList) v.findViewById(id)).getListView();
	}

	static View row(ListView lv, int pos) {
		return lv.getAdapter().getView(pos, null, lv);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * onKeyDown is called directly, not dispatched. The looper then runs so that whatever the seek
	 * change posted is done before the board is read.
	 */
	static void key(SeekBar s, int code) {
		s.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		idle();
	}

	/** A finger down and up on point (x, y) of the board, which the scroll view around it receives. */
	static void tap(CGiboBoard gb, CBoard b, int x, int y) {
		// o is the pixel of point 1: the board is centred in the shorter screen side, plus half a
		// cell to reach the intersection. Example: screen 720 by 1280, board 684 and cell 36 give
		// o = (720 - 684) / 2 + 18 = 36, so point 10 lies at 36 + 36 * 9 = 360.
		int c = b.getCurrentCell();
		int o = (Math.min(b._screen_w, b._screen_h) - b.getBoardWidth()) / 2 + c / 2;
		float px = o + c * (x - 1), py = o + c * (y - 1);
		// The events go to horizontalScroll in its own coordinates, as a finger on the board would
		// reach it first.
		View h = gb.findViewById(R.id.horizontalScroll);
		long t = SystemClock.uptimeMillis();
		h.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px, py, 0));
		h.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, px, py, 0));
		idle();
	}
}
