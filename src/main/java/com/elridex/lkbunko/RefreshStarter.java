/*
 * Shows the refresh spinner only if the panel is still loading when this runs; otherwise it does
 * nothing.
 */
package com.elridex.lkbunko;

class RefreshStarter implements Runnable {
	final CommentReplyPanel page;

	RefreshStarter(CommentReplyPanel page) {
		this.page = page;
	}

	@Override
	public void run() {
		if (page.loading) {
			page.refreshLayout.setRefreshing(true);
			return;
		}
	}
}
