package jp.or.torviren.ugen_tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import jp.or.torviren.ugen_tab.base.CBoard;
import jp.or.torviren.ugen_tab.base.CDBHandler;
import jp.or.torviren.ugen_tab.base.CGibo;
import jp.or.torviren.ugen_tab.base.CMyInfo;
import jp.or.torviren.ugen_tab.common.CList;
import jp.or.torviren.ugen_tab.common.CTitleBar;
import jp.or.torviren.ugen_tab.login.CLogin;
import jp.or.torviren.ugen_tab.network.CNetwork;
import jp.or.torviren.ugen_tab.network.Protocol.TGEndPacket;
import jp.or.torviren.ugen_tab.network.Protocol.TOWPaPacket;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import stubs.Servers;

/** Starts the stand-ins and drives the app the way a device would: each started activity is built, the one below pauses, and stops once an opaque one shows over it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/** An upright 720x1280 screen, as the boards are made for (a test takes it with @Config(qualifiers = UPRIGHT)). */
	protected static final String UPRIGHT = "w540dp-h960dp-port-tvdpi";
	protected final ArrayDeque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	protected OroBaduk root;

	@Before
	public void startServersAndReset() throws Exception {
		Servers.startAll();
		CNetwork.getInstance().close();
		CMyInfo._state = 0;
		CMyInfo._identy = -1;
		CMyInfo._isguest = false;
		CMyInfo._isevent = false;
		CMyInfo._dbi = new jp.or.torviren.ugen_tab.network.Protocol.TDBMOUIPkt();
		CMyInfo._dbi2 = new jp.or.torviren.ugen_tab.network.Protocol.TDBNowIPkt();
		OroBaduk.__topActivity = OroBaduk.__topAct = OroBaduk.__parentAct = null;
		OroBaduk.isNipp = false;
		// The host knows no media: every sound gets a short one.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	@After
	public void closeNetwork() {
		CNetwork.getInstance().close();
		CDBHandler.getInstance().closeDB();
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until cond holds, for at most 20 s. */
	protected static void waitUntil(String what, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			idle();
			if (cond.getAsBoolean())
				return;
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	@SuppressWarnings("unchecked")
	protected <T extends Activity> T top() {
		return (T) stack.peek().get();
	}

	protected <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<? extends Activity> below = stack.peek();
		if (below != null)
			below.pause();
		ActivityController<T> ac = Robolectric.buildActivity(cls, intent).setup();
		stack.push(ac);
		// once the new one shows, an opaque one stops the one below; a dialog or translucent one only pauses it
		TypedArray t = ac.get().obtainStyledAttributes(new int[] { android.R.attr.windowIsFloating, android.R.attr.windowIsTranslucent });
		if (below != null && !ac.get().isFinishing() && !t.getBoolean(0, false) && !t.getBoolean(1, false))
			below.stop();
		t.recycle();
		settle();
		return ac.get();
	}

	/** Builds the activity that the app started last, as the device would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T follow() {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue("no activity was started", i != null);
		try {
			return start((Class<T>) Class.forName(i.getComponent().getClassName()), i);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Removes finished activities from the top and resumes the one that comes back. */
	protected void settle() {
		ArrayList<ActivityController<? extends Activity>> gone = new ArrayList<>();
		while (stack.size() > 1 && stack.peek().get().isFinishing())
			gone.add(stack.pop().pause());
		// a finished activity below the top (CIntro under CLogin) leaves too
		stack.removeIf(ac -> ac != stack.peek() && ac.get().isFinishing() && destroyed(ac));
		// the one that comes back shows (a restart only acts on a stopped one) before the finished ones stop
		if (!gone.isEmpty())
			stack.peek().restart().resume();
		for (ActivityController<? extends Activity> ac : gone)
			ac.stop().destroy();
	}

	private static boolean destroyed(ActivityController<? extends Activity> ac) {
		ac.stop().destroy();
		return true;
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertTrue("view not enabled", v.isEnabled());
		v.performClick();
	}

	/** Starts the app: the lobby, then CIntro, then CLogin with the server list. */
	protected CLogin startApp() {
		root = start(OroBaduk.class, null);
		follow();
		CLogin login = follow();
		waitForServerList(login);
		return login;
	}

	/** Waits for what CLogin waits for: its _canAccess, set by the server list (54000); until then a button only asks again. */
	protected static void waitForServerList(CLogin login) {
		waitUntil("the server list", () -> ReflectionHelpers.<Boolean>getField(login, "_canAccess"));
	}

	/** Signs in a member and returns to the lobby. */
	protected void signIn(String id, String pwd) {
		CLogin login = startApp();
		((EditText) login.findViewById(R.id.uid)).setText(id);
		((EditText) login.findViewById(R.id.upwd)).setText(pwd);
		click(login, R.id.btn_login);
		waitUntil("the lobby", () -> login.isFinishing());
		settle();
		waitUntil("menu 0", () -> CMyInfo._state == 6);
	}

	/** A string resource of the app. */
	protected static String s(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** A paying member (language 2: a kind other than 0, 1, 5 before its expiry date), set in test code alone: the login stand-in answers every account as free. */
	protected static void payingMember() {
		CMyInfo._dbi.UKind = 2;
		CMyInfo._dbi.UDate = 20991231;
	}

	/** The saved game records, newest first. */
	protected static ArrayList<CGibo> gibos() {
		ArrayList<CGibo> l = new ArrayList<>();
		CDBHandler.getInstance().queryGiboList(l);
		return l;
	}

	/** Picks a lobby menu entry as a tap on its row. */
	protected static void pickMenu(OroBaduk root, int menu) {
		ListView lv = ((CList) root.findViewById(R.id.cmenulist)).getListView();
		lv.performItemClick(lv.getAdapter().getView(menu, null, lv), menu, menu);
		idle();
	}

	/** The first view under v (depth first) of this class whose text is label (any when label is null), or null. */
	@SuppressWarnings("unchecked")
	protected static <T extends View> T find(View v, Class<T> cls, String label) {
		if (cls.isInstance(v) && (label == null || ((TextView) v).getText().toString().equals(label)))
			return (T) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), cls, label);
				if (t != null)
					return t;
			}
		return null;
	}

	/** The first TextView under v that shows exactly this text, or null. */
	protected static View find(View v, String text) {
		return find(v, TextView.class, text);
	}

	/** Clicks the button with this text somewhere under v, which must be enabled, then idles. */
	protected static void clickText(View v, String text) {
		View b = find(v, text);
		assertNotNull("no button " + text, b);
		assertTrue("button not enabled: " + text, b.isEnabled() && b.isClickable());
		b.performClick();
		idle();
	}

	/** The one view of a title bar that shows this string. */
	protected static View titleButton(CTitleBar t, int text) {
		ArrayList<View> found = new ArrayList<>();
		t.findViewsWithText(found, t.getContext().getString(text), View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
		return found.get(0);
	}

	/** The texts of all TextViews under v, each followed by a space. */
	protected static String text(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText() + " ";
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(text(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	protected static String title(Activity a) {
		return ((CTitleBar) a.findViewById(R.id.ctitlebar)).GetTitle();
	}

	protected static CBoard board(Activity a) {
		return a.findViewById(R.id.board);
	}

	/** Whether the window shows all of v, no parent cutting it off; for a word, whether its parent leaves it room (Korean glyphs take about one em). */
	protected static boolean shows(View v) {
		Rect r = new Rect();
		if (!v.isShown() || !v.getGlobalVisibleRect(r) || r.width() < v.getWidth() || r.height() < v.getHeight())
			return false;
		if (!(v instanceof TextView))
			return true;
		TextView t = (TextView) v;
		View p = (View) t.getParent();
		return p.getWidth() - p.getPaddingLeft() - p.getPaddingRight() >= t.getTotalPaddingLeft() + t.getTotalPaddingRight() + t.getText().length() * t.getTextSize();
	}

	/** The contrast (1 to 21, as WCAG counts it) of v's text on the colour behind it: its and its parents' backgrounds, laid over each other (a picture by its first pixel). */
	protected static double contrast(TextView v) {
		double a = luminance(v.getCurrentTextColor()) + 0.05, b = luminance(behind(v)) + 0.05;
		return Math.max(a, b) / Math.min(a, b);
	}

	static int behind(View v) {
		Drawable d = v.getBackground();
		int c = d instanceof ColorDrawable ? ((ColorDrawable) d).getColor() : d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getPixel(0, 0) : 0;
		if (Color.alpha(c) == 255 || !(v.getParent() instanceof View))
			return c;
		int u = behind((View) v.getParent());
		float f = Color.alpha(c) / 255f;
		return Color.rgb((int) (Color.red(c) * f + Color.red(u) * (1 - f)), (int) (Color.green(c) * f + Color.green(u) * (1 - f)), (int) (Color.blue(c) * f + Color.blue(u) * (1 - f)));
	}

	static double luminance(int c) {
		double l = 0, w[] = { 0.2126, 0.7152, 0.0722 };
		for (int i = 0; i < 3; i++) {
			double s = (c >> (16 - 8 * i) & 0xFF) / 255.0;
			l += w[i] * (s <= 0.03928 ? s / 12.92 : Math.pow((s + 0.055) / 1.055, 2.4));
		}
		return l;
	}

	/** The dialog shown last, or null. */
	protected static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The message of the dialog shown last (after idling), or null. */
	protected static String message() {
		idle();
		AlertDialog d = dialog();
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	/** Waits for the dialog whose message holds text, then presses one of its buttons. */
	protected static void answer(String text, int button) {
		waitUntil("a box with " + text, () -> {
			AlertDialog d = dialog();
			return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).contains(text);
		});
		dialog().getButton(button).performClick();
		idle();
	}

	/** An auto-match request of this user. */
	protected static TOWPaPacket auto(TestClient c) {
		TOWPaPacket op = new TOWPaPacket();
		op.PktKind = 54000;
		op.PktSize = 10;
		op.IUID = (char) c.iuid;
		return op;
	}

	/** An end-of-game packet of this kind from this user for the game in slot. */
	protected static TGEndPacket gend(TestClient c, int slot, int kind, int indx) {
		TGEndPacket ge = new TGEndPacket();
		ge.PktKind = (char) kind;
		ge.PktSize = 12;
		ge.IUID = (char) c.iuid;
		ge.Game = (char) slot;
		ge.Indx = (char) indx;
		return ge;
	}
}
