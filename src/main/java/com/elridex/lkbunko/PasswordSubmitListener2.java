/*
 * When the confirm field fires an editor action, compares both password fields exactly. It either
 * calls submitChange or shows a red mismatch tip. Returning false leaves the action unconsumed, so
 * the framework may still apply its default handling.
 */
package com.elridex.lkbunko;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

class PasswordSubmitListener2 implements TextView.OnEditorActionListener {
	final ChangePasswordPanel2 panel;
	PasswordSubmitListener2(ChangePasswordPanel2 panel) {
		this.panel = panel;
	}
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (panel.passwordInput.getText().toString().equals(panel.rePasswordInput.getText().toString())) {
			panel.submitChange();
		} else {
			panel.enableInputs();
			panel.tipView.setVisibility(View.VISIBLE);
			panel.tipView.setText("两次输入的密码不相同");
			panel.tipView.setTextColor(Color.parseColor("#ff0000"));
		}
		return false;
	}
}
