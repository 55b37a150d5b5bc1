/*
 * Re-checks the login button on every edit to either field, so it is enabled only while both user
 * and password are non-empty; the before and after callbacks do nothing.
 */
package com.elridex.lkbunko;

import android.text.Editable;
import android.text.TextWatcher;

class LoginTextWatcher
	implements TextWatcher
{

	final LoginPanel owner;

	LoginTextWatcher(LoginPanel loginpanel)
	{
		owner = loginpanel;
	}


	@Override
	public void afterTextChanged (Editable editable) {
	}

	@Override
	public void beforeTextChanged (CharSequence text, int start, int count, int after) {
	}

	@Override
	public void onTextChanged (CharSequence text, int start, int before, int count) {
		owner.updateSubmitState();
	}



}
