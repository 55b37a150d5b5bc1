/*
 * Closes the long-press popup; bound to both its cancel button and its outer area.
 */
package com.elridex.lkbunko;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
	final DownloadPage owner;

	DismissClickListener(DownloadPage downloadPage) {
		this.owner = downloadPage;
	}
	@Override
	public void onClick(View v) {
		owner.longPressPopup.dismiss();
	}
}
