package jp.or.torviren.ugen_tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import jp.or.torviren.ugen_tab.base.CBTimer;
import jp.or.torviren.ugen_tab.base.CBoard;
import jp.or.torviren.ugen_tab.base.CDBHandler;
import jp.or.torviren.ugen_tab.base.CGibo;
import jp.or.torviren.ugen_tab.base.CMyInfo;
import jp.or.torviren.ugen_tab.base.CScheduler;
import jp.or.torviren.ugen_tab.chat.CChatPopup;
import jp.or.torviren.ugen_tab.chat.CChatSentence;
import jp.or.torviren.ugen_tab.chat.CChatWordsMgr;
import jp.or.torviren.ugen_tab.common.CChat;
import jp.or.torviren.ugen_tab.common.CGameRule;
import jp.or.torviren.ugen_tab.common.CGroupList;
import jp.or.torviren.ugen_tab.common.CList;
import jp.or.torviren.ugen_tab.games.CDaegukBoard;
import jp.or.torviren.ugen_tab.network.Protocol.TCallPacket;
import jp.or.torviren.ugen_tab.network.Protocol.TGEndPacket;
import jp.or.torviren.ugen_tab.network.Protocol.TGameHPacket;
import jp.or.torviren.ugen_tab.network.Protocol.TGameIPacket;
import jp.or.torviren.ugen_tab.network.Protocol.TGameMPacket;
import jp.or.torviren.ugen_tab.network.Protocol.THeadPacket;
import jp.or.torviren.ugen_tab.network.Protocol.TMOWCPacket;
import jp.or.torviren.ugen_tab.network.Protocol.TOWPaPacket;
import jp.or.torviren.ugen_tab.network.Protocol.TSMsgPacket;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Invitations, the rules, and games between the app (taro) and the test's client (hanako). */
public class GameTest extends AppTestBase {
	/** Black walls off the top-left corner, white the bottom-right one; white's (2,2) stands inside black's corner. */
	static final int[][] MOVES = { { 1, 4 }, { 19, 16 }, { 2, 4 }, { 18, 16 }, { 3, 4 }, { 17, 16 }, { 4, 4 }, { 16, 16 },
			{ 4, 3 }, { 16, 17 }, { 4, 2 }, { 16, 18 }, { 4, 1 }, { 16, 19 }, { 10, 10 }, { 2, 2 }, { 10, 12 }, { 14, 14 },
			{ 12, 10 }, { 12, 14 } };
	/** On 9 lines: black closes the bottom-left corner, white the top-left one, four points each. */
	static final int[][] SMALL = { { 1, 7 }, { 1, 3 }, { 2, 7 }, { 2, 3 }, { 3, 7 }, { 3, 3 }, { 3, 8 }, { 3, 2 }, { 3, 9 }, { 3, 1 } };

	TestClient hana;
	int slot;

	/** The boards' clocks are java.util.Timers posting to the app's handler: they stop with the test. */
	@After
	public void closeClient() throws Exception {
		for (ActivityController<? extends Activity> c : stack)
			if (c.get() instanceof CDaegukBoard)
				timer((CDaegukBoard) c.get()).stop();
		if (hana != null)
			hana.close();
	}

	@Test
	public void freeMemberMayNotInviteAndInviterSeesTheRefusal() throws Exception {
		signInWithClient(false);
		invite(true);
		answer(s(R.string.MSG_NO_ACCESS), DialogInterface.BUTTON_POSITIVE);
		payingMember();
		invite(false);
		TCallPacket cp = new TCallPacket();
		cp.unpack(hana.expect(31010));
		assertEquals(CMyInfo._IUID, cp.CUID);
		assertEquals(hana.iuid, cp.TUID);
		TSMsgPacket mp = new TSMsgPacket();
		mp.PktKind = 31140;
		mp.PktSize = 12;
		mp.IUID = cp.TUID;
		mp.TUID = cp.CUID;
		mp.TCID = cp.CCID;
		hana.send(mp);
		waitUntil("the refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(s(R.string.MSG_REJECTCG)));
	}

	@Test
	public void invitationIsDeclinedThenAccepted() throws Exception {
		signInWithClient(false);
		clientInvites();
		answer(s(R.string.MSG_GAMECALL), DialogInterface.BUTTON_NEGATIVE);
		TSMsgPacket mp = new TSMsgPacket();
		mp.unpack(hana.expect(31140));
		assertEquals(CMyInfo._IUID, mp.IUID);
		clientInvites();
		answer(s(R.string.MSG_GAMECALL), DialogInterface.BUTTON_POSITIVE);
		THeadPacket hp = new THeadPacket();
		hp.unpack(hana.expect(32020));
		assertEquals(CMyInfo._IUID, hp.IUID);
	}

	@Test
	public void inviterProposesHandicapBoardSizeAndTime() throws Exception {
		rulesAskedFor();
		CGameRule rule = followWhen(CGameRule.class);
		// the rows follow the basic rules: an even game takes no handicap, nor does a 7-line board
		ListView l = ((CList) rule.findViewById(R.id.cgamerulelist_rule)).getListView();
		pick(rule, R.id.cgamerulelist_rule, 0, 0);
		assertFalse(l.getAdapter().getView(1, null, l).isEnabled());
		pick(rule, R.id.cgamerulelist_rule, 0, 1);
		pick(rule, R.id.cgamerulelist_rule, 3, 3);
		View handi = l.getAdapter().getView(1, null, l);
		assertFalse(handi.isEnabled());
		assertEquals(CGameRule.GetViewListString(1, 0), ((TextView) handi.findViewById(R.id.cgamerule_right)).getText().toString());
		pick(rule, R.id.cgamerulelist_rule, 3, 1); // 13 lines
		pick(rule, R.id.cgamerulelist_rule, 1, 3); // 3 stones
		pick(rule, R.id.cgamerulelist_time, 0, 3); // 20 minutes
		clickText(rule.findViewById(R.id.ccmdbar), s(R.string.BTN_INVITE1));
		settle();
		TGameHPacket gh = new TGameHPacket();
		gh.unpack(hana.expect(45000));
		assertEquals(3, gh.Handi);
		assertEquals(1, gh.State);
		assertEquals(1200, gh.BaseT);
		gh.PktKind = 45005;
		gh.IUID = (char) hana.iuid;
		hana.send(gh);
		CDaegukBoard b = followWhen(CDaegukBoard.class);
		assertEquals(13, board(b).getBoardProc().getBSize());
		assertEquals(3, board(b).getBoardProc().NowHandi());
		assertEquals(1, board(b).getStoneXY(new Point(10, 4)));
	}

	@Test
	public void rulesAskedForByAUserWhoHasLeftClose() throws Exception {
		rulesAskedFor();
		waitUntil("the rules asked for", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		hana.close();
		waitUntil("hanako gone", () -> row() == null);
		CGameRule rule = follow();
		assertTrue(rule.isFinishing());
	}

	@Test
	public void invitedUserCancelsChangesTimesAndAccepts() throws Exception {
		signInWithClient(true);
		propose(1800);
		CGameRule rule = followWhen(CGameRule.class);
		clickText(rule.findViewById(R.id.ctitlebar), s(R.string.BTN_CLOSE));
		hana.expect(32040);
		settle();
		propose(1800);
		rule = followWhen(CGameRule.class);
		assertFalse(find(rule.findViewById(R.id.ccmdbar), s(R.string.BTN_INVITE2)).isClickable());
		pick(rule, R.id.cgamerulelist_time, 0, 4); // 10 minutes
		clickText(rule.findViewById(R.id.ccmdbar), s(R.string.BTN_INVITE2));
		settle();
		TGameHPacket gh = new TGameHPacket();
		gh.unpack(hana.expect(45000));
		assertEquals(600, gh.BaseT);
		propose(600);
		rule = followWhen(CGameRule.class);
		clickText(rule.findViewById(R.id.ccmdbar), s(R.string.BTN_ACCEPT));
		settle();
		gh.unpack(hana.expect(45010));
		assertEquals(600, gh.BaseT);
		assertEquals(600, timer(followWhen(CDaegukBoard.class))._BaseT);
	}

	@Test
	public void gameIsPlayedPassedCountedMarkedScoredAndSaved() throws Exception {
		CDaegukBoard b = startGame(true);
		int saved = gibos().size();
		int losses = CMyInfo._Tlgm;
		playCorners(b, MOVES);
		// the pass carries the passer's (black's) clock
		timer(b)._BTime = 500;
		timer(b)._WTime = 300;
		clickText(b.findViewById(R.id.ctitlebar), s(R.string.BTN_TURNOVER));
		answer(s(R.string.MSG_REQ_TURNPASS), DialogInterface.BUTTON_POSITIVE);
		TGameMPacket gm = appMove();
		assertEquals(0, gm.MoveP.x);
		assertTrue(gm.NTime.RTime > 400);
		assertEquals(21, board(b).getMaxSeqNo());
		// a declined count lets the clock run on
		requestCount(b);
		assertFalse(timer(b).isRunning());
		hana.send(gend(hana, slot, 46030, 1));
		waitUntil("the clock again", () -> timer(b).isRunning());
		requestCount(b);
		hana.send(gend(hana, slot, 46025, 1));
		waitUntil("marking", () -> CMyInfo._gmode == 4);
		// white's stone in black's corner is marked dead, unmarked by hanako and marked again
		tap(b, 2, 2);
		TGameIPacket gi = new TGameIPacket();
		gi.unpack(hana.expect(46050));
		assertEquals(1, gi.MoveP[0].x);
		assertEquals(2, gi.MoveP[1].x);
		gi.IUID = hana.iuid;
		gi.MoveP[0].x = 2;
		hana.send(gi);
		waitUntil("the mark off", () -> board(b).getBoardProc().getMarkV(2, 2) == 0);
		tap(b, 2, 2);
		hana.expect(46050);
		assertEquals(650, board(b).getBoardProc().getMarkV(2, 2));
		// black 9 points + 1 prisoner, white 9
		clickText(b.findViewById(R.id.ccmdbar), s(R.string.BTN_SASUKOK));
		answer("(10)", DialogInterface.BUTTON_POSITIVE);
		hana.expect(46065);
		hana.send(result(46060));
		waitUntil("marking again", () -> CMyInfo._gmode == 4);
		clickText(b.findViewById(R.id.ccmdbar), s(R.string.BTN_SASUKOK));
		answer("(9)", DialogInterface.BUTTON_POSITIVE);
		hana.expect(46065);
		hana.send(result(46055));
		answer(">>", DialogInterface.BUTTON_POSITIVE);
		waitUntil("48005", () -> CMyInfo._Tlgm == losses + 1);
		ArrayList<CGibo> l = gibos();
		assertEquals(saved + 1, l.size());
		CDBHandler.getInstance().queryGibo(l.get(0));
		assertTrue(l.get(0)._GIBO.startsWith(";B[ad];W[sp];B[bd]"));
		assertTrue(l.get(0)._GIBO.endsWith(";W[ln];B[``]"));
		assertTrue(l.get(0)._RE.contains("5.5"));
	}

	@Test
	public void resignDuringMarkingThenOneMoreGameOnACleanBoardAndLeave() throws Exception {
		CDaegukBoard b = startGame(false);
		int saved = gibos().size();
		playCorners(b, MOVES);
		clientMove(0, 0, 21);
		waitUntil("the pass", () -> board(b).getSeqNo() == 21);
		requestCount(b);
		hana.send(gend(hana, slot, 46025, 1));
		waitUntil("marking", () -> CMyInfo._gmode == 4);
		tap(b, 2, 2);
		hana.expect(46050);
		clickText(b.findViewById(R.id.ccmdbar), s(R.string.BTN_GIVEUP));
		answer(s(R.string.MSG_REQ_GIVEUP), DialogInterface.BUTTON_POSITIVE);
		hana.expect(46000);
		answer(s(R.string.MSG_WHITE_BULGAE_WIN), DialogInterface.BUTTON_POSITIVE);
		assertEquals(5, CMyInfo._gmode);
		assertEquals("a free member's game is not saved", saved, gibos().size());
		// hanako's wish for one more is declined, then taro's own is accepted
		hana.send(onemore(50025));
		answer(s(R.string.MSG_DAEGUK_ONEMORE), DialogInterface.BUTTON_NEGATIVE);
		TOWPaPacket op = new TOWPaPacket();
		op.unpack(hana.expect(32050));
		assertEquals(CMyInfo._IUID, op.Para);
		clickText(b.findViewById(R.id.ccmdbar), s(R.string.BTN_ONEMORE));
		hana.expect(50025);
		hana.send(onemore(50030));
		TGameHPacket gh = new TGameHPacket();
		gh.unpack(hana.expect(45010));
		assertEquals("colours change in an even game", hana.iuid, gh.Pairs[0].IUID);
		waitUntil("the new game", () -> CMyInfo._stone == 2 && board(b).getSeqNo() == 0);
		assertEquals(0, board(b).getBoardProc().getMarkV(2, 2));
		assertNotNull(find(b.findViewById(R.id.ccmdbar), s(R.string.BTN_GAEGA)));
		slot = gh.Game;
		hana.send(gend(hana, slot, 46000, 0));
		answer(s(R.string.MSG_WHITE_BULGAE_WIN), DialogInterface.BUTTON_POSITIVE);
		clickText(b.findViewById(R.id.ctitlebar), s(R.string.BTN_LEAVE_ROOM));
		settle();
		assertTrue(b.isFinishing());
		assertEquals(1, CMyInfo._gmode);
	}

	@Test
	@Config(qualifiers = UPRIGHT)
	public void markingReturnsToPlayAndByoYomiRunsOut() throws Exception {
		CDaegukBoard b = startGame(false);
		play(b, 4, 4);
		appMove();
		clientMove(16, 16, 2);
		waitUntil("white's move", () -> board(b).getSeqNo() == 2);
		requestCount(b);
		hana.send(gend(hana, slot, 46025, 1));
		waitUntil("marking", () -> CMyInfo._gmode == 4);
		assertFalse(timer(b).isRunning());
		clickText(b.findViewById(R.id.ccmdbar), s(R.string.BTN_DAEGUKMODE));
		answer(s(R.string.MSG_REQ_DAEGUKMODE), DialogInterface.BUTTON_POSITIVE);
		hana.expect(46085);
		THeadPacket hp = new THeadPacket();
		hp.PktKind = 50060;
		hp.PktSize = 8;
		hp.IUID = slot;
		hana.send(hp);
		waitUntil("play again", () -> CMyInfo._gmode == 2 && find(b.findViewById(R.id.ccmdbar), s(R.string.BTN_GAEGA)) != null);
		assertTrue(timer(b).isRunning());
		play(b, 5, 5);
		appMove();
		clientMove(15, 15, 4);
		waitUntil("white's move", () -> board(b).getSeqNo() == 4);
		// black's main time ends: byo-yomi of 30 s x 3, shown in red, a clock in the last seconds
		CBTimer t = timer(b);
		t._BTicO = 0;
		t._BTime = 1;
		t.onTimer1();
		t.onTimer1();
		assertEquals(1, t._BTicO);
		TextView bt = (TextView) find(b.findViewById(R.id.cuserbar), "0:00:30 (30/3)");
		assertFalse(bt.getCurrentTextColor() == Color.WHITE);
		assertTrue("on the side to move", contrast(bt) >= 4.5);
		t._BTime = 5;
		t.onTimer1();
		assertEquals("0:00:04 (30/3)", bt.getText().toString());
		assertEquals(View.VISIBLE, ((ViewGroup) bt.getParent()).getChildAt(0).getVisibility());
		t._BTick = 1;
		t._BTime = 0;
		t.onTimer1();
		TGEndPacket ge = new TGEndPacket();
		ge.unpack(hana.expect(46070));
		assertEquals(0, ge.Indx);
		answer(s(R.string.MSG_WHITE_TIMEWIN), DialogInterface.BUTTON_POSITIVE);
		assertEquals(5, CMyInfo._gmode);
		// the navigation bar has come: the chat's field still shows
		assertTrue(shows(b.findViewById(R.id.cnavibar)) && shows(b.findViewById(R.id.chatedit)));
		// the back key leaves as the leave button does: the lobby's user list updates again
		LoginTest.back(b);
		assertTrue(b.isFinishing());
		assertEquals(1, CMyInfo._gmode);
		assertTrue((boolean) ReflectionHelpers.getField(CScheduler.getInstance(), "_b_update_u"));
	}

	@Test
	@Config(qualifiers = UPRIGHT)
	public void chatRoomUsersEstimateAndTrialMoves() throws Exception {
		// the game starts from the lobby chat, which goes off as the lobby stops, after the board's chat went on
		signInWithClient(true);
		hana.send(ChatTest.chatOn(hana, true));
		pickMenu(root, 1);
		CDaegukBoard b = game(2);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, b.getPackageManager().getActivityInfo(b.getComponentName(), 0).screenOrientation);
		CList users = b.findViewById(R.id.cuserlist);
		assertTrue(shows(users) && shows(b.findViewById(R.id.chatedit)));
		waitUntil("both players listed", () -> users.GetCount() == 2);
		View white = users.getListView().getAdapter().getView(1, null, users.getListView());
		assertTrue(((TextView) white.findViewById(R.id.cuserlist_name)).getText().toString().startsWith("hanako "));
		CChat chat = b.findViewById(R.id.cchat);
		say(b, "good luck");
		TMOWCPacket cp = new TMOWCPacket();
		cp.unpack(hana.expect(36095));
		assertEquals("good luck", cp.Text);
		// the board keeps one chat packet at a time, so the next line waits until this one shows
		waitUntil("the own line", () -> chat._webdata.contains("good luck"));
		cp.IUID = (char) hana.iuid;
		cp.Name = "hanako";
		cp.Nick = "Hanako";
		cp.Text = "thanks";
		cp.Size = 6;
		cp.PktSize = 36;
		hana.send(cp);
		waitUntil("hanako's line", () -> chat._webdata.contains("thanks"));
		assertFalse("a new game is not a resumed one", chat._webdata.contains(s(R.string.MSG_REPLAY)));
		// the phrases, readable on their rows
		chat.findViewById(R.id.cmtbtn).performClick();
		idle();
		ListView phrases = ((CList) dialog().findViewById(R.id.cchatpopuplist)).getListView();
		assertTrue(contrast(phrases.getChildAt(0).findViewById(R.id.title)) >= 4.5);
		dialog().dismiss();
		// the estimate counts the 9 lines alone: a corner of four points each
		playCorners(b, SMALL);
		clickText(b.findViewById(R.id.ccmdbar), s(R.string.BTN_ESTIMATE));
		String[] est = message().split("\n");
		assertEquals(2, est.length);
		for (String line : est)
			assertTrue(line, line.contains(s(R.string.MSG_TERRITORIES) + ":04 "));
		answer(s(R.string.MSG_TERRITORIES), DialogInterface.BUTTON_POSITIVE);
		play(b, 5, 5);
		appMove();
		// a trial stone stays off the game, whose moves still arrive
		clickText(b.findViewById(R.id.ccmdbar), s(R.string.BTN_PRE_PLAY));
		tap(b, 6, 6);
		assertEquals(2, board(b).getStoneXY(new Point(6, 6)));
		clientMove(7, 5, 12);
		waitUntil("white's move", () -> board(b).getBoardProc().NowSeqNo() == 12);
		clickText(b.findViewById(R.id.ccmdbar), s(R.string.BTN_PRE_PLAY_QUIT));
		assertEquals(0, board(b).getStoneXY(new Point(6, 6)));
		assertEquals(2, board(b).getStoneXY(new Point(7, 5)));
		// back in the lobby, whose chat goes on again before the board's goes off
		hana.send(gend(hana, slot, 46000, 1));
		answer(s(R.string.MSG_BLACK_BULGAE_WIN), DialogInterface.BUTTON_POSITIVE);
		clickText(b.findViewById(R.id.ctitlebar), s(R.string.BTN_LEAVE_ROOM));
		settle();
		say(root, "see you");
		assertEquals("see you", ChatTest.text(hana.expect(36085)));
		hana.send(ChatTest.line(hana, "bye"));
		waitUntil("hanako's lobby line", () -> ChatTest.shows(root, "bye"));
	}

	@Test
	public void boardPhrasesAreTheGameOnesAndAFreeMembersPickIsRefused() throws Exception {
		CDaegukBoard b = startGame(false);
		click(b, R.id.cmtbtn);
		CChatPopup pop = (CChatPopup) ShadowDialog.getLatestDialog();
		ArrayList<CChatSentence> game = new ArrayList<>();
		CDBHandler.getInstance().queryChatwords(game, 1, 0);
		assertEquals(game.get(0)._text, ChatTest.rowText((CList) pop.findViewById(R.id.cchatpopuplist), 0, R.id.title));
		pop.findViewById(R.id.close).performClick();
		CChatWordsMgr mgr = follow();
		// a dialog over the board only pauses it: a stop would close the manager (request 1010)
		assertFalse("the board stopped", ReflectionHelpers.<Boolean>getField(b, "mStopped"));
		ChatTest.clickRow((CList) mgr.findViewById(R.id.cchatwordsmgrlist), 0);
		shadowOf(b).receiveResult(mgr.getIntent(), Activity.RESULT_OK, shadowOf(mgr).getResultIntent());
		settle();
		assertEquals(s(R.string.MSG_NO_ACCESS), message());
		payingMember();
		say(b, "gg");
		assertEquals("gg", ChatTest.text(hana.expect(36095)));
	}

	/** A paying taro invites hanako, who asks for the rules. */
	void rulesAskedFor() throws Exception {
		signInWithClient(true);
		invite(true);
		TCallPacket cp = new TCallPacket();
		cp.unpack(hana.expect(31010));
		cp.PktKind = 31110;
		hana.send(cp);
	}

	void signInWithClient(boolean paying) throws Exception {
		signIn("taro", "taro123");
		if (paying)
			payingMember();
		hana = new TestClient("hanako", "Hanako", 5);
		waitUntil("hanako in the lobby", () -> row() != null);
	}

	/** Menu 0: hanako's row is tapped (unless it is still selected), then its invite button. */
	void invite(boolean select) {
		int[] gc = row();
		ExpandableListView l = (ExpandableListView) ((CGroupList) root.findViewById(R.id.cuserlist)).getListView();
		if (select)
			l.performItemClick(null, l.getFlatListPosition(ExpandableListView.getPackedPositionForChild(gc[0], gc[1])), 0);
		l.getExpandableListAdapter().getChildView(gc[0], gc[1], false, null, l).findViewById(R.id.rbtn).performClick();
		idle();
	}

	/** Group and child of hanako's row in menu 0. */
	int[] row() {
		ExpandableListView l = (ExpandableListView) ((CGroupList) root.findViewById(R.id.cuserlist)).getListView();
		ExpandableListAdapter a = l.getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++)
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				View row = a.getChildView(g, c, false, null, l);
				if ("hanako".equals(((TextView) row.findViewById(R.id.lobbylist_name)).getText().toString()))
					return new int[] { g, c };
			}
		return null;
	}

	void clientInvites() throws Exception {
		TCallPacket cp = new TCallPacket();
		cp.PktKind = 31010;
		cp.PktSize = 16;
		cp.CUID = (char) hana.iuid;
		cp.CCID = 1;
		cp.TUID = CMyInfo._IUID;
		cp.TCID = 1;
		hana.send(cp);
	}

	/** hanako proposes an even game with this main time, she black. */
	void propose(int baseT) throws Exception {
		hana.send(rules(45000, baseT));
	}

	TGameHPacket rules(int kind, int baseT) {
		TGameHPacket gh = new TGameHPacket();
		gh.PktKind = (char) kind;
		gh.PktSize = 160;
		gh.IUID = (char) hana.iuid;
		gh.Lang = 1;
		gh.KomiV = 6;
		gh.BaseT = gh.BTime = gh.WTime = (char) baseT;
		gh.TickT = 30;
		gh.TickC = gh.BTick = gh.WTick = 3;
		gh.nGoer = 2;
		gh.Pairs[0].Name = "hanako";
		gh.Pairs[0].IUID = (char) hana.iuid;
		gh.Pairs[1].Name = "taro";
		gh.Pairs[1].IUID = CMyInfo._IUID;
		return gh;
	}

	/** A row of a rules list opens its popup, where the value at idx is chosen. */
	static void pick(CGameRule rule, int list, int row, int idx) {
		ListView l = ((CList) rule.findViewById(list)).getListView();
		l.performItemClick(l.getAdapter().getView(row, null, l), row, row);
		idle();
		AlertDialog pop = dialog();
		ListView pl = ((CList) pop.findViewById(R.id.cgamerulepopuplist)).getListView();
		pl.performItemClick(null, idx, idx);
		idle();
		assertEquals(CGameRule.GetViewListString(list == R.id.cgamerulelist_rule ? row : row + 4, idx),
				((TextView) l.getAdapter().getView(row, null, l).findViewById(R.id.cgamerule_right)).getText().toString());
	}

	/** taro signs in (a paying member if asked), hanako joins as the test's client and a game starts with taro black. */
	CDaegukBoard startGame(boolean paying) throws Exception {
		return startGame(paying, 0);
	}

	/** The same on a board of this size (0: 19 lines, 2: 9 lines). */
	CDaegukBoard startGame(boolean paying, int state) throws Exception {
		signInWithClient(paying);
		return game(state);
	}

	/** A game between the two starts on a board of this size, taro black. */
	CDaegukBoard game(int state) throws Exception {
		TGameHPacket gh = rules(45005, 600);
		gh.State = (byte) state;
		gh.Pairs[0].Name = "taro";
		gh.Pairs[0].IUID = CMyInfo._IUID;
		gh.Pairs[1].Name = "hanako";
		gh.Pairs[1].IUID = (char) hana.iuid;
		hana.send(gh);
		gh.unpack(hana.expect(45010));
		slot = gh.Game;
		return followWhen(CDaegukBoard.class);
	}

	/** Types a line into the activity's chat field and presses Enter. */
	static void say(Activity a, String line) {
		EditText e = a.findViewById(R.id.chatedit);
		e.setText(line);
		e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	/** Builds the activity the app starts next, once it has. */
	<T extends Activity> T followWhen(Class<T> cls) {
		waitUntil(cls.getSimpleName(), () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		T a = follow();
		assertEquals(cls, a.getClass());
		idle();
		return a;
	}

	/** The moves (MOVES or SMALL), taro's by taps and hanako's by packets. */
	void playCorners(CDaegukBoard b, int[][] moves) throws Exception {
		for (int i = 0; i < moves.length; i++) {
			int n = i + 1;
			if (i % 2 == 0) {
				play(b, moves[i][0], moves[i][1]);
				appMove();
			} else
				clientMove(moves[i][0], moves[i][1], n);
			waitUntil("move " + n, () -> board(b).getSeqNo() == n);
		}
	}

	/** taro's next move as hanako receives it (her own moves come back to her too). */
	TGameMPacket appMove() {
		TGameMPacket gm = new TGameMPacket();
		do
			gm.unpack(hana.expect(45020));
		while (gm.IUID == hana.iuid);
		return gm;
	}

	void requestCount(CDaegukBoard b) throws Exception {
		clickText(b.findViewById(R.id.ccmdbar), s(R.string.BTN_GAEGA));
		answer(s(R.string.MSG_REQ_GAEGA), DialogInterface.BUTTON_POSITIVE);
		hana.expect(46020);
	}

	/** Taps the point twice, as a user does with the stone preview on (the first tap only shows it). */
	static void play(CDaegukBoard b, int x, int y) throws Exception {
		tap(b, x, y);
		tap(b, x, y);
	}

	/** A tap on the board: down and up on the point, through the scroll view's touch listener. */
	static void tap(CDaegukBoard b, int x, int y) throws Exception {
		Method m = CBoard.class.getDeclaredMethod("cvtIdxToPix", Point.class);
		m.setAccessible(true);
		Point p = (Point) m.invoke(board(b), new Point(x, y));
		View h = b.findViewById(R.id.horizontalScroll);
		h.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		h.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, p.x, p.y, 0));
		idle();
	}

	/** hanako's move number n; (0,0) passes. */
	void clientMove(int x, int y, int n) throws Exception {
		TGameMPacket gm = new TGameMPacket();
		gm.PktKind = 45020;
		gm.PktSize = 20;
		gm.Game = slot;
		gm.IUID = hana.iuid;
		gm.NTurn = gm.Stone = 1;
		gm.MoveS = (char) n;
		gm.MoveP.x = (byte) x;
		gm.MoveP.y = (byte) y;
		gm.NTime.RTime = 590;
		gm.NTime.TickC = 3;
		hana.send(gm);
	}

	TGameIPacket result(int kind) {
		TGameIPacket gi = new TGameIPacket();
		gi.PktKind = (char) kind;
		gi.PktSize = 12;
		gi.IUID = hana.iuid;
		gi.Game = slot;
		return gi;
	}

	TOWPaPacket onemore(int kind) {
		TOWPaPacket op = new TOWPaPacket();
		op.PktKind = (char) kind;
		op.PktSize = 10;
		op.IUID = (char) hana.iuid;
		op.Para = CMyInfo._IUID;
		return op;
	}

	@SuppressWarnings("unchecked")
	static <T> T get(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static CBTimer timer(CDaegukBoard b) {
		return get(b, "_btimer");
	}
}
