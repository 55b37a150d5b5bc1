/*
 * Turns touches on the feature banner into a tap: a press tints the image, a move beyond
 * owner.touchSlop on either axis clears the tint and cancels the tap, and a release while still a
 * tap opens the banner's target from the tags renderPage stored on it.
 */
package com.elridex.lkbunko;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

class FeatureTouchListener implements View.OnTouchListener {
	final IndexPageView owner;

	FeatureTouchListener(IndexPageView p_owner) {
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
				owner.featureImage.setColorFilter(0x50222222);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				owner.featureImage.setColorFilter(null);
				if (isTap) {
					// Type 2 opens the ID as a book list and anything else as a book; if the tags
					// were never set, the unboxing cast throws and the catch swallows it.
					if ((int) owner.featureImage.getTag(R.id.pageIndexFeatureType) == 2) {
						owner.booklistOpener.openList("booklist", (int) owner.featureImage.getTag(R.id.pageIndexFeatureID));
					} else {
						owner.bookOpener.openBook((int) owner.featureImage.getTag(R.id.pageIndexFeatureID), true);
					}
				}
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				owner.featureImage.setColorFilter(null);
			} else if ((event.getAction() == MotionEvent.ACTION_MOVE) && ((Math.abs(event.getX() - downX) > owner.touchSlop) || (Math.abs(event.getY() - downY) > owner.touchSlop))) {
				owner.featureImage.setColorFilter(null);
				isTap = false;
			}
		} catch (Exception e) {

		}
		return true;
	}
}
