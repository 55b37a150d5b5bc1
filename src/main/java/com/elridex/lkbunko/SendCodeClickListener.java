/*
 * Sends a code request only while the code button is enabled, then disables it so a repeated tap
 * cannot send a second request before the reply.
 */
package com.elridex.lkbunko;

import android.view.View;

class SendCodeClickListener implements View.OnClickListener {
	final ForgetPasswordPanel panel;
	SendCodeClickListener(ForgetPasswordPanel panel) {
		this.panel = panel;
	}
	@Override
	public void onClick(View v) {
		if (ForgetPasswordPanel.codeButton.isEnabled()) {
			panel.requestVerifyCode();
			ForgetPasswordPanel.codeButton.setEnabled(false);
		}
	}
}
