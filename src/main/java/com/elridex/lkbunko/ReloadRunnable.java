/*
 * A delayed task posted by BookInfoResponseHandler that builds the detail page once the wait ends.
 */
package com.elridex.lkbunko;

class ReloadRunnable implements Runnable {

	final BookInfoResponseHandler outer;

	ReloadRunnable(BookInfoResponseHandler bookInfoResponseHandler) {
		outer = bookInfoResponseHandler;
	}

	@Override
    public void run() {
        outer.page.loadBookDetail();
    }
}
