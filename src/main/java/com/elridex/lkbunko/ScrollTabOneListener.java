/*
 * On the replies tab, loads more replies once the view's bottom edge is within 100 px of the
 * content end, unless endReached[1] is set.
 */
package com.elridex.lkbunko;

import com.elridex.lib.MyScrollView;

class ScrollTabOneListener implements MyScrollView.OnScrollListener {
    final MyCommentPage tabs;

    ScrollTabOneListener(MyCommentPage p_tabs) {
        tabs = p_tabs;
    }

    @Override
    public void onScroll(int l, int t, int oldl, int oldt) {
        if (!tabs.endReached[1] && tabs.replyScroll.getScrollY() + tabs.replyScroll.getHeight() + 100 >= tabs.replyScroll.getChildAt(0).getMeasuredHeight()) {
            tabs.loadMoreReplies();
        }
    }
}
