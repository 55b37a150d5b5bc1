/*
 * The popup's detail action opens the long-pressed book's detail page with true as the second
 * argument. It then closes the popup and clears the same flags dismissPopup does.
 */
package com.elridex.lkbunko;

import android.view.View;

class DetailClickListener implements View.OnClickListener {

    DetailClickListener(BookshelfPage host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.bookDetailPage.openBook(host.selectedBookId, true);
        host.longPressPopup.dismiss();
        host.refreshLayout.setEnabled(true);
        host.popupShow = false;
        host.longPressing = false;
    }

    private final BookshelfPage host;
}
