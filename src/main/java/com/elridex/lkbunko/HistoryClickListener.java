/*
 * The history button opens the book list page in its "history" mode, with 0 as the second
 * argument.
 */
package com.elridex.lkbunko;

import android.view.View;

class HistoryClickListener implements View.OnClickListener {

    HistoryClickListener(BookshelfPage host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.bookListPage.openList("history", 0);
    }

    private final BookshelfPage host;
}
