/*
 * Runs owner.showLoadedItems when executed, so a render can be queued for later.
 */
package com.elridex.lkbunko;

class RefreshRunnable implements Runnable {

	final BookListPage owner;

	RefreshRunnable(final BookListPage owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.showLoadedItems();
	}
}
