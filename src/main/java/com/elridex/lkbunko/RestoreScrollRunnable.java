/*
 * Scrolls the list back to the scrollY stored in savedState; a missing key or missing state is
 * ignored.
 */
package com.elridex.lkbunko;

class RestoreScrollRunnable implements Runnable {

	final BookListPage owner;

	RestoreScrollRunnable(final BookListPage owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		try {
			owner.scrollView.scrollTo(0, owner.savedState.getInt("scrollY"));
		} catch (Exception e) { }
	}
}
