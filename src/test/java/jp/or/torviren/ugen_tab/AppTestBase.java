package jp.or.torviren.ugen_tab;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayDeque;
import java.util.function.BooleanSupplier;

import jp.or.torviren.ugen_tab.base.CDBHandler;
import jp.or.torviren.ugen_tab.base.CMyInfo;
import jp.or.torviren.ugen_tab.login.CLogin;
import jp.or.torviren.ugen_tab.network.CNetwork;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.Servers;

/** Starts the stand-ins and drives the app the way a device would: each started activity is built, the one below pauses. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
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
		if (!stack.isEmpty())
			stack.peek().pause();
		ActivityController<T> ac = Robolectric.buildActivity(cls, intent).setup();
		stack.push(ac);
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
		boolean popped = false;
		while (stack.size() > 1 && stack.peek().get().isFinishing()) {
			stack.pop().pause().stop().destroy();
			popped = true;
		}
		// a finished activity below the top (CIntro under CLogin) leaves too
		stack.removeIf(ac -> ac != stack.peek() && ac.get().isFinishing() && destroyed(ac));
		if (popped)
			stack.peek().resume();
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

	/** Starts the app: the lobby, then CIntro, then CLogin with its buttons enabled. */
	protected CLogin startApp() {
		root = start(OroBaduk.class, null);
		follow();
		CLogin login = follow();
		waitUntil("the server list", () -> ((Button) login.findViewById(R.id.btn_login)).isEnabled());
		return login;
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
}
