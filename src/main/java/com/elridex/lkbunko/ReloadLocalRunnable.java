/*
 * A delayed task posted by LoadLocalBookRunnable that builds the detail page once the wait ends.
 */
package com.elridex.lkbunko;

class ReloadLocalRunnable implements Runnable {

	final LoadLocalBookRunnable loader;

	ReloadLocalRunnable(LoadLocalBookRunnable localBookRunnable) {
		this.loader = localBookRunnable;
	}

	@Override
    public void run() {
        loader.page.loadBookDetail();
    }
}
