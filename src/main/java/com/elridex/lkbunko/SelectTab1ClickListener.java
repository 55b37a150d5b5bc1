/*
 * Forwards a click to owner.selectRbg with the fixed index 1; it is one of six such listeners,
 * indexes 0 to 5.
 */
package com.elridex.lkbunko;

import android.view.View;

class SelectTab1ClickListener implements android.view.View.OnClickListener
{
    final SettingsPanel owner;
    
    SelectTab1ClickListener(SettingsPanel settingsPanel)
    {
        this.owner = settingsPanel;
    }
    
    public void onClick(View v)
    {
        this.owner.selectRbg(1);
    }
}
