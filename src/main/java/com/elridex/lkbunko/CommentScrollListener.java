/*
 * On each scroll of the comment list, updates avatars for the new offset and, unless paging has
 * ended, asks for the next page once the view is within 100 px of its content's bottom.
 */
package com.elridex.lkbunko;

import com.elridex.lib.MyScrollView;

class CommentScrollListener implements MyScrollView.OnScrollListener {

    final CommentListController controller;

    CommentScrollListener(CommentListController commentListController) {
        controller = commentListController;
    }

    @Override
    public void onScroll(int l, int t, int oldl, int oldt)
    {
        controller.loadVisibleAvatars(t);
        if(!controller.noMore_flag && controller.commentScroll.getScrollY() + controller.commentScroll.getHeight() + 100 >= controller.commentScroll.getChildAt(0).getMeasuredHeight())
            controller.loadMore();
    }
}
