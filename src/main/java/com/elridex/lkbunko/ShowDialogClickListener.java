package com.elridex.lkbunko;

import android.view.View;

class ShowDialogClickListener implements View.OnClickListener {
    final BookPage owner;

    ShowDialogClickListener(BookPage o) {
        owner = o;
    }

    @Override
    public void onClick(View v) {
        // Opens the shared dialog using this book's id and dialog data.
        owner.navigator.dialogHelper.show(owner.shareInfo.dialogData, owner.bookId);
    }
}
