/*
 * Posted task that toggles the soft keyboard, using the input manager of the search popup reached
 * through the click listener that posted it.
 */
package com.elridex.lkbunko;

import android.view.inputmethod.InputMethodManager;

class ShowKeyboardRunnable implements Runnable {
	final ShowPopupListener outer;

	ShowKeyboardRunnable(ShowPopupListener showPopupListener) {
		outer = showPopupListener;
	}

	@Override
	public void run() {
		outer.outer.inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
