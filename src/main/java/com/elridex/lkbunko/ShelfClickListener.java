package com.elridex.lkbunko;

import android.view.View;

/**
 * Every click opens the download page, whichever view was clicked.
 */
class ShelfClickListener implements View.OnClickListener {
    final BookshelfPage fragment;

    ShelfClickListener(BookshelfPage bookshelfFragment) {
        this.fragment = bookshelfFragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.downloadPage.show();
    }
}
