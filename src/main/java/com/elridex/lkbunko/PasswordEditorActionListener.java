/*
 * Handles the editor action on the repeat-password field. It submits when the new and repeated
 * passwords match and otherwise shows a red mismatch tip.
 */
package com.elridex.lkbunko;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

class PasswordEditorActionListener implements TextView.OnEditorActionListener {
    final ChangePasswordPanel panel;

    PasswordEditorActionListener(ChangePasswordPanel changePasswordPanel) {
        this.panel = changePasswordPanel;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The texts are compared as plain strings. Two empty fields count as equal, so submit runs
        // without any length check here.
        if (this.panel.newPassField.getText().toString().equals(this.panel.repeatPassField.getText().toString())) {
            this.panel.submit();
        } else {
            this.panel.resetState();
            this.panel.tipText.setVisibility(View.VISIBLE);
            this.panel.tipText.setText("两次输入的密码不相同");
            this.panel.tipText.setTextColor(Color.parseColor("#ff0000"));
        }

        // Returning false lets the framework also apply its default handling of the action.
        return false;
    }
}
