package com.elridex.lkbunko;

import android.view.View;

class ShowDialogClickListener implements View.OnClickListener {
    final BookDetailPage owner;

    ShowDialogClickListener(BookDetailPage o) {
        owner = o;
    }

    @Override
    public void onClick(View v) {
        // Opens the comment list of this book, titled with its name.
        owner.navigator.commentListPage.openWithTitle(owner.settings.shareTitle, owner.bookId);
    }
}
