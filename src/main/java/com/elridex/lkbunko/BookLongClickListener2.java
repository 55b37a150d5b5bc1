/*
 * Handles a long press on a book: records the book's id and name on the owning DownloadPage,
 * matches the popup's night mask to the global night setting, and opens the shared popup at the
 * bottom.
 */
package com.elridex.lkbunko;

import android.view.Gravity;
import android.view.View;

class BookLongClickListener2 implements View.OnLongClickListener {
	final DownloadPage owner;

	BookLongClickListener2(DownloadPage downloadPage) {
		this.owner = downloadPage;
	}
	//Click Listener
	//Longpress
	@Override
	public boolean onLongClick(View v) {
		owner.longPressActive = true;
		owner.popupShowing = true;
		
		owner.pressedBookId = v.getId();
		owner.pressedBookName = (String) v.getTag(R.id.pageDwonloadBookname);
		if (owner.settings.globalNight) {
			owner.nightMask.setVisibility(View.VISIBLE);
		} else {
			owner.nightMask.setVisibility(View.GONE);
		}
		owner.longPressPopup.showAtLocation(v, Gravity.BOTTOM, 10, 10);
		owner.longPressPopup.update(0, 0, -1, -1);
		owner.longPressPopup.setFocusable(true);
		// Returning false leaves the long click reported as not consumed.
		return false;
	}
}
