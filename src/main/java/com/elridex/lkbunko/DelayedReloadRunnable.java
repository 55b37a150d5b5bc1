/*
 * Posted by ListResponseHandler to render loaded items once 250 ms have passed since the page
 * animation started.
 */
package com.elridex.lkbunko;

class DelayedReloadRunnable implements Runnable {

	final ListResponseHandler owner;

	DelayedReloadRunnable(final ListResponseHandler owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.owner.showLoadedItems();
	}
}
