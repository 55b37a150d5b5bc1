/*
 * Click handler that calls submitBind() on the BindPage it was built with.
 */
package com.elridex.lkbunko;

import android.view.View;
import android.view.View.OnClickListener;

class HeaderClickListener implements OnClickListener {
	final BindPage host;

	HeaderClickListener(BindPage parent) {
		this.host = parent;
	}

	@Override
	public void onClick(View v) {
		host.submitBind();
	}
}
