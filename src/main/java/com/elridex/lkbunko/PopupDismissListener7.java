/*
 * When the settings popup closes, sets owner.visible to false and paints the status bar background
 * in settingView back to #03a180, undoing the #bb000000 set on opening.
 */
package com.elridex.lkbunko;

import android.graphics.Color;

class PopupDismissListener7 implements android.widget.PopupWindow.OnDismissListener 
{
    final SettingsPanel owner;
    
    PopupDismissListener7(SettingsPanel settingsPanel)
    {
        this.owner = settingsPanel;
    }
    
    public void onDismiss()
    {
        this.owner.settingView.findViewById(R.id.statusBarBackground).setBackgroundColor(Color.parseColor("#03a180"));
        this.owner.visible = false;
    }
}
