/*
 * Requests a code through BindPage and disables the static codeButton, so further clicks do
 * nothing while it stays disabled.
 */
package com.elridex.lkbunko;

import android.view.View;
import android.view.View.OnClickListener;

class MenuClickListener implements OnClickListener {
	final BindPage owner;

	MenuClickListener(BindPage parent) {
		this.owner = parent;
	}

	@Override
	public void onClick(View v) {
		if (BindPage.codeButton.isEnabled()) {
			owner.requestCode();
			BindPage.codeButton.setEnabled(false);
		}
	}
}
