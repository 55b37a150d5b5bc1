/*
 * Turns the messages spinner on when run, but only while pendingReset[2] is still set by tab
 * selection.
 */
package com.elridex.lkbunko;

class TabTwoRefreshRunnable implements Runnable {
    final TabPageChangeListener listener;

    TabTwoRefreshRunnable(TabPageChangeListener p_listener) {
        listener = p_listener;
    }

    @Override
    public void run() {
        if (listener.tabs.pendingReset[2]) {
            listener.tabs.messageRefresh.setRefreshing(true);
        }
    }
}
