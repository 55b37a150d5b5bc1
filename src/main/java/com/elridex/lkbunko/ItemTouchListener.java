/*
 * Gives each item image on the index page the same press, drag and tap handling as the banner, but
 * reads the target from the view itself: its ID is the book or list ID, and a booklist tag picks
 * the list. One instance serves all items, so downX, downY and isTap describe only the gesture in
 * progress.
 */
package com.elridex.lkbunko;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

class ItemTouchListener implements View.OnTouchListener {
	final IndexPageView owner;

	ItemTouchListener(IndexPageView p_owner) {
		owner = p_owner;
		isTap = true;
	}

	private float downX, downY;
	private boolean isTap;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				downX = event.getX();
				downY = event.getY();
				isTap = true;
				((ImageView) v).setColorFilter(0x50222222);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				((ImageView) v).setColorFilter(null);
				if (isTap) {
					if (v.getTag(R.id.pageIndexBooklist) != null) {
						owner.booklistOpener.openList("booklist", v.getId());
					} else {
						owner.bookOpener.openBook(v.getId(), true);
					}
				}
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				((ImageView) v).setColorFilter(null);
			} else if ((event.getAction() == MotionEvent.ACTION_MOVE) && ((Math.abs(event.getX() - downX) > owner.touchSlop) || (Math.abs(event.getY() - downY) > owner.touchSlop))) {
				((ImageView) v).setColorFilter(null);
				isTap = false;
			}
		} catch (Exception e) {

		}
		// Returning true for ACTION_DOWN is what makes the view deliver the later MOVE and UP
		// events of the gesture.
		return true;
	}
}
