/*
 * Shows the next image in the reader's imageUrls list. It does nothing when currentIndex is -1,
 * meaning unknown or reset, or when the last image is already shown.
 */
package com.elridex.lkbunko;

import android.view.View;
import android.view.View.OnClickListener;

class NextClickListener implements OnClickListener {
	final LargeImageController controller;

	NextClickListener(LargeImageController controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(View v) {
		if (controller.currentIndex != -1) {
			if (controller.currentIndex < controller.pageNavigator.reader.imageUrls
					.size() - 1)
				controller.show(controller.pageNavigator.reader.imageUrls
						.get(controller.currentIndex + 1));
		}
	}
}
