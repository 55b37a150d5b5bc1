/*
 * Scrolls the list's ScrollView parent to the pixel offset that buildList() stored in the list's
 * tag.
 */
package com.elridex.lkbunko;

import android.widget.ScrollView;

class ScrollToTagRunnable implements Runnable {
	final VolListView volList;

	ScrollToTagRunnable(VolListView volListView) {
		this.volList = volListView;
	}

	@Override
	public void run() {
		((ScrollView) volList.listLayout.getParent()).scrollTo(0,
				(int) volList.listLayout.getTag());
	}
}
