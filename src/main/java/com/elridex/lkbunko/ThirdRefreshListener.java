/*
 * Pull-to-refresh listener for the messages tab; each pull gesture delegates to the comment page's
 * refreshMessages method.
 */
package com.elridex.lkbunko;

import android.support.v4.widget.SwipeRefreshLayout;

class ThirdRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final MyCommentPage tabs;

    ThirdRefreshListener(MyCommentPage p_tabs) {
        tabs = p_tabs;
    }

    @Override
    public void onRefresh() {
        tabs.refreshMessages();
    }
}
