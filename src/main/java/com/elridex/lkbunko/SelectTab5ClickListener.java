/*
 * Forwards a click to owner.selectRbg with the fixed index 5, the highest of the six index
 * listeners.
 */
package com.elridex.lkbunko;

import android.view.View;

class SelectTab5ClickListener implements android.view.View.OnClickListener 
{
    final SettingsPanel owner;
    
    SelectTab5ClickListener(SettingsPanel settingsPanel)
    {
        this.owner = settingsPanel;
    }
    
    public void onClick(View v)
    {
        this.owner.selectRbg(5);
    }
}
