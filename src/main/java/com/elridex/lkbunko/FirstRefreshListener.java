/*
 * Pull-to-refresh listener for the posts list of the comment page; each pull gesture simply
 * delegates to its refreshPosts method.
 */
package com.elridex.lkbunko;

import android.support.v4.widget.SwipeRefreshLayout;

class FirstRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final MyCommentPage tabs;

    FirstRefreshListener(MyCommentPage p_tabs) {
        tabs = p_tabs;
    }

    @Override
    public void onRefresh() {
        tabs.refreshPosts();
    }
}
