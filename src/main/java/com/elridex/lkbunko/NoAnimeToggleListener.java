/*
 * Flips the noAnime setting on each click, checks or unchecks the switch at child 1 of its row to
 * match, then saves the settings.
 */
package com.elridex.lkbunko;

import android.view.View;

import com.elridex.lib.SwitchCheckbox;

class NoAnimeToggleListener implements View.OnClickListener {
	final SettingsPanel outer;

	NoAnimeToggleListener(SettingsPanel outer) {
		this.outer = outer;
	}

	@Override
	public void onClick(View view) {
		outer.settings.noAnime = !outer.settings.noAnime;
		if(outer.settings.noAnime) {
			((SwitchCheckbox) outer.noAnimeRow.getChildAt(1)).check();
		} else {
			((SwitchCheckbox) outer.noAnimeRow.getChildAt(1)).uncheck();
		}
		outer.settings.saveSettings();
	}
}
