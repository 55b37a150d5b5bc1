/*
 * Clears the page's popup-open flag when the popup it is attached to is dismissed.
 */
package com.elridex.lkbunko;

import android.widget.PopupWindow;

class PopupDismissListener implements PopupWindow.OnDismissListener {

	final BookDetailPage page;

	PopupDismissListener(BookDetailPage bookDetailPage) {
		this.page = bookDetailPage;
	}

	@Override
    public void onDismiss() {
        page.active = false;
    }
}
