/*
 * Base for the app's UI tests: each test gets a fresh stub server, a serverUrl preference pointing
 * at it, an emptied lkbunko folder on external storage, and a started MainActivity. Subclasses
 * prepare through beforeLaunch, which runs after the server is up and before the activity exists.
 * After each test the class waits until no app thread is busy, and only then stops the server. The
 * static helpers drive the main looper by hand because the app's requests run on real threads over
 * real sockets, and tests must wait for replies by polling.
 */
package com.elridex.lkbunko;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.elridex.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Starts the stub server, points the app's server setting at it and starts MainActivity as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Stopped in stopServer; a test that starts a new server must assign it here so that the new
	 * one is the one stopped.
	 */
	protected StubServer server;
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public void startServerAndApp() throws Exception {
		server = StubServer.start(0);
		prefs().edit().putString("serverUrl", server.root()).commit();
		// A phone has its external storage mounted; the app's files there outlive a test, so each starts without them.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		delete(new File(Environment.getExternalStorageDirectory(), "lkbunko"));
		// Runs after the server and preference exist, so a hook can call the server, and before
		// buildActivity, so what it writes is seen at startup.
		beforeLaunch();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		idle();
	}

	/** Hook for a test class to set prefs or files before MainActivity starts. */
	protected void beforeLaunch() throws Exception {
	}

	@After
	public void stopServer() throws Exception {
		finishAppWork();
		server.stop();
	}

	/**
	 * Lets the app's requests and downloads end and runs their replies, so that none of them runs in the next
	 * test: a reply posted after a test has ended lands on the next test's main looper.
	 */
	private static void finishAppWork() throws Exception {
		long end = System.currentTimeMillis() + 30000;
		// Three quiet rounds in a row are needed, because a thread may start between two checks;
		// any busy round resets the count to 0, and the 30 s limit fails the test instead of
		// hanging it.
		for (int quiet = 0; quiet < 3; ) {
			idle();
			List<Thread> busy = busyThreads();
			quiet = busy.isEmpty() ? quiet + 1 : 0;
			if (System.currentTimeMillis() > end) {
				fail("the app's work did not end: " + busy);
			}
			Thread.sleep(20);
		}
		idle();
	}

	/**
	 * The threads that run the app's or its libraries' code, or a pool task, or have just started: what is left
	 * is the main thread, the stub server's threads and threads that wait for work.
	 */
	private static List<Thread> busyThreads() {
		List<Thread> busy = new ArrayList<>();
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			Thread t = e.getKey();
			StackTraceElement[] stack = e.getValue();
			// Skips the calling thread, threads with no group (a terminated thread has none) and
			// JVM threads in the system group.
			if (t == Thread.currentThread() || t.getThreadGroup() == null || "system".equals(t.getThreadGroup().getName())) {
				continue;
			}
			// A runnable thread with no frames yet is counted as busy: it has only just started.
			boolean working = stack.length == 0 && t.getState() == Thread.State.RUNNABLE;
			for (StackTraceElement f : stack) {
				String c = f.getClassName();
				// A stub server frame, or a pool worker blocked in getTask, marks the thread idle
				// wherever it appears on the stack, overriding frames already seen.
				if (c.startsWith("com.elridex.stubserver.") || f.getMethodName().equals("getTask")
						&& c.equals("java.util.concurrent.ThreadPoolExecutor")) {
					working = false;
					break;
				}
				// Otherwise any app, com.loopj or com.nostra13 frame, or a pool worker inside
				// runWorker, marks the thread busy.
				working |= c.startsWith("com.elridex.") || c.startsWith("com.loopj.") || c.startsWith("com.nostra13.")
						|| f.getMethodName().equals("runWorker") && c.equals("java.util.concurrent.ThreadPoolExecutor");
			}
			if (working) {
				busy.add(t);
			}
		}
		return busy;
	}

	private static void delete(File f) {
		File[] in = f.listFiles();
		// Depth-first, so children go before their folder, since File.delete removes only empty
		// directories; listFiles is null for a plain file or a missing path, which ends the
		// recursion.
		for (int i = 0; in != null && i < in.length; i++) {
			delete(in[i]);
		}
		f.delete();
	}

	protected static android.content.SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication()
				.getSharedPreferences("com.elridex.lkbunko.shareobject", Context.MODE_PRIVATE);
	}

	/** Runs what is due on the main thread, including replies the HTTP threads posted. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets time pass on the main thread (animations, delayed runnables). */
	protected static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
	}

	/** Waits, running the main thread, until the condition holds (requests go over real sockets). */
	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// 15 s of wall time; each round advances the looper 50 ms but sleeps only 20 ms, so the
		// app sees more time pass than the wall clock does.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			idleFor(50);
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	protected <T extends View> T view(int id) {
		return activity.findViewById(id);
	}

	protected static void click(View v) {
		// performClick returns false when no click listener was called, so a view with nothing
		// wired to clicks fails the test here.
		if (!v.performClick()) {
			fail("view " + v + " took no click");
		}
		idle();
	}
}
