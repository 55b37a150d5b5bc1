/*
 * The notice's close button only hides the notice, which also zeroes the offset that
 * updateVisibleCovers subtracts.
 */
package com.elridex.lkbunko;

import android.view.View;

class BindNoticeCloseListener implements View.OnClickListener {

    BindNoticeCloseListener(BookshelfPage host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.hideBindNotice();
    }

    private final BookshelfPage host;
}
