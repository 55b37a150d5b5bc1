/*
 * Touch handler for a cover image whose view id is the book id. It tints the image while pressed
 * and, on release, opens the book only if the finger never moved past touchSlop and owner.dirty is
 * false.
 */
package com.elridex.lkbunko;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

class CoverTouchListener2 implements View.OnTouchListener {

	final BookListPage owner;

	private boolean tapCandidate = true;
	private float lastX, lastY;

	CoverTouchListener2(final BookListPage owner) {
		this.owner = owner;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				lastX = event.getX();
				lastY = event.getY();
				tapCandidate = true;
				((ImageView) v).setColorFilter(0x50222222);
				// Returning false on down leaves the event to the view's own handling, which lets
				// long clicks still fire.
				return false;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				((ImageView) v).setColorFilter(null);
				if (tapCandidate) {
					// dirty is set by the long-click listeners and cleared when a popup closes, so
					// a release ending a long press does not also open the book.
					if (!owner.dirty) {
						owner.bookPage.openBook(v.getId(), true);
					}
				}
				return false;
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				((ImageView) v).setColorFilter(null);
				return false;
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// Drift past touchSlop on either axis ends the tap and removes the tint.
				if (Math.abs(event.getX() - lastX) > owner.touchSlop || Math.abs(event.getY() - lastY) > owner.touchSlop) {
					((ImageView) v).setColorFilter(null);
					tapCandidate = false;
				}
			}
		} catch (Exception e) { }
		// Move events and swallowed exceptions return true.
		return true;
	}
}
