/*
 * Applies the background choice from the settings popup: copies owner.radioIndex into
 * settings.readerBg, calls saveLayoutMode and applyRbg with it, then dismisses the popup.
 */
package com.elridex.lkbunko;

import android.view.View;

class ApplyModeClickListener implements android.view.View.OnClickListener 
{
    final SettingsPanel owner;
    
    ApplyModeClickListener(SettingsPanel settingsPanel)
    {
        this.owner = settingsPanel;
    }
    
    public void onClick(View v)
    {
    	this.owner.settings.readerBg = this.owner.radioIndex;
        this.owner.settings.saveLayoutMode();
        this.owner.applyRbg(this.owner.radioIndex, true);
        this.owner.popup.dismiss();
    	try
        {
            // Only when a Preader page exists and readerIsDay is set does the open reader get
            // applyLightTheme; any exception here is swallowed, so the click still finishes.
            if (this.owner.host.indexOfPage("Preader") != -1)
            {
            	if(this.owner.settings.readerIsDay) this.owner.host.reader.applyLightTheme();
            }
        }
        catch (Exception e)
        {
        }
    }
}
