/*
 * Closes the cache-download popup, marks the queued volumes as downloading on the page, then
 * clears the popup-open flag.
 */
package com.elridex.lkbunko;

import android.view.View;

class DismissPopupClickListener implements View.OnClickListener {

	final BookDetailPage page;

	DismissPopupClickListener(BookDetailPage bookDetailPage) {
		this.page = bookDetailPage;
	}

	@Override
    public void onClick(View v) {
        page.cacheDownPopup.dismiss();
        page.markVolumesDownloading();
        page.active = false;
    }
}
