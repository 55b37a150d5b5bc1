/*
 * After each edit, refreshes the bind page's buttons for phone mode (mode 1) or for email mode
 * (any other value).
 */
package com.elridex.lkbunko;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Shared by the value and code fields. Any edit recomputes the buttons for the current mode.
 */
class BindTextWatcher implements TextWatcher{
	final BindPage page;
	BindTextWatcher(BindPage page){
		this.page = page;
	}
	@Override
	public void afterTextChanged(Editable s){
		// mode and both update methods are static on BindPage, so the stored page reference is not
		// used here.
		if(BindPage.mode==1)
			BindPage.updatePhoneButtons();
		else
			BindPage.updateEmailButtons();
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after){
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count){
	}
}
