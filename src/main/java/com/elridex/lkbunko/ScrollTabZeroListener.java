/*
 * On the posts tab, loads more posts when scrollY plus height plus 100 reaches the content height,
 * e.g. 900 + 1000 + 100 against 2000, unless endReached[0] is set.
 */
package com.elridex.lkbunko;

import com.elridex.lib.MyScrollView;

class ScrollTabZeroListener implements MyScrollView.OnScrollListener {
    final MyCommentPage tabs;

    ScrollTabZeroListener(MyCommentPage p_tabs) {
        tabs = p_tabs;
    }

    @Override
    public void onScroll(int l, int t, int oldl, int oldt) {
        if (!tabs.endReached[0] && tabs.postScroll.getScrollY() + tabs.postScroll.getHeight() + 100 >= tabs.postScroll.getChildAt(0).getMeasuredHeight()) {
            tabs.loadMorePosts();
        }
    }
}
