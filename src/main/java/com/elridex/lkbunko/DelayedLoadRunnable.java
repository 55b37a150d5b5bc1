/*
 * Posted by DataResponseHandler to render the fetched replies once the page animation delay has
 * passed.
 */
package com.elridex.lkbunko;

class DelayedLoadRunnable
implements Runnable {
	final DataResponseHandler responseHandler;

	DelayedLoadRunnable(DataResponseHandler responseHandler) {
		this.responseHandler = responseHandler;
	}

	@Override
	public void run() {
		this.responseHandler.page.showReplies();
	}
}
