/*
 * Opens the settings popup. It first re-applies the saved readerBg through applyRbg, sets visible,
 * and shows globalNightView only when globalNight is on. It then shows the popup at the bottom of
 * the screen and dims the status bar background, which PopupDismissListener7 restores on
 * dismissal.
 */
package com.elridex.lkbunko;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

class ShowPopupClickListener implements android.view.View.OnClickListener 
{
    final SettingsPanel owner;
    
    ShowPopupClickListener(SettingsPanel settingsPanel)
    {
        this.owner = settingsPanel;
    }
    
    public void onClick(View v)
    {
        this.owner.applyRbg(this.owner.settings.readerBg, true);
    	this.owner.visible = true;
        if (this.owner.settings.globalNight) {
        	this.owner.globalNightView.setVisibility(View.VISIBLE);
        }
        else this.owner.globalNightView.setVisibility(View.GONE);
        // In update, -1 leaves width and height unchanged.
        this.owner.popup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        // Focusability changed on a popup that is already showing takes effect only at the next
        // update, hence the update call that follows.
        this.owner.popup.setFocusable(true);
        this.owner.popup.update(0, 0, -1, -1);
        this.owner.settingView.findViewById(R.id.statusBarBackground).setBackgroundColor(Color.parseColor("#bb000000"));
    }
}
