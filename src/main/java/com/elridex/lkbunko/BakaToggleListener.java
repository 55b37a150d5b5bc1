/*
 * Flips the baka setting on each click, checks or unchecks the switch at child 1 of its row to
 * match, then saves the settings.
 */
package com.elridex.lkbunko;

import android.view.View;

import com.elridex.lib.SwitchCheckbox;

class BakaToggleListener implements View.OnClickListener {
	final SettingsPanel outer;

	BakaToggleListener(SettingsPanel outer) {
		this.outer = outer;
	}

	@Override
	public void onClick(View view) {
		outer.settings.baka = !outer.settings.baka;
		if(outer.settings.baka) {
			((SwitchCheckbox) outer.bakaRow.getChildAt(1)).check();
		} else {
			((SwitchCheckbox) outer.bakaRow.getChildAt(1)).uncheck();
		}
		outer.settings.saveSettings();
	}
}
