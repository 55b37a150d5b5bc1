/*
 * Passes every text change straight to its ChangePasswordPanel, which reads all three fields
 * itself and decides whether submit is enabled; the watcher holds nothing but the panel reference.
 */
package com.elridex.lkbunko;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Shared by the three password fields; every edit re-evaluates the submit button.
 */
class PasswordTextWatcher implements TextWatcher {
    final ChangePasswordPanel panel;

    PasswordTextWatcher(ChangePasswordPanel changePasswordPanel) {
        this.panel = changePasswordPanel;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // onTextChanged runs after the text has changed, so the panel already sees the new value.
        this.panel.updateSubmitState();
    }
}
