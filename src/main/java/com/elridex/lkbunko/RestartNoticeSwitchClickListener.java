/*
 * Toggles settings.readLand, calls save and sets the switch at child index 1 of readLandRow from
 * the new value, after an optional notice.
 */
package com.elridex.lkbunko;

import android.view.View;
import android.widget.Toast;

import com.elridex.lib.SwitchCheckbox;

class RestartNoticeSwitchClickListener implements android.view.View.OnClickListener
{
    final SettingsPanel owner;
    
    RestartNoticeSwitchClickListener(SettingsPanel settingsPanel)
    {
        this.owner = settingsPanel;
    }
    
    public void onClick(View v)
    {
        // The long toast shows first, and only when a Preader page exists; the option flips and is
        // saved whether or not one is open.
        if (this.owner.host.indexOfPage("Preader") != -1)
        {
            Toast.makeText(this.owner.activity, "\u8bf7\u624b\u52a8\u9000\u51fa\u5e76\u91cd\u65b0\u8fdb\u5165\u9605\u8bfb\u5668\u4ee5\u751f\u6548", Toast.LENGTH_LONG).show();
        }
        this.owner.settings.readLand = !this.owner.settings.readLand;
        this.owner.settings.save();
        if(this.owner.settings.readLand) ((SwitchCheckbox)this.owner.readLandRow.getChildAt(1)).check();
        else ((SwitchCheckbox)this.owner.readLandRow.getChildAt(1)).uncheck();
    }
}
