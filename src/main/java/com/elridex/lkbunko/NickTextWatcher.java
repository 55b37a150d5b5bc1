/*
 * Text watcher that sets whether the nickname save button is enabled after each edit.
 */
package com.elridex.lkbunko;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Save is enabled only while the nickname field is non-empty.
 */
class NickTextWatcher implements TextWatcher{
	final NickPage page;
	NickTextWatcher(NickPage page){
		this.page = page;
	}
	@Override
	public void afterTextChanged(Editable s){
		// Reads the field itself rather than the Editable passed in. Any length enables the
		// button, even a name of only spaces.
		if(page.nickInput.getText().length()>0)
			page.nickButton.setEnabled(true);
		else
			page.nickButton.setEnabled(false);
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after){
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count){
	}
}
