/*
 * The popup's delete action removes the long-pressed book, deleting its cache if the session
 * setting says so. It then refreshes per the repository's dirty state and closes the popup as
 * dismissPopup does.
 */
package com.elridex.lkbunko;

import android.view.View;

class DeleteBookClickListener implements View.OnClickListener {

    DeleteBookClickListener(BookshelfPage host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.bookRepository.removeBook(host.selectedBookId, host.userSession.deleteCacheOnUnfavorite);
        host.refreshByMode();
        host.longPressPopup.dismiss();
        host.refreshLayout.setEnabled(true);
        host.popupShow = false;
        host.longPressing = false;
    }

    private final BookshelfPage host;
}
