/*
 * Restores the horizontal volume scroll. It jumps to the scrollX saved in bookInfo if present;
 * otherwise it scrolls by scrollTarget from the current position. Errors are ignored.
 */
package com.elridex.lkbunko;

class RestoreScrollXRunnable implements Runnable {

	final BookDetailPage page;

	RestoreScrollXRunnable(BookDetailPage bookDetailPage) {
		this.page = bookDetailPage;
	}

	@Override
    public void run() {
        try {
            if (page.bookInfo.has("scrollX")) {
                page.volScroll.scrollTo(page.bookInfo.getInt("scrollX"), 0);
            } else {
                page.volScroll.scrollBy(page.scrollTarget, 0);
            }
        } catch (Exception ignored) {}
    }
}
