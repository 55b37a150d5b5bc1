/*
 * Shows the previous image from the reader's imageUrls list, unless currentIndex is -1, meaning
 * unknown, or 0, the first image.
 */
package com.elridex.lkbunko;

import android.view.View;
import android.view.View.OnClickListener;

class PreClickListener implements OnClickListener {
	final LargeImageController controller;

	PreClickListener(LargeImageController controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(View v) {
		if (controller.currentIndex != -1) {
			if (controller.currentIndex > 0)
				controller.show(controller.pageNavigator.reader.imageUrls
						.get(controller.currentIndex - 1));
		}
	}
}
