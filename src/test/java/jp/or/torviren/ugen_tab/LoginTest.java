package jp.or.torviren.ugen_tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jp.or.torviren.ugen_tab.base.CMyInfo;
import jp.or.torviren.ugen_tab.common.CUserMgr;

import org.junit.Test;

public class LoginTest extends AppTestBase {
	@Test
	public void memberSignsInAndLobbyListsWaitingUsers() {
		signIn("taro", "taro123");
		assertEquals("Taro", CMyInfo._dbi.Nick);
		waitUntil("the user list", () -> CUserMgr.getInstance().lookupByName("taro") != null);
	}
}
