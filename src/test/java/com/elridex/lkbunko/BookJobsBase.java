/*
 * Helpers shared by the book list and book detail tests, all acting on the activity that
 * AppTestBase started. texts walks a view tree and gathers every TextView's text in child order,
 * which is how tests find what a page shows. tap, back and openBookFromList act as a user would,
 * and onPage waits for a page switch to end, because a page still sliding in is not yet usable.
 */
package com.elridex.lkbunko;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import java.util.ArrayList;
import java.util.List;

/** What the book list and book detail tests share: reading the texts a user sees, taps, pages and back. */
public abstract class BookJobsBase extends AppTestBase {

	static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// Depth-first in child order, so positions in the result follow the layout's child order,
		// not where views sit on screen.
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** A finger down and up on the spot, for the views that take touches and not clicks. */
	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// Down and up at (5, 5) in the view's own coordinates, 50 ms apart, well under the
		// long-press delay, so the view sees a tap.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		idle();
	}

	/** Waits until the named page is on top and its switch animation has ended. */
	void onPage(String name) throws Exception {
		waitFor("page " + name, () -> name.equals(activity.pageNavigator.currentPageName()) && !activity.pageNavigator.isAnimating());
	}

	void back() throws Exception {
		// Back is sent only when no page switch is running, so it acts on the page fully on top.
		waitFor("no animation", () -> !activity.pageNavigator.isAnimating());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	List<String> listTexts() {
		// Includes the list's footer text, such as "没有更多内容啦~", along with the titles.
		return texts(view(R.id.pageListList));
	}

	void waitForList(String what) throws Exception {
		waitFor(what + " in the list", () -> listTexts().contains(what));
	}

	/** Opens the latest list from the search tab and taps the book's cover, as a user does. */
	void openBookFromList(int id, String name) throws Exception {
		click(view(R.id.pageSearchIcon1));
		onPage("Plist");
		// Covers have the book id as view id; the list loads over the network, so the cover is
		// waited for.
		waitFor("cover " + id, () -> view(R.id.pageListList).findViewById(id) != null);
		tap(view(R.id.pageListList).findViewById(id));
		onPage("Pbook");
		// The page counts as loaded when the title matches and at least one volume row exists.
		waitFor("book " + name, () -> name.equals(text(R.id.bookTitle)) && ((ViewGroup) view(R.id.bookVolList)).getChildCount() > 0);
	}
}
