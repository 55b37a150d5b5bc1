/*
 * Dismiss callback of the comment popup: it clears the popup's showing flag and cancels any
 * outstanding request.
 */
package com.elridex.lib;

import android.widget.PopupWindow;

class PopupDismissListener implements PopupWindow.OnDismissListener {
	final PostPopup popup;
	
	PopupDismissListener(PostPopup p) {
		this.popup = p;
	}

	@Override
	public void onDismiss() {
		// Runs on every dismissal path; a comment still being sent is dropped with the popup.
		popup.showing = false;
		popup.cancelRequest();
	}
}
