/*
 * Flips the noPageAnime setting on each click, checks or unchecks the switch at child 1 of its row
 * to match, then saves the settings.
 */
package com.elridex.lkbunko;

import android.view.View;

import com.elridex.lib.SwitchCheckbox;

class NoPageAnimeToggleListener implements View.OnClickListener {
	final SettingsPanel outer;

	NoPageAnimeToggleListener(SettingsPanel outer) {
		this.outer = outer;
	}

	@Override
	public void onClick(View view) {
		outer.settings.noPageAnime = !outer.settings.noPageAnime;
		if(outer.settings.noPageAnime) {
			((SwitchCheckbox) outer.noPageAnimeRow.getChildAt(1)).check();
		} else {
			((SwitchCheckbox) outer.noPageAnimeRow.getChildAt(1)).uncheck();
		}
		outer.settings.saveSettings();
	}
}
