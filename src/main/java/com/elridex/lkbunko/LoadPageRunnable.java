/*
 * A deferred task that builds the detail page by calling loadBookDetail when it runs.
 */
package com.elridex.lkbunko;

class LoadPageRunnable implements Runnable {

	final BookDetailPage page;

	LoadPageRunnable(BookDetailPage bookDetailPage) {
		this.page = bookDetailPage;
	}

	@Override
    public void run() {
        page.loadBookDetail();
    }
}
