package com.prilaren;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import appserver.AppServer;

import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The server stand-in, started once on the port of the app's server setting, and a wait that
 * lets the main looper run.
 */
public final class TestSupport {

	private static AppServer server;

	public static synchronized AppServer server() throws Exception {
		if (server == null) {
			server = new AppServer(URI.create(System.getProperty("voicego.server")).getPort());
		}
		return server;
	}

	// runs the main looper until the condition holds, for at most ten seconds
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			// the host's clock moves only with the looper: keep it in step with the real one
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}
}
