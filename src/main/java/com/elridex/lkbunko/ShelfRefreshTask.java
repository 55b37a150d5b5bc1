/*
 * Reloads the BookshelfPage's books, then decides from the user session whether the bind notice is
 * needed.
 */
package com.elridex.lkbunko;

/**
 * refresh queues this on the refresh layout, so the shelf reload and the bind notice run on the
 * UI thread.
 */
class ShelfRefreshTask implements Runnable {

    ShelfRefreshTask(BookshelfPage host) {
        this.host = host;
    }

    @Override
    public void run() {
        host.reloadBooks(false);
        // Only a logged-in user with both email and phone empty sees the notice; both fields must
        // be non-null here, as equals is called on them.
        if (host.userSession.logined && host.userSession.email.equals("") && host.userSession.phone.equals("")) {
            host.showBindNotice();
        }
    }

    private final BookshelfPage host;
}
