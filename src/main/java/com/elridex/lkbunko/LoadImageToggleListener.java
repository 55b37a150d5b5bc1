/*
 * Flips the load-image setting on each click, checks or unchecks the switch at child 1 of its row
 * to match, then saves the settings.
 */
package com.elridex.lkbunko;

import android.view.View;

import com.elridex.lib.SwitchCheckbox;

class LoadImageToggleListener implements View.OnClickListener {
	final SettingsPanel outer;

	LoadImageToggleListener(SettingsPanel outer) {
		this.outer = outer;
	}

	@Override
	public void onClick(View view) {
		outer.settings.loadImage = !outer.settings.loadImage;
		if(outer.settings.loadImage) {
			((SwitchCheckbox) outer.loadImageRow.getChildAt(1)).check();
		} else {
			((SwitchCheckbox) outer.loadImageRow.getChildAt(1)).uncheck();
		}
		outer.settings.saveSettings();
	}
}
