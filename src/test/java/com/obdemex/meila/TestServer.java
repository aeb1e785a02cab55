package com.obdemex.meila;

import android.os.Looper;

import com.obdemex.meila.tool.HttpUrlConnectionUtil;

import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server stand-in once per test JVM and points the app at it.
 */
public class TestServer {

	/**
	 * One server is shared by every test in the JVM.
	 */
	private static StubServer server;

	public static synchronized StubServer start() {
		if (server == null) {
			// Port 0 lets the system pick a free port.
			server = StubServer.start(0);
		}
		// The URLs are reassigned on every call because these static fields are shared across
		// tests. Pictures use the same base.
		HttpUrlConnectionUtil.WEB_URL = "http://localhost:" + server.port();
		HttpUrlConnectionUtil.WEB_URL_HTML = HttpUrlConnectionUtil.WEB_URL;
		return server;
	}

	/** Idles the main looper until the app's worker threads have made the condition true. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// idle() runs the main-thread tasks that are due without moving the clock, then the
			// condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			Thread.sleep(20);
		}
	}
}
