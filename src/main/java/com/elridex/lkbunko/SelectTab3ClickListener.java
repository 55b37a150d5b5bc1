/*
 * Forwards a click to owner.selectRbg with the fixed index 3; it is one of six such listeners,
 * indexes 0 to 5.
 */
package com.elridex.lkbunko;

import android.view.View;

class SelectTab3ClickListener implements android.view.View.OnClickListener
{
    final SettingsPanel owner;
    
    SelectTab3ClickListener(SettingsPanel settingsPanel)
    {
        this.owner = settingsPanel;
    }
    
    public void onClick(View v)
    {
        this.owner.selectRbg(3);
    }
}
