// Stands in for: the three servers the app talks to (login 7447, game 7002, web 8080), started in this JVM for the tests and the README's start command.
package stubs;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Consumer;

import jp.or.torviren.ugen_tab.base.CMyInfo;

public class Servers {
	/** Data files, relative to the project directory (Maven's working directory). */
	static final Path DATA = Paths.get("stubs", "data");
	/**
	 * The running servers' stop action is kept in the system properties, so that a second
	 * startAll does nothing even from another class loader (Robolectric loads tests in its own).
	 */
	static final String KEY = "stubs.Servers.stop";
	static final String DROP = "stubs.GameServer.drop";

	public static void main(String[] args) throws Exception {
		startAll();
		System.out.println("stand-ins on 127.0.0.1: login 7447, game 7002, web 8080");
		Thread.currentThread().join();
	}

	public static synchronized void startAll() throws IOException {
		if (System.getProperties().get(KEY) != null)
			return;
		// Packet strings are encoded with CUtils.getEncoder(), which follows the language; the app runs in language 2.
		CMyInfo._lang = CMyInfo.LANG_JAPAN;
		LoginServer ls = new LoginServer();
		GameServer gs = new GameServer();
		WebServer ws = new WebServer();
		ls.start();
		gs.start();
		ws.start();
		System.getProperties().put(DROP, (Consumer<String>) gs::drop);
		System.getProperties().put(KEY, (Runnable) () -> {
			ls.stop();
			gs.stop();
			ws.stop();
		});
	}

	/** The game server closes the connections of the user name (for tests of a connection the server ends). */
	@SuppressWarnings("unchecked")
	public static void drop(String name) {
		((Consumer<String>) System.getProperties().get(DROP)).accept(name);
	}

	public static synchronized void stopAll() {
		System.getProperties().remove(DROP);
		Runnable r = (Runnable) System.getProperties().remove(KEY);
		if (r != null)
			r.run();
	}
}
