/*
 * Opens the change-password page through the navigator reached via the callback's panel;
 * VerifyCodeCallback posts it with a delay.
 */
package com.elridex.lkbunko;

class NavigateRunnable implements Runnable {
	final VerifyCodeCallback callback;
	NavigateRunnable(VerifyCodeCallback callback) {
		this.callback = callback;
	}
	@Override
	public void run() {
		callback.panel.pageManager.forgetChangePage.show();
	}
}
