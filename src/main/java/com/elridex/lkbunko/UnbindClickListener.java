/*
 * Click handler for the submit button; sends the unbind request with the entered code.
 */
package com.elridex.lkbunko;

import android.view.View;

class UnbindClickListener implements View.OnClickListener {
	final UnbindPage host;
	UnbindClickListener(UnbindPage inHost){
		host=inHost;
	}
	@Override
	public void onClick(View v) {
		host.requestUnbind();
	}

}
