/*
 * Opens the search popup. It first sets the night overlay to match the setting, then shows the
 * popup at the bottom and makes it focusable. Last, it lists history and queues a keyboard toggle.
 */
package com.elridex.lkbunko;

import android.view.View;

class ShowPopupListener implements View.OnClickListener {
	final SearchPopup outer;

	ShowPopupListener(SearchPopup outer) {
		this.outer = outer;
	}

	@Override
	public void onClick(View view) {
		if(outer.config.globalNight) {
			outer.nightOverlay.setVisibility(View.VISIBLE);
		} else {
			outer.nightOverlay.setVisibility(View.GONE);
		}
		outer.popup.showAtLocation(view, android.view.Gravity.BOTTOM, 10, 10);
		outer.popup.setFocusable(true);
		// The -1 sizes keep the current width and height, and update applies the focusable change
		// to the window already shown.
		outer.popup.update(0, 0, -1, -1);
		outer.showHistory();
		// Posted so the toggle runs after this click handler returns, once the popup is on screen.
		outer.searchBox.post(new ShowKeyboardRunnable(this));
	}
}
