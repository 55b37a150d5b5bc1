package com.elridex.lkbunko;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.util.ReflectionHelpers;


/** Touch helpers for the job tests: taps, drags and the back key, sent as a user's finger would send them. */
public abstract class UiTestBase extends AppTestBase {
	/** A finger put down on the view's centre and lifted there (for views that act on touches, not clicks). */
	protected static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** Drags a finger across the window from (x0, y0) to (x1, y1), in window pixels, in about 100 ms. */
	protected void drag(float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++) {
			activity.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		}
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x1, y1, 0));
		idle();
	}

	/** A swipe to the right across most of the width, the app's back gesture. */
	protected void swipeRight() {
		int w = activity.getWindow().getDecorView().getWidth();
		int h = activity.getWindow().getDecorView().getHeight();
		drag(w * 0.05f, h / 2f, w * 0.9f, h / 2f);
	}

	protected void pressBack() {
		activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
				new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		idle();
	}

	/**
	 * Lets a second pass with the window drawn at about 60 frames a second, as a screen would draw it: view
	 * animations and scrolls only move on when drawn.
	 */
	protected void settle() {
		View decor = activity.getWindow().getDecorView();
		Canvas screen = new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
				Bitmap.Config.ARGB_8888));
		Object attachInfo = ReflectionHelpers.getField(decor, "mAttachInfo");
		for (int t = 0; t < 1000; t += 16) {
			idleFor(16);
			ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
			decor.draw(screen);
		}
	}


	protected String page() {
		return activity.pageNavigator.currentPageName();
	}

	/** Whether the group shows a text view with exactly this text. */
	protected static boolean showsText(ViewGroup g, String text) {
		for (int i = 0; i < g.getChildCount(); i++) {
			View c = g.getChildAt(i);
			if (c instanceof TextView && text.equals(((TextView) c).getText().toString()) && c.isShown()) {
				return true;
			}
			if (c instanceof ViewGroup && showsText((ViewGroup) c, text)) {
				return true;
			}
		}
		return false;
	}

	/** Waits for the index page to show the server's data, then taps the index item of that id. */
	protected void openFromIndex(int id) throws Exception {
		waitFor("index item " + id, () -> activity.indexController.contentLayout.findViewById(id) != null);
		tap(activity.indexController.contentLayout.findViewById(id));
		settle();
	}
}
