/*
 * Turns the posts spinner on when run, but only if pendingReset[0] has not been cleared by a
 * response.
 */
package com.elridex.lkbunko;

class TabZeroRefreshRunnable implements Runnable {
    final MyCommentPage tabs;

    TabZeroRefreshRunnable(MyCommentPage p_tabs) {
        tabs = p_tabs;
    }

    @Override
    public void run() {
        if (tabs.pendingReset[0]) {
            tabs.postRefresh.setRefreshing(true);
        }
    }
}
