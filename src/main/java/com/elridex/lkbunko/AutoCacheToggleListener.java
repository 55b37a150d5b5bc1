/*
 * Flips the auto-cache setting on each click, shows the new value in the switch at child 1 of the
 * row, then saves the settings.
 */
package com.elridex.lkbunko;

import android.view.View;

import com.elridex.lib.SwitchCheckbox;

class AutoCacheToggleListener implements View.OnClickListener {
	final SettingsPanel outer;

	AutoCacheToggleListener(SettingsPanel outer) {
		this.outer = outer;
	}

	@Override
	public void onClick(View view) {
		outer.settings.autoCache = !outer.settings.autoCache;
		if(outer.settings.autoCache) {
			((SwitchCheckbox) outer.autoCacheRow.getChildAt(1)).check();
		} else {
			((SwitchCheckbox) outer.autoCacheRow.getChildAt(1)).uncheck();
		}
		// Saved after the switch changes, so the stored value matches what the row shows.
		outer.settings.saveSettings();
	}
}
