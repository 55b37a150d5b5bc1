/*
 * Flips the global night setting on each click and shows or hides the host's overlay to match. It
 * then updates the switch at child 1 of the row and saves the settings.
 */
package com.elridex.lkbunko;

import android.view.View;

import com.elridex.lib.SwitchCheckbox;

class GlobalNightToggleListener implements View.OnClickListener {
	final SettingsPanel outer;

	GlobalNightToggleListener(SettingsPanel outer) {
		this.outer = outer;
	}

	@Override
	public void onClick(View view) {
		outer.settings.globalNight = !outer.settings.globalNight;
		if(outer.settings.globalNight) {
			outer.host.showOverlay();
			((SwitchCheckbox) outer.globalNightRow.getChildAt(1)).check();
		} else {
			outer.host.hideOverlay();
			((SwitchCheckbox) outer.globalNightRow.getChildAt(1)).uncheck();
		}
		outer.settings.saveSettings();
	}
}
