/*
 * Turns the volume list's swipe-refresh spinner on while volumes load; buildList() turns it off.
 */
package com.elridex.lkbunko;

class EnableRefreshRunnable implements Runnable {
	final VolListView volList;

	EnableRefreshRunnable(VolListView volListView) {
		this.volList = volListView;
	}

	@Override
	public void run() {
		volList.refreshLayout.setEnabled(true);
		volList.refreshLayout.setRefreshing(true);
	}
}
