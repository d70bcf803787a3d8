package com.braronor.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import server.BackendServer;

/** Starts the backend replacement, from its seeded state, around each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected BackendServer server;

	@Before
	public void startServer() {
		server = BackendServer.start(9000);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until done is true; fails after 5 s. */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/** The app's worker threads that sit in Looper.loop. */
	protected static Set<Thread> loopingWorkers() {
		Set<Thread> found = new HashSet<>();
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			boolean loops = false, app = false;
			for (StackTraceElement f : e.getValue()) {
				loops |= f.getClassName().equals("android.os.Looper") && f.getMethodName().equals("loop");
				app |= f.getClassName().startsWith("com.braronor.app.");
			}
			if (loops && app) {
				found.add(e.getKey());
			}
		}
		return found;
	}

	/** Lets 5 s pass, then fails if a worker thread that is not in before still loops. */
	protected static void assertWorkersEnded(Set<Thread> before) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Thread.sleep(300);
		Set<Thread> left = loopingWorkers();
		left.removeAll(before);
		if (!left.isEmpty()) {
			throw new AssertionError("worker threads still loop: " + left);
		}
	}

	/** Stores the seeded user's login in "userInfo", as LoginActivity does. */
	protected static void logIn() {
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
				.putString("name", "13812345678").putString("mima", "123456").putString("uid", "1")
				.putString("mobile", "13812345678").putString("avatar", "").putString("approve", "0")
				.commit();
	}
}
