/*
 * Forwards a click to owner.selectRbg with the fixed index 2; it is one of six such listeners,
 * indexes 0 to 5.
 */
package com.elridex.lkbunko;

import android.view.View;

class SelectTab2ClickListener implements android.view.View.OnClickListener
{
    final SettingsPanel owner;
    
    SelectTab2ClickListener(SettingsPanel settingsPanel)
    {
        this.owner = settingsPanel;
    }
    
    public void onClick(View v)
    {
        this.owner.selectRbg(2);
    }
}
