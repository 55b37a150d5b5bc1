/*
 * Responds to a pull-to-refresh on the shelf by adjusting bookRepository.dirtyState and then
 * calling refreshByMode.
 */
package com.elridex.lkbunko;

import android.support.v4.widget.SwipeRefreshLayout;

class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final BookshelfPage fragment;

    RefreshListener(BookshelfPage bookshelfFragment) {
        this.fragment = bookshelfFragment;
    }

    @Override
    public void onRefresh() {
        // State 0 becomes 3 and state 2 becomes 1. States 1 and 3 stay as they are, and
        // refreshByMode runs in every case.
        if (this.fragment.bookRepository.dirtyState == 0) {
            this.fragment.bookRepository.dirtyState = 3;
        }

        if (this.fragment.bookRepository.dirtyState == 2) {
            this.fragment.bookRepository.dirtyState = 1;
        }

        this.fragment.refreshByMode();
    }
}
