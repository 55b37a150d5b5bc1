/*
 * Re-checks the forgot-password form after each edit of a watched field. It reads the account text
 * from the panel's shared static input, classifies it as phone or email, and lets the matching
 * static helper enable or disable the code and submit buttons. Only afterTextChanged does any
 * work.
 */
package com.elridex.lkbunko;

import android.text.Editable;
import android.text.TextWatcher;

class AccountInputWatcher implements TextWatcher {
	final ForgetPasswordPanel panel;
	AccountInputWatcher(ForgetPasswordPanel panel) {
		this.panel = panel;
	}
	@Override
	public void afterTextChanged(Editable s) {
		String accountText = ForgetPasswordPanel.accountInput.getText().toString();
		if (accountText.length() == 11 && !ForgetPasswordPanel.isEmail(accountText)) {
			ForgetPasswordPanel.accountType = 1;
		} else {
			ForgetPasswordPanel.accountType = 2;
		}
		if (ForgetPasswordPanel.accountType == 1) {
			ForgetPasswordPanel.updatePhoneState(accountText);
		} else {
			ForgetPasswordPanel.updateEmailState(accountText);
		}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
