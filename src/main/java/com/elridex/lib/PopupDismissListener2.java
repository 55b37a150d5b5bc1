/*
 * When the share popup closes, resets the book page or clears the reader's busy state, depending
 * on the current page name; other pages get nothing.
 */
package com.elridex.lib;

import android.widget.PopupWindow;

class PopupDismissListener2 implements PopupWindow.OnDismissListener {

	final SharePopup host;

	PopupDismissListener2(SharePopup popup) {
		this.host = popup;
	}

	public void onDismiss() {
		if (this.host.pageNavigator.currentPageName().equals("Pbook"))
			this.host.bookPage.resetActive();
		else if (this.host.pageNavigator.currentPageName().equals("Preader")) {
			this.host.reader.clearBusy();
		}
	}
}
