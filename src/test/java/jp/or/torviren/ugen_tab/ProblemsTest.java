package jp.or.torviren.ugen_tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.or.torviren.ugen_tab.base.CBoard;
import jp.or.torviren.ugen_tab.base.CDBHandler;
import jp.or.torviren.ugen_tab.base.CProblem;
import jp.or.torviren.ugen_tab.base.CUtils;
import jp.or.torviren.ugen_tab.common.CCmdBar;
import jp.or.torviren.ugen_tab.common.CList;
import jp.or.torviren.ugen_tab.games.CSahwalBoard;
import jp.or.torviren.ugen_tab.lobby.CProbCategory;
import jp.or.torviren.ugen_tab.lobby.CProblemPack1;
import jp.or.torviren.ugen_tab.lobby.CProblemsView;
import jp.or.torviren.ugen_tab.lobby.CSetting;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Menu 8: the problem lists, and solving on CSahwalBoard (problems 1 and 2 of the shipped database, level 0). */
public class ProblemsTest extends AppTestBase {
	/** The host plays the stone sound (a device has the media; Robolectric is told of it). */
	@Test
	public void problemListsShowCategoryLevelsCountsAndEachProblemsState() {
		signIn("taro", "taro123");
		CDBHandler.getInstance().updateProblemState(1, 1);
		CDBHandler.getInstance().updateProblemState(2, 2);
		tapRow(fragment(R.id.cmenu), R.id.cmenulist, 8);
		Fragment cat = fragment(R.id.details);
		assertTrue(cat instanceof CProbCategory);
		assertEquals(1, list(cat, R.id.cprobcategorylist).GetCount());
		assertTrue(shows(row(cat, R.id.cprobcategorylist, 0), "死活問題"));

		tapRow(cat, R.id.cprobcategorylist, 0);
		Fragment pack = fragment(R.id.details);
		assertTrue(pack instanceof CProblemPack1);
		assertEquals(7, list(pack, R.id.cproblempack1list).GetCount());
		View lv1 = row(pack, R.id.cproblempack1list, 1);
		assertTrue(shows(lv1, root.getString(R.string.PRO_LEVEL1)));
		assertTrue(shows(lv1, "20 " + root.getString(R.string.LAB_PROBLEM)));

		// row 1 is the database's level 0: problems 1 (tried) and 2 (solved)
		tapRow(pack, R.id.cproblempack1list, 1);
		CProblemsView pv = (CProblemsView) fragment(R.id.details);
		assertEquals(2, list(pv, R.id.cproblemsviewlist).GetCount());
		assertTrue(shows(row(pv, R.id.cproblemsviewlist, 0), "BP10001"));
		assertTrue(shows(row(pv, R.id.cproblemsviewlist, 1), "BP10002"));
		assertEquals(R.drawable.i_solving, icon(pv, 0));
		assertEquals(R.drawable.i_solved, icon(pv, 1));

		// back to the levels; row 0 is level 6: problems 13 and 14, unsolved
		back(pv.getView(), "死活問題");
		assertTrue(fragment(R.id.details) instanceof CProblemPack1);
		tapRow(pack, R.id.cproblempack1list, 0);
		CProblemsView pv0 = (CProblemsView) fragment(R.id.details);
		assertTrue(shows(row(pv0, R.id.cproblemsviewlist, 0), "BP00001"));
		assertEquals(R.drawable.i_unsolved, icon(pv0, 0));
		assertEquals(R.drawable.i_unsolved, icon(pv0, 1));
	}

	@Test
	public void payingMemberSolvesAProblemAndItsStateIsSaved() {
		CProblemsView pv = openLevel0();
		tapRow(pv, R.id.cproblemsviewlist, 0);
		assertEquals(root.getString(R.string.MSG_NO_ACCESS), said());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		CSahwalBoard b = openProblem(pv, 0);
		assertEquals("BP10001", title(b));
		assertTrue(shows(b.findViewById(R.id.ccomment), "黒番。AとBのどちらで白石を取れますか。"));
		CBoard board = (CBoard) b.findViewById(R.id.board);
		assertEquals(2, stone(board, 13, 13));
		assertEquals(1, stone(board, 12, 13));
		assertEquals(1, stone(board, 11, 12));
		assertEquals(0, stone(board, 13, 12)); // the letters A and B mark empty points
		assertEquals(0, stone(board, 12, 12));
		assertEquals(1, state(0, 0));
		assertEquals(R.drawable.i_solving, icon(pv, 0));

		tap(b, 13, 12);
		reply();
		assertEquals(root.getString(R.string.PRO_MSG1), said());
		assertEquals(1, stone(board, 13, 12));
		assertEquals(0, stone(board, 13, 13));
		assertEquals(2, state(0, 0));
		assertEquals(R.drawable.i_solved, icon(pv, 0));

		// back to the list: its icon says solved
		back(b.getWindow().getDecorView(), root.getString(R.string.PRO_LEVEL1));
		settle();
		assertTrue(top() instanceof OroBaduk);
		assertEquals(R.drawable.i_solved, icon(pv, 0));
		// opened again from the same list, it stays solved
		openProblem(pv, 0);
		assertEquals(2, state(0, 0));
		assertEquals(R.drawable.i_solved, icon(pv, 0));
	}

	@Test
	@Config(qualifiers = UPRIGHT)
	public void hintRetryStepsAndPreviousNextProblem() {
		CProblemsView pv = openLevel0();
		CSahwalBoard b = openProblem(pv, 0);
		assertTrue(shows(b.findViewById(R.id.ccomment)));
		CBoard board = (CBoard) b.findViewById(R.id.board);
		CCmdBar bar = (CCmdBar) b.findViewById(R.id.ccmdbar);

		// hint: a cross on the first move of each line, A and B
		assertEquals(0, crosses(b, board).size());
		bar.GetButton(3).performClick();
		assertEquals(List.of(new Point(13, 12), new Point(12, 12)), crosses(b, board));

		tap(b, 13, 12);
		reply();
		said();
		bar.GetButton(0).performClick(); // step back: the white stone is back
		assertEquals(0, board.getSeqNo());
		assertEquals(2, stone(board, 13, 13));
		bar.GetButton(1).performClick(); // step forward
		assertEquals(1, board.getSeqNo());
		assertEquals(0, stone(board, 13, 13));
		bar.GetButton(2).performClick(); // retry
		assertEquals(0, board.getSeqNo());
		assertEquals(2, stone(board, 13, 13));

		bar.GetButton(5).performClick(); // next: problem 2
		assertEquals("BP10002", title(b));
		assertTrue(shows(b.findViewById(R.id.ccomment), "黒番。白二子を取ってください。"));
		assertEquals(2, stone(board, 12, 12));
		assertEquals(0, stone(board, 13, 13));
		assertEquals(1, state(0, 1));
		assertEquals(R.drawable.i_solving, icon(pv, 1));
		bar.GetButton(5).performClick();
		assertEquals(root.getString(R.string.MSG_LAST_PROBLEM), said());
		bar.GetButton(4).performClick(); // previous: problem 1
		assertEquals("BP10001", title(b));
		assertEquals(2, stone(board, 13, 13));
		bar.GetButton(4).performClick();
		assertEquals(root.getString(R.string.MSG_FIRST_PROBLEM), said());
	}

	@Test
	public void boardRepliesOnTheLinesRefusesOtherMovesAndJudgesTheEnd() {
		CProblemsView pv = openLevel0();
		CSahwalBoard b = openProblem(pv, 1);
		CBoard board = (CBoard) b.findViewById(R.id.board);
		String wrong = root.getString(R.string.PRO_MSG0);

		// the wrong line: white escapes, and its end says wrong
		tap(b, 13, 12);
		reply();
		assertEquals(2, stone(board, 12, 11));
		assertEquals(wrong, said());
		assertEquals(1, state(0, 1));
		((CCmdBar) b.findViewById(R.id.ccmdbar)).GetButton(2).performClick();

		// the right line: the board answers the first move
		tap(b, 12, 11);
		reply();
		assertEquals(2, stone(board, 13, 12));
		assertNull(said());
		// a tap on a stone places nothing and gets no reply
		tap(b, 12, 12);
		reply();
		assertEquals(2, board.getSeqNo());
		assertEquals(0, stone(board, 13, 13));
		assertNull(said());
		// a move on no line is refused and taken back
		tap(b, 10, 10);
		reply();
		assertEquals(wrong, said());
		assertEquals(0, stone(board, 10, 10));
		assertEquals(2, board.getSeqNo());
		// the line's last move captures two stones and says right
		tap(b, 13, 13);
		reply();
		assertEquals(root.getString(R.string.PRO_MSG1), said());
		assertEquals(0, stone(board, 12, 12));
		assertEquals(0, stone(board, 13, 12));
		assertEquals(2, state(0, 1));
	}

	@Test
	public void withZoomOnTheFirstTapZoomsInAndTheNextPlaysThePointTapped() {
		CSahwalBoard b = openProblem(openLevel0(), 1);
		CBoard board = (CBoard) b.findViewById(R.id.board);
		ReflectionHelpers.setStaticField(CSetting.class, "_st_zoomin", true);
		try {
			tap(b, 12, 11);
			idle();
			assertEquals(0, board.getSeqNo());
			assertEquals(59 * 13, board.getWidth());
			// the zoomed board fills its view, scrolled to the point
			tap(b, 12, 11);
			assertEquals(1, stone(board, 12, 11));
			reply();
			assertEquals(2, stone(board, 13, 12));
		} finally {
			ReflectionHelpers.setStaticField(CSetting.class, "_st_zoomin", false);
		}
	}

	@Test
	public void problemsDecodeOntoThirteenLinesAndTheLeftSideIsMirroredToTheEdge() {
		CProblem.TProblem p = new CProblem.TProblem();
		p.base_n = 3;
		CUtils.decordC2F_base("2[ss]1[rs]65[gg]", p);
		assertStone(p.base[0], 2, 13, 13);
		assertStone(p.base[1], 1, 12, 13);
		assertStone(p.base[2], 65, 1, 1);
		p.diag_n = 2;
		CUtils.decordC2F_diagrams("3\r\nB[rq]\r\nW[sr]\r\nB[ss]\r\n1\r\nright\r\n1\r\nB[sr]\r\n0\r\nwrong\r\n", p);
		assertEquals(3, p.diagrams[0].n);
		assertStone(p.diagrams[0].diag[1], 'W', 13, 12);
		assertStone(p.diagrams[0].diag[2], 'B', 13, 13);
		assertEquals(1, p.diagrams[0].result);
		assertEquals("right", p.diagrams[0].comment);
		assertStone(p.diagrams[1].diag[0], 'B', 13, 12);
		assertEquals(0, p.diagrams[1].result);

		// the lower left: column a is the edge, as column s is on the right
		CUtils.decordC2F_base("2[as]1[bs]65[mg]", p);
		assertStone(p.base[0], 2, 13, 13);
		assertStone(p.base[1], 1, 12, 13);
		assertStone(p.base[2], 65, 1, 1);
		p.diag_n = 1;
		CUtils.decordC2F_diagrams("1\r\nB[ar]\r\n1\r\nright\r\n", p);
		assertStone(p.diagrams[0].diag[0], 'B', 13, 12);
	}

	final ArrayList<View> found = new ArrayList<>();

	/** Signs in (a free member), opens menu 8, the category and the level with problems 1 and 2. */
	CProblemsView openLevel0() {
		signIn("taro", "taro123");
		tapRow(fragment(R.id.cmenu), R.id.cmenulist, 8);
		tapRow(fragment(R.id.details), R.id.cprobcategorylist, 0);
		tapRow(fragment(R.id.details), R.id.cproblempack1list, 1);
		return (CProblemsView) fragment(R.id.details);
	}

	/** Opens a problem as a paying member, set in test code alone: a kind other than free, paid up to 2099. */
	CSahwalBoard openProblem(CProblemsView pv, int row) {
		payingMember();
		tapRow(pv, R.id.cproblemsviewlist, row);
		return follow();
	}

	Fragment fragment(int id) {
		return root.getSupportFragmentManager().findFragmentById(id);
	}

	static CList list(Fragment f, int id) {
		return (CList) f.getView().findViewById(id);
	}

	static View row(Fragment f, int id, int i) {
		ListView lv = list(f, id).getListView();
		return lv.getAdapter().getView(i, null, lv);
	}

	/** Taps a row of a list as its ListView reports it. */
	static void tapRow(Fragment f, int id, int i) {
		ListView lv = list(f, id).getListView();
		lv.performItemClick(row(f, id, i), i, lv.getItemIdAtPosition(i));
		idle();
	}

	boolean shows(View v, String text) {
		found.clear();
		v.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return !found.isEmpty();
	}

	/** Clicks the title bar's back button, which is labelled with the screen below. */
	void back(View v, String label) {
		found.clear();
		v.findViewById(R.id.ctitlebar).findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		idle();
	}

	static int icon(CProblemsView pv, int i) {
		ImageView img = (ImageView) row(pv, R.id.cproblemsviewlist, i).findViewById(R.id.cproblemsview_img);
		return shadowOf(img.getBackground()).getCreatedFromResId();
	}

	/** p_tn of the problem in the given row of a database level. */
	static int state(int level, int i) {
		ArrayList<CProblem> l = new ArrayList<>();
		CDBHandler.getInstance().queryProblems(l, level, 0);
		return l.get(i)._state;
	}

	static int stone(CBoard board, int x, int y) {
		return board.getStoneXY(new Point(x, y));
	}

	/** Pixel of the point (x, y) on the 13-line board, in the middle of its view (at scale 1 the screen's width). */
	static int pix(CBoard board, int v) {
		int cell = board.getCurrentCell();
		return (board.getWidth() - cell * 13) / 2 + cell / 2 + cell * (v - 1);
	}

	/** Taps the point (x, y) through the window, as a finger does. */
	static void tap(CSahwalBoard b, int x, int y) {
		CBoard board = (CBoard) b.findViewById(R.id.board);
		int[] at = new int[2];
		board.getLocationInWindow(at);
		for (int a : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent e = MotionEvent.obtain(0, 0, a, at[0] + pix(board, x), at[1] + pix(board, y), 0);
			b.getWindow().getDecorView().dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/** The board answers a second after the move. */
	static void reply() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		idle();
	}

	/** The message of the last box shown since the previous call, or null. */
	static String said() {
		String m = message();
		ShadowAlertDialog.reset();
		return m;
	}

	/** Points where the board's overlay draws a cross (two crossing lines). */
	static List<Point> crosses(CSahwalBoard b, CBoard board) {
		List<Point> centres = new ArrayList<>();
		Canvas c = new Canvas(Bitmap.createBitmap(board._screen_w, board._screen_w, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawLine(float sx, float sy, float ex, float ey, Paint p) {
				Point m = new Point(Math.round((sx + ex) / 2), Math.round((sy + ey) / 2));
				for (int v = 1; v <= 13; v++)
					for (int w = 1; w <= 13; w++)
						if (pix(board, v) == m.x && pix(board, w) == m.y && !centres.contains(new Point(v, w)))
							centres.add(new Point(v, w));
			}
		};
		b.board_onDraw(c);
		return centres;
	}

	static void assertStone(CProblem.KStone s, int code, int x, int y) {
		assertEquals(code, s.s);
		assertEquals(x, s.x);
		assertEquals(y, s.y);
	}
}
