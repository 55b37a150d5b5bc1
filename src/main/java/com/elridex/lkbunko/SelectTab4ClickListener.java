/*
 * Forwards a click to owner.selectRbg with the fixed index 4; it is one of six such listeners,
 * indexes 0 to 5.
 */
package com.elridex.lkbunko;

import android.view.View;

class SelectTab4ClickListener implements android.view.View.OnClickListener
{
    final SettingsPanel owner;
    
    SelectTab4ClickListener(SettingsPanel settingsPanel)
    {
        this.owner = settingsPanel;
    }
    
    public void onClick(View v)
    {
        this.owner.selectRbg(4);
    }
}
