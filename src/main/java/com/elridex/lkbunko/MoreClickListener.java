/*
 * The More button always shows the account panel, even for guests, unlike a click on the user
 * name.
 */
package com.elridex.lkbunko;

import android.view.View;

class MoreClickListener implements View.OnClickListener {

    MoreClickListener(BookshelfPage host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.accountPanel.show();
    }

    private final BookshelfPage host;
}
