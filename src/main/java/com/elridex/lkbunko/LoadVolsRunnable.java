/*
 * Loads the book's "vols" array into the list and builds it; if the key is missing, it navigates
 * back instead.
 */
package com.elridex.lkbunko;

import org.json.JSONException;

class LoadVolsRunnable implements Runnable {
	final VolListView volList;

	LoadVolsRunnable(VolListView volListView) {
		this.volList = volListView;
	}

	@Override
	public void run() {
		try {
			volList.vols = volList.detailPage.bookInfo.getJSONArray("vols");
			volList.buildList();
		} catch (JSONException e) {
			volList.host.back(true);
		}
	}
}
