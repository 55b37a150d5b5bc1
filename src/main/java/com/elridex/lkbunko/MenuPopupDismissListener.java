/*
 * Clears the page's popup-open flag whenever the menu popup is dismissed, by any means.
 */
package com.elridex.lkbunko;

import android.widget.PopupWindow;

class MenuPopupDismissListener implements PopupWindow.OnDismissListener {

	final BookDetailPage page;

	MenuPopupDismissListener(BookDetailPage bookDetailPage) {
		this.page = bookDetailPage;
	}

	@Override
    public void onDismiss() {
        page.active = false;
    }
}
