/*
 * Starts the lobby from cold and follows its launch chain: OroBaduk shows the CMenu fragment and
 * starts CIntro, CIntro opens the database and finishes, and the next activity started is CLogin.
 */
package jp.or.torviren.ugen_tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import jp.or.torviren.ugen_tab.base.CDBHandler;
import jp.or.torviren.ugen_tab.common.CMenu;
import jp.or.torviren.ugen_tab.login.CIntro;
import jp.or.torviren.ugen_tab.login.CLogin;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {
	@Test
	public void lobbyShowsMenuAndIntroOpensDatabaseThenLogin() {
		root = start(OroBaduk.class, null);
		assertNotNull(root.getSupportFragmentManager().findFragmentById(R.id.cmenu));
		assertTrue(root.getSupportFragmentManager().findFragmentById(R.id.cmenu) instanceof CMenu);
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CIntro.class.getName(), i.getComponent().getClassName());
		// The Intent that OroBaduk recorded is handed to start, so CIntro runs with whatever that
		// Intent carries.
		CIntro intro = start(CIntro.class, i);
		assertTrue(CDBHandler.getInstance().isOpen());
		assertTrue(intro.isFinishing());
		CLogin login = follow();
		assertNotNull(login);
	}
}
