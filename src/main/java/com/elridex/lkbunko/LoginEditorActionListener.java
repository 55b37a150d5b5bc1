/*
 * Submits the login form when the keyboard's Done action fires. Returning false keeps the default
 * editor handling, such as closing the keyboard.
 */
package com.elridex.lkbunko;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class LoginEditorActionListener implements TextView.OnEditorActionListener {

	final LoginPanel owner;

	LoginEditorActionListener(final LoginPanel owner) {
		this.owner = owner;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			owner.submitLogin();
		}
		return false;
	}
}
