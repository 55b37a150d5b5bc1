/*
 * Forwards a click to owner.selectRbg with the fixed index 0; sibling classes cover indexes 1
 * through 5.
 */
package com.elridex.lkbunko;

import android.view.View;

class SelectTab0ClickListener implements android.view.View.OnClickListener
{
    final SettingsPanel owner;
    
    SelectTab0ClickListener(SettingsPanel settingsPanel)
    {
        this.owner = settingsPanel;
    }
    
    public void onClick(View v)
    {
        this.owner.selectRbg(0);
    }
}
