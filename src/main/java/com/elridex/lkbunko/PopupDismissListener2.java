/*
 * Clears the long-press and popup flags whenever the popup closes, so taps open details again.
 */
package com.elridex.lkbunko;

import android.widget.PopupWindow;

class PopupDismissListener2 implements PopupWindow.OnDismissListener {
	final DownloadPage owner;

	PopupDismissListener2(DownloadPage downloadPage) {
		this.owner = downloadPage;
	}
	@Override
	public void onDismiss() {
		owner.longPressActive = false;
		owner.popupShowing = false;
	}
}
