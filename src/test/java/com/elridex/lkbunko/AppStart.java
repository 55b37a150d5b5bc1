/*
 * Launches the app the way the launcher would and saves a PNG of the main screen. It starts the
 * stub server, writes its root into the app's shared preferences, and builds the launcher activity
 * from the package's own launch intent. It then builds whichever activity that one started and
 * draws its window into a bitmap. The server has to be running and the preference written before
 * the first activity is built. The server is stopped in the finally block even when a step throws.
 */
package com.elridex.lkbunko;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.elridex.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app in its host, Robolectric, as the launcher does: the MAIN/LAUNCHER activity (the splash),
 * then the activity it starts (MainActivity), with the stub server running here and the app's serverUrl
 * setting pointing at it, on a 360x640 dp phone screen. Once the main screen has loaded it writes the window
 * to target/screen.png (or -Dscreen.png=FILE). Not a test: run it with
 * mvn -B -ntp test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
	@Test
	public void start() throws Exception {
		// The port comes from the server.port system property, or 0 when that is unset; the URL
		// stored below is read back from server.root().
		StubServer server = StubServer.start(Integer.getInteger("server.port", 0));
		try {
			Context app = RuntimeEnvironment.getApplication();
			// commit() writes synchronously, so the setting is in place before the launcher
			// activity is built and reads it.
			app.getSharedPreferences("com.elridex.lkbunko.shareobject", Context.MODE_PRIVATE).edit()
					.putString("serverUrl", server.root()).commit();

			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Class<? extends Activity> first = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
			Activity splash = Robolectric.buildActivity(first, launch).setup().get();
			// 600 ms of looper time gives the splash its chance to start the next activity;
			// getNextStartedActivity returns null if it has not, and the next line would then
			// throw.
			run(600);
			Intent next = shadowOf(splash).getNextStartedActivity();
			Class<? extends Activity> second = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			Activity main = Robolectric.buildActivity(second, next).setup().get();
			// 3000 ms, in 50 ms steps, for the main screen's requests to reach the stub server and
			// for their replies to be handled on the main thread.
			run(3000);

			View decor = main.getWindow().getDecorView();
			// The decor view was laid out by setup() under the configured w360dp-h640dp-xhdpi
			// qualifiers, so its size is that screen's size.
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			File png = new File(System.getProperty("screen.png", "target/screen.png")).getAbsoluteFile();
			png.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screen written to " + png);
		} finally {
			server.stop();
		}
	}

	/** Runs the main thread for about ms of app time, letting the server's replies come back. */
	private static void run(long ms) throws InterruptedException {
		// Each step moves the looper's clock 50 ms and then sleeps 20 ms of real time so HTTP
		// threads can reply; run(600) makes 12 steps.
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}
}
