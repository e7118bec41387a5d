package jp.or.torviren.ugen_tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import java.lang.reflect.Constructor;

import jp.or.torviren.ugen_tab.base.CBoardProc;
import jp.or.torviren.ugen_tab.base.CUtils;

import org.junit.Before;
import org.junit.Test;

/** The Go rules of base/CBoardProc that the boards rest on, on a 9-line board. */
public class BoardRulesTest {
	CBoardProc p;

	@Before
	public void board() throws Exception {
		Constructor<CBoardProc> c = CBoardProc.class.getDeclaredConstructor();
		c.setAccessible(true);
		p = c.newInstance();
		p.ResetBoard(9, 0);
	}

	/** Plays the next move if it is legal; (0,0) passes. */
	boolean play(int x, int y) {
		if (x == 0) {
			p.PassMove();
			return true;
		}
		if (!p.CanPutXY(x, y))
			return false;
		p.BoardProcess(false, x, y, true);
		return true;
	}

	void play(int[][] moves) {
		for (int[] m : moves)
			assertTrue(play(m[0], m[1]));
	}

	@Test
	public void captureUndoAndSuicide() {
		play(new int[][] { { 1, 2 }, { 1, 1 }, { 2, 1 } });
		assertEquals(0, p.GetStone(1, 1));
		Point caps = new Point();
		p.GetSasukCount(caps);
		assertEquals(1, caps.x);
		// white may not fill its own last liberty in the corner
		assertFalse(play(1, 1));
		p.Retract();
		assertEquals(2, p.GetStone(1, 1));
		p.GetSasukCount(caps);
		assertEquals(0, caps.x);
	}

	@Test
	public void koIsRetakenOnlyAfterAMoveElsewhere() {
		// black left of (2,2), white right of (3,2); white plays in, black takes it
		play(new int[][] { { 1, 2 }, { 4, 2 }, { 2, 1 }, { 3, 1 }, { 2, 3 }, { 3, 3 }, { 0, 0 }, { 2, 2 }, { 3, 2 } });
		assertEquals(0, p.GetStone(2, 2));
		assertFalse("the immediate retake", play(2, 2));
		play(new int[][] { { 9, 9 }, { 9, 1 } });
		assertTrue(play(2, 2));
		assertEquals(0, p.GetStone(3, 2));
	}

	@Test
	public void countingWithDeadStones() {
		// black wall on line 3, white wall on line 5, a white stone at (1,1) in black's area
		for (int y = 1; y <= 9; y++) {
			p.PutStone(3, y, 1);
			p.PutStone(5, y, 2);
		}
		p.PutStone(1, 1, 2);
		Point r = new Point();
		p.GetEvalResult(r);
		assertEquals("the live stone leaves black's area open", 0, r.x);
		assertEquals(36, r.y);
		Point at = new Point();
		assertTrue(p.SetDeadStone(1, 1, false, at));
		assertEquals(650, p.getMarkV(1, 1));
		p.GetEvalResult(r);
		assertEquals("18 points and the prisoner", 19, r.x);
		assertEquals(36, r.y);
		assertFalse("a second tap lifts the mark", p.SetDeadStone(1, 1, false, at));
		assertEquals(0, p.getMarkV(1, 1));
	}

	@Test
	public void aRefusedMoveAfterSteppingBackKeepsTheMovesAhead() {
		play(new int[][] { { 3, 3 }, { 7, 7 }, { 5, 5 } });
		p.Retract();
		p.Retract();
		p.BoardProcess(false, 3, 3, true);
		assertEquals(1, p.NowSeqNo());
		assertEquals(3, p.NowMaxSN());
		assertTrue(p.Progress());
		assertTrue(p.Progress());
		assertEquals(1, p.GetStone(5, 5));
	}

	@Test
	public void recordWithAPassIsWrittenReplayedAndReadBack() {
		play(new int[][] { { 3, 3 }, { 7, 7 }, { 0, 0 } });
		assertEquals(3, p.NowMaxSN());
		// stepping back over the pass and forward again keeps the turn
		p.Retract();
		assertTrue(p.Progress());
		play(new int[][] { { 3, 7 } });
		assertEquals(2, p.GetStone(3, 7));
		String rec = p.SGFStr(1, p.NowMaxSN() + 1);
		assertEquals(";B[cc];W[gg];B[``];W[cg]", rec);
		CUtils.TGibo g = new CUtils.TGibo();
		CUtils.decordSGF2(rec, g);
		assertEquals(4, g.moves);
		assertEquals(0, g.stones[2].x);
		assertEquals('W', g.stones[3].s);
		assertEquals(3, g.stones[3].x);
		assertEquals(7, g.stones[3].y);
	}
}
