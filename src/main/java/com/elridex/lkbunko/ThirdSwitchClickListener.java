/*
 * Toggles settings.readLefthand, calls save, and sets the switch at child index 1 of
 * readLefthandRow from the new value. No notice is shown; an open Preader page gets
 * reader.reloading set instead.
 */
package com.elridex.lkbunko;

import android.view.View;

import com.elridex.lib.SwitchCheckbox;

class ThirdSwitchClickListener implements android.view.View.OnClickListener 
{
    final SettingsPanel owner;
    
    ThirdSwitchClickListener(SettingsPanel settingsPanel)
    {
        this.owner = settingsPanel;
    }
    
    public void onClick(View v)
    {
        this.owner.settings.readLefthand = !this.owner.settings.readLefthand;
        this.owner.settings.save();
        // An open reader is flagged through reloading. With no Preader page, only the saved
        // option changes.
        if (this.owner.host.indexOfPage("Preader") != -1) {
        	this.owner.host.reader.reloading = true;
        }
        // The switch is set from the saved value after the toggle, not from its own previous
        // state.
        if(this.owner.settings.readLefthand) ((SwitchCheckbox)this.owner.readLefthandRow.getChildAt(1)).check();
        else ((SwitchCheckbox)this.owner.readLefthandRow.getChildAt(1)).uncheck();
    }
}
