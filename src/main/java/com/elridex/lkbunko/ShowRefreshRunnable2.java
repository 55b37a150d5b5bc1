/*
 * Turns on the refresh spinner only if pullEnabled is still true when it runs; list replies clear
 * that flag.
 */
package com.elridex.lkbunko;

class ShowRefreshRunnable2 implements Runnable {

	final BookListPage owner;

	ShowRefreshRunnable2(final BookListPage owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.pullEnabled) owner.refreshLayout.setRefreshing(true);
	}
}
