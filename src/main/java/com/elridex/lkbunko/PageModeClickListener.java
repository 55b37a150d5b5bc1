/*
 * Selects the page read mode: stores "page" in settings.readMode, calls save, then shows the radio
 * icon in readPageRow as on and the one in readRollRow as off.
 */
package com.elridex.lkbunko;

import android.view.View;
import android.widget.ImageView;

class PageModeClickListener implements android.view.View.OnClickListener 
{
    final SettingsPanel owner;
    
    PageModeClickListener(SettingsPanel settingsPanel)
    {
        this.owner = settingsPanel;
    }
    
    public void onClick(View v)
    {
    	this.owner.settings.readMode = "page";
        this.owner.settings.save();
        ((ImageView)this.owner.readPageRow.getChildAt(1)).setImageResource(R.drawable.radio_on);
        ((ImageView)this.owner.readRollRow.getChildAt(1)).setImageResource(R.drawable.radio_off);
    }
}
