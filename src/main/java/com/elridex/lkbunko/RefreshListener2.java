/*
 * Forwards the swipe-to-refresh gesture to the reply panel's refresh.
 */
package com.elridex.lkbunko;

import android.support.v4.widget.SwipeRefreshLayout;

class RefreshListener2 implements SwipeRefreshLayout.OnRefreshListener {
	final CommentReplyPanel page;

    RefreshListener2(CommentReplyPanel page) {
        this.page = page;
    }

    @Override
    public void onRefresh() {
        page.refresh();
    }
}
