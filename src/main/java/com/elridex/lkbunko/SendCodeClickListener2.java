/*
 * Click handler for the send-code button: starts a code request only while the button is enabled,
 * then disables it.
 */
package com.elridex.lkbunko;

import android.view.View;

class SendCodeClickListener2 implements View.OnClickListener {
	final UnbindPage host;
	SendCodeClickListener2(UnbindPage inHost){
		host=inHost;
	}
	@Override
	public void onClick(View v) {
		if (UnbindPage.sendCodeButton.isEnabled()) {
			 host.requestPreUnbind();
			 UnbindPage.sendCodeButton.setEnabled(false);
		 } 
	}
}
