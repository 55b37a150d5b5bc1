/*
 * Attached to both the popup's cancel button and its background. It closes the long-press popup,
 * re-enables pull-to-refresh and clears popupShow and longPressing.
 */
package com.elridex.lkbunko;

import android.view.View;

class PopupCancelClickListener implements View.OnClickListener {

    PopupCancelClickListener(BookshelfPage host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.longPressPopup.dismiss();
        host.refreshLayout.setEnabled(true);
        host.popupShow = false;
        host.longPressing = false;
    }

    private final BookshelfPage host;
}
