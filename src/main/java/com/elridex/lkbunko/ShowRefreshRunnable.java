/*
 * Shows the refresh spinner only if the book is still loading when this delayed task runs.
 */
package com.elridex.lkbunko;

class ShowRefreshRunnable implements Runnable {

	final BookDetailPage page;

	ShowRefreshRunnable(BookDetailPage bookDetailPage) {
		this.page = bookDetailPage;
	}

	@Override
    public void run() {
        if (page.isLoadingBook) {
            page.refreshLayout.setRefreshing(true);
        }
    }
}
