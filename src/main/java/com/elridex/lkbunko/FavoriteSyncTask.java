/*
 * A Runnable that only calls syncFavorites; postSync queues it on the refresh layout's thread.
 */
package com.elridex.lkbunko;

class FavoriteSyncTask implements Runnable {

    FavoriteSyncTask(BookshelfPage host) {
        this.host = host;
    }

    @Override
    public void run() {
        host.syncFavorites();
    }

    private final BookshelfPage host;
}
