/*
 * Restores the vertical page scroll to the scrollY saved in bookInfo; if that key is missing, or
 * on any error, nothing moves.
 */
package com.elridex.lkbunko;

class RestoreScrollYRunnable implements Runnable {

	final BookDetailPage page;

	RestoreScrollYRunnable(BookDetailPage bookDetailPage) {
		this.page = bookDetailPage;
	}

	@Override
    public void run() {
        try {
            if (page.bookInfo.has("scrollY")) {
                page.scrollView.scrollTo(0, page.bookInfo.getInt("scrollY"));
            }
        } catch (Exception ignored) {}
    }
}
