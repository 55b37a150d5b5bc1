/*
 * Tracks a press on an item image whose id is the book id. It tints on down and clears the tint on
 * up, on cancel or on a move past touchSlop. On up it opens the book only if the press is still a
 * tap and owner.dirty is false.
 */
package com.elridex.lkbunko;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

class ItemTouchListener2 implements View.OnTouchListener {

	final BookListPage owner;

	private float lastX, lastY;
	private boolean tapCandidate = true;

	ItemTouchListener2(final BookListPage owner) {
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
				// long-click listeners fire.
				return false;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				((ImageView) v).setColorFilter(null);
				// A tap survives only if no move passed touchSlop since the down event.
				if (tapCandidate) {
					if (!owner.dirty) {
						owner.bookPage.openBook(v.getId(), true);
					}
				}
				return false;
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				((ImageView) v).setColorFilter(null);
				return false;
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// Moving more than touchSlop on either axis cancels the tap and clears the tint.
				if (Math.abs(event.getX() - lastX) > owner.touchSlop || Math.abs(event.getY() - lastY) > owner.touchSlop) {
					((ImageView) v).setColorFilter(null);
					tapCandidate = false;
				}
			}
		} catch (Exception e) { }
		// Moves and swallowed exceptions return true.
		return true;
	}
}
