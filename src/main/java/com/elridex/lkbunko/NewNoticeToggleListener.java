/*
 * Flips the new-notice setting on each click, checks or unchecks the switch at child 1 of its row
 * to match, then saves the settings.
 */
package com.elridex.lkbunko;

import android.view.View;

import com.elridex.lib.SwitchCheckbox;

class NewNoticeToggleListener implements View.OnClickListener {
	final SettingsPanel outer;

	NewNoticeToggleListener(SettingsPanel outer) {
		this.outer = outer;
	}

	@Override
	public void onClick(View view) {
		outer.settings.newNotice = !outer.settings.newNotice;
		if(outer.settings.newNotice) {
			((SwitchCheckbox) outer.newNoticeRow.getChildAt(1)).check();
		} else {
			((SwitchCheckbox) outer.newNoticeRow.getChildAt(1)).uncheck();
		}
		outer.settings.saveSettings();
	}
}
