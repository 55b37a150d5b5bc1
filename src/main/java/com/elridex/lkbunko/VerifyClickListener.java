/*
 * Forwards submit taps to submitAccount, which checks nothing itself; the button's enabled state,
 * kept by the panel's helpers, is the gate.
 */
package com.elridex.lkbunko;

import android.view.View;

class VerifyClickListener implements View.OnClickListener {
	final ForgetPasswordPanel panel;
	VerifyClickListener(ForgetPasswordPanel panel) {
		this.panel = panel;
	}
	@Override
	public void onClick(View v) {
		panel.submitAccount();
	}
}
