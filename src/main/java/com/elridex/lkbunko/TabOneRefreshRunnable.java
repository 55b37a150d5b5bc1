/*
 * Turns the replies spinner on when run, but only if pendingReset[1] is still set, unless a
 * response already cleared it.
 */
package com.elridex.lkbunko;

class TabOneRefreshRunnable implements Runnable {
    final TabPageChangeListener listener;

    TabOneRefreshRunnable(TabPageChangeListener p_listener) {
        listener = p_listener;
    }

    @Override
    public void run() {
        if (listener.tabs.pendingReset[1]) {
            listener.tabs.replyRefresh.setRefreshing(true);
        }
    }
}
