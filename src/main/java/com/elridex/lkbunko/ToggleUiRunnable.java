/*
 * Runs 210 ms after a single tap and shows or hides the image overlay controls, but only if the
 * gesture barely moved and no second tap followed.
 */
package com.elridex.lkbunko;

import android.view.View;

class ToggleUiRunnable implements Runnable {
	final LargeImageController.ImageTouchListener touchListener;

	ToggleUiRunnable(LargeImageController.ImageTouchListener imageTouchListener) {
		this.touchListener = imageTouchListener;
	}

	@Override
	public void run() {
		// moveDistance is in pixels and dividing by density gives dp; for example, 25 px at
		// density 3 is 8, under 10, so it toggles.
		if ((int) (touchListener.moveDistance / touchListener.controller.metrics.density) < 10
				&& !touchListener.tapped) {
			if (touchListener.controller.uiLayout.getVisibility() == View.VISIBLE) {
				touchListener.controller.uiLayout.setVisibility(View.GONE);
			} else {
				touchListener.controller.uiLayout.setVisibility(View.VISIBLE);
			}
		}
	}
}
