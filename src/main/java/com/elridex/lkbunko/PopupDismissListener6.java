/*
 * Closes the settings panel's background popup on click. SettingsPanel uses it as the shared
 * cancel handler.
 */
package com.elridex.lkbunko;

import android.view.View;

class PopupDismissListener6 implements View.OnClickListener {
	final SettingsPanel outer;

	PopupDismissListener6(SettingsPanel outer) {
		this.outer = outer;
	}

	@Override
	public void onClick(View view) {
		outer.popup.dismiss();
	}
}
