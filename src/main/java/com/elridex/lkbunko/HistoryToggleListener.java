/*
 * Flips the privacy history setting on each click, checks or unchecks the switch at child 1 of its
 * row to match, then saves the settings.
 */
package com.elridex.lkbunko;

import android.view.View;

import com.elridex.lib.SwitchCheckbox;

class HistoryToggleListener implements View.OnClickListener {
	final SettingsPanel outer;

	HistoryToggleListener(SettingsPanel outer) {
		this.outer = outer;
	}

	@Override
	public void onClick(View view) {
		outer.settings.privacyHistory = !outer.settings.privacyHistory;
		if(outer.settings.privacyHistory) {
			((SwitchCheckbox) outer.historyRow.getChildAt(1)).check();
		} else {
			((SwitchCheckbox) outer.historyRow.getChildAt(1)).uncheck();
		}
		outer.settings.saveSettings();
	}
}
