/*
 * Posted by open to turn the spinner on after layout, but only if the first-page reply has not
 * already cleared isRefreshing.
 */
package com.elridex.lkbunko;

class RefreshIndicatorRunnable implements Runnable {

    final CommentListController controller;

    RefreshIndicatorRunnable(CommentListController commentListController) {
        controller = commentListController;
    }

    @Override
    public void run()
    {
        if(controller.isRefreshing)
            controller.srl.setRefreshing(true);
    }
}
