/*
 * Pull-to-refresh listener for the replies tab; each pull gesture delegates to the comment page's
 * refreshReplies method.
 */
package com.elridex.lkbunko;

import android.support.v4.widget.SwipeRefreshLayout;

class SecondRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final MyCommentPage tabs;

    SecondRefreshListener(MyCommentPage p_tabs) {
        tabs = p_tabs;
    }

    @Override
    public void onRefresh() {
        tabs.refreshReplies();
    }
}
