/*
 * Passes a pull-to-refresh gesture on the comment list to the controller's refresh, which reloads
 * from the first page.
 */
package com.elridex.lkbunko;

import android.support.v4.widget.SwipeRefreshLayout;

class CommentRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    final CommentListController controller;

    CommentRefreshListener(CommentListController commentListController) {
        controller = commentListController;
    }

    @Override
    public void onRefresh()
    {
        controller.refresh();
    }
}
