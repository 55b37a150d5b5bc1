/*
 * Posted by reloadBooks to run on the refresh layout's thread. It shows the spinner, reads the
 * shelf from the repository into the page, and rebuilds the views, passing on whether to sync
 * afterwards.
 */
package com.elridex.lkbunko;

class BookshelfLoadTask implements Runnable {

    BookshelfLoadTask(BookshelfPage host, boolean toSync) {
        this.host = host;
        this.toSync = toSync;
    }

    @Override
    public void run() {
        host.refreshLayout.setRefreshing(true);
        host.books = host.bookRepository.getBookshelf();
        host.showBooks(toSync);
    }

    private final BookshelfPage host;
    private final boolean toSync;
}
