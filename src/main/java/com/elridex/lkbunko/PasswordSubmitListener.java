/*
 * Handles taps on the submit button using the same password-match check as the editor action on
 * the repeat field.
 */
package com.elridex.lkbunko;

import android.graphics.Color;
import android.view.View;

class PasswordSubmitListener implements View.OnClickListener {
    final ChangePasswordPanel panel;

    PasswordSubmitListener(ChangePasswordPanel changePasswordPanel) {
        this.panel = changePasswordPanel;
    }

    @Override
    public void onClick(View v) {
        // On a mismatch, resetState runs first, which re-enables the fields and hides any earlier
        // tip, before the mismatch tip is shown.
        if (this.panel.newPassField.getText().toString().equals(this.panel.repeatPassField.getText().toString())) {
            this.panel.submit();
        } else {
            this.panel.resetState();
            this.panel.tipText.setVisibility(View.VISIBLE);
            this.panel.tipText.setText("两次输入的密码不相同");
            this.panel.tipText.setTextColor(Color.parseColor("#ff0000"));
        }
    }
}
