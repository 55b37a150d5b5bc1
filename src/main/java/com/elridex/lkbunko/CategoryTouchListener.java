/*
 * Turns raw touches on a category or book-list image into taps. A press darkens the image, and
 * moving more than 100 pixels on either axis drops the tint and cancels the tap. Release opens the
 * matching list through the search popup's result controller. Press position and tap state are
 * kept between the events of one gesture.
 */
package com.elridex.lkbunko;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

class CategoryTouchListener implements View.OnTouchListener {
	final SearchPopup outer;
	private float downX;
	private float downY;
	private boolean isTap;

	CategoryTouchListener(SearchPopup outer) {
		this.outer = outer;
		isTap = true;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		try {
			if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
				downX = motionEvent.getX();
				downY = motionEvent.getY();
				isTap = true;
				ImageView imageView = (ImageView) view;
				imageView.setColorFilter(0x50222222);
			} else if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
				ImageView imageView = (ImageView) view;
				imageView.setColorFilter(null);
				if(isTap) {
					// ids above 10000 stand for book lists, the rest for categories
					if(view.getId() > 10000) {
						// Example: id 10023 opens book list 23, while id 57 opens category 57.
						outer.resultController.openList("booklist", view.getId()-10000);
					} else {
						outer.resultController.openList("cat", view.getId());
					}
				}
			} else if(motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
				ImageView imageView = (ImageView) view;
				imageView.setColorFilter(null);
			} else if(motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
				if(Math.abs(motionEvent.getX()-downX) > 100 || Math.abs(motionEvent.getY()-downY) > 100) {
					ImageView imageView = (ImageView) view;
					imageView.setColorFilter(null);
					isTap = false;
				}
			}
		} catch(Exception ignored) {
		}
		// Returning true consumes every event, so the MOVE and UP events that follow a DOWN keep
		// coming here. Any exception above is swallowed, such as one from a view that is not an
		// ImageView.
		return true;
	}
}
