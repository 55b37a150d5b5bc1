/*
 * Dismiss listener that clears the popup's showing flag, however the popup was closed.
 */
package com.elridex.lib;

import android.widget.PopupWindow;

class DeletePopupDismissListener implements PopupWindow.OnDismissListener {
	final DeletePopup popup;
	
	DeletePopupDismissListener(DeletePopup p) {
		this.popup = p;
	}

	@Override
	public void onDismiss() {
		popup.showing = false;
	}
}
