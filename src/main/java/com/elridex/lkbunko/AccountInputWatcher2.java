/*
 * A text watcher whose only work is to call the panel's updateSubmitState on each change; the
 * before and after hooks are empty. Because it holds the panel, one instance can serve several
 * fields.
 */
package com.elridex.lkbunko;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Shared by both password fields, so any edit re-checks whether the change can be submitted.
 */
class AccountInputWatcher2 implements TextWatcher {
	final ChangePasswordPanel2 panel;
	AccountInputWatcher2(ChangePasswordPanel2 panel) {
		this.panel = panel;
	}
	@Override
	public void afterTextChanged(Editable s) {
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		panel.updateSubmitState();
	}
}
