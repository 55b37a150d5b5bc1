package com.elridex.lkbunko;

import android.view.Gravity;
import android.view.View;

class BookLongClickListener implements View.OnLongClickListener {
    final BookshelfPage fragment;

    BookLongClickListener(BookshelfPage bookFragment) {
        this.fragment = bookFragment;
    }

    /**
     * Opens the popup for the pressed cover, whose tag must be a Long book id. Pull-to-refresh is
     * disabled while it is shown.
     */
    @Override
    public boolean onLongClick(View view) {
        this.fragment.refreshLayout.setEnabled(false);
        // BookTouchListener checks popupShow so that lifting the finger does not also open the
        // book.
        this.fragment.popupShow = true;
        this.fragment.longPressing = true;
        this.fragment.selectedBookId = (Long) view.getTag();
        if (this.fragment.userSession.globalNight) {
            this.fragment.globalNightView.setVisibility(View.VISIBLE);
        } else {
            this.fragment.globalNightView.setVisibility(View.GONE);
        }

        this.fragment.longPressPopup.showAtLocation(view, Gravity.BOTTOM, 10, 10);
        this.fragment.longPressPopup.update(0, 0, -1, -1);
        this.fragment.longPressPopup.setFocusable(true);
        // The long click is left unconsumed. Opening on release is blocked by popupShow
        // instead.
        return false;
    }
}
