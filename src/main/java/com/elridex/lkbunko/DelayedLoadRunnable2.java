/*
 * Posted task that renders the post list of the handler's comment page once its delay elapses.
 */
package com.elridex.lkbunko;

class DelayedLoadRunnable2 implements Runnable {
    final ListPageResponseHandler handler;

    DelayedLoadRunnable2(ListPageResponseHandler p_handler) {
        handler = p_handler;
    }

    @Override
    public void run() {
        handler.tabs.renderPosts();
    }
}
