/*
 * Posted by RefreshResponseHandler to render the comment page's post list after the remaining
 * delay.
 */
package com.elridex.lkbunko;

class DelayedRefreshRunnable implements Runnable {
    final RefreshResponseHandler handler;

    DelayedRefreshRunnable(RefreshResponseHandler p_handler) {
        handler = p_handler;
    }

    @Override
    public void run() {
        handler.tabs.renderPosts();
    }
}
