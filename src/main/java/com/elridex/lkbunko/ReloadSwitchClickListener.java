/*
 * Toggles settings.readTraditional, calls save and sets the switch in readTroditionalRow to match.
 * A long toast then says the reader must be reopened and other screens refreshed before the change
 * applies.
 */
package com.elridex.lkbunko;

import android.view.View;
import android.widget.Toast;

import com.elridex.lib.SwitchCheckbox;

class ReloadSwitchClickListener implements android.view.View.OnClickListener 
{
    final SettingsPanel owner;
    
    ReloadSwitchClickListener(SettingsPanel settingsPanel)
    {
        this.owner = settingsPanel;
    }
    
    public void onClick(View v)
    {
    	this.owner.settings.readTraditional = !this.owner.settings.readTraditional;
        this.owner.settings.save();
        if(this.owner.settings.readTraditional) 
        {
        	((SwitchCheckbox)this.owner.readTroditionalRow.getChildAt(1)).check();
        	// The notice is written in traditional characters when the option turns on and in
        	// simplified characters when it turns off, matching the script just chosen.
        	Toast.makeText(this.owner.activity, "閱讀器需退出重開方可生效\n其他介面也需重新整理後方可生效", Toast.LENGTH_LONG).show();
        }
        else
        {
        	((SwitchCheckbox)this.owner.readTroditionalRow.getChildAt(1)).uncheck();
        	Toast.makeText(this.owner.activity, "阅读器需退出重开方可生效\n其他界面也需刷新后方可生效", Toast.LENGTH_LONG).show();
        }
    }
}
