/*
 * Toggles settings.volumeKeys and calls save, then sets the switch at child index 1 of readVolRow
 * from the new value, so the switch follows the stored flag rather than its own state.
 */
package com.elridex.lkbunko;

import android.view.View;

import com.elridex.lib.SwitchCheckbox;

class FirstSwitchClickListener implements android.view.View.OnClickListener
{
    final SettingsPanel owner;
    
    FirstSwitchClickListener(SettingsPanel settingsPanel)
    {
        this.owner = settingsPanel;
    }
    
    public void onClick(View v)
    {
        this.owner.settings.volumeKeys = !this.owner.settings.volumeKeys;
        this.owner.settings.save();
        if(this.owner.settings.volumeKeys) ((SwitchCheckbox)this.owner.readVolRow.getChildAt(1)).check();
        else ((SwitchCheckbox)this.owner.readVolRow.getChildAt(1)).uncheck();
    }
}
