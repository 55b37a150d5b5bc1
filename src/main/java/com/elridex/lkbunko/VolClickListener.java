/*
 * Opens the chapter whose _index is the clicked row's view id, first releasing the current chapter
 * and ignoring any exception that raises.
 */
package com.elridex.lkbunko;

import android.view.View;
import android.view.View.OnClickListener;

class VolClickListener implements OnClickListener {
	final VolListView volList;

	VolClickListener(VolListView chapterListView) {
		this.volList = chapterListView;
	}

	@Override
	public void onClick(View v) {
		try {
			volList.chapterHandler.releaseChapter();
		} catch (Exception e) {
		}

		volList.chapterHandler.loadChapter(v.getId());
	}
}
