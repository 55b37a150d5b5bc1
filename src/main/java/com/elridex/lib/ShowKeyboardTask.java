/*
 * Focuses the comment input and toggles the soft keyboard. It must run after the popup is on
 * screen so the input can take focus.
 */
package com.elridex.lib;

import android.view.inputmethod.InputMethodManager;

/**
 * Posted to the input's queue by PostPopup.show, so the keyboard comes up once the popup is shown.
 */
class ShowKeyboardTask implements Runnable {
	
	final PostPopup popup;
	
	ShowKeyboardTask(PostPopup p) {
		this.popup = p;
	}

	@Override
	public void run() {
		popup.commentInput.requestFocus();
		popup.pageNavigator.inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
}
