/*
 * On the messages tab, loads avatars for the new scroll offset on every scroll, then more messages
 * once within 100 px of the end, unless endReached[2] is set.
 */
package com.elridex.lkbunko;

import com.elridex.lib.MyScrollView;

class ScrollTabTwoListener implements MyScrollView.OnScrollListener {
    final MyCommentPage tabs;

    ScrollTabTwoListener(MyCommentPage p_tabs) {
        tabs = p_tabs;
    }

    @Override
    public void onScroll(int l, int t, int oldl, int oldt) {
        tabs.loadVisibleAvatars(t);
        if (!tabs.endReached[2] && tabs.messageScroll.getScrollY() + tabs.messageScroll.getHeight() + 100 >= tabs.messageScroll.getChildAt(0).getMeasuredHeight()) {
            tabs.loadMoreMessages();
        }
    }
}
