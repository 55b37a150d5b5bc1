package com.elridex.lkbunko;

import android.support.v4.widget.SwipeRefreshLayout;

class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final BookshelfFragment fragment;

    RefreshListener(BookshelfFragment bookshelfFragment) {
        this.fragment = bookshelfFragment;
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh maps sync mode 0 to 3 and 2 to 1. The 3 does not match the second check,
        // so no value is changed twice.
        if (this.fragment.bookRepository.syncMode == 0) {
            this.fragment.bookRepository.syncMode = 3;
        }

        if (this.fragment.bookRepository.syncMode == 2) {
            this.fragment.bookRepository.syncMode = 1;
        }

        this.fragment.refreshByMode();
    }
}
