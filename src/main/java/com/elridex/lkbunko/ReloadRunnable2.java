/*
 * Calls owner.showLoadedItems when run, letting a list render be posted.
 */
package com.elridex.lkbunko;

class ReloadRunnable2 implements Runnable {

	final BookListPage owner;

	ReloadRunnable2(final BookListPage owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.showLoadedItems();
	}
}
