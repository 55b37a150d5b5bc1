/*
 * Scrolls the volume strip to the scrollX saved in bookInfo; a missing key or failed call is
 * silently ignored.
 */
package com.elridex.lkbunko;

class ScrollToSavedXRunnable implements Runnable {

	final BookDetailPage page;

	ScrollToSavedXRunnable(BookDetailPage bookDetailPage) {
		this.page = bookDetailPage;
	}

	@Override
    public void run() {
        try {
            page.volScroll.scrollTo(page.bookInfo.getInt("scrollX"), 0);
        } catch (Exception ignored) {}
    }
}
