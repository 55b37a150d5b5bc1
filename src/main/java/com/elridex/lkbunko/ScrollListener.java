/*
 * Forwards every scroll of the shelf's scroll view to updateVisibleCovers and ignores the position
 * arguments.
 */
package com.elridex.lkbunko;

import com.elridex.lib.MyScrollView;

class ScrollListener implements MyScrollView.OnScrollListener {
    final BookshelfPage fragment;

    ScrollListener(BookshelfPage bookshelfFragment) {
        this.fragment = bookshelfFragment;
    }

    @Override
    public void onScroll(int first, int top, int rangeStart, int rangeEnd) {
        this.fragment.updateVisibleCovers();
    }
}
