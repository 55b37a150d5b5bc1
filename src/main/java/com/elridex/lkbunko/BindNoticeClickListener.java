/*
 * A click on the bind notice hides it, which restores the shelf's normal top margin, and then
 * shows the bind-notice handler page.
 */
package com.elridex.lkbunko;

import android.view.View;

class BindNoticeClickListener implements View.OnClickListener {

    BindNoticeClickListener(BookshelfPage host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.hideBindNotice();
        host.bindNoticeHandler.show();
    }

    private final BookshelfPage host;
}
