package com.elridex.lkbunko;

import android.view.View;

import com.elridex.lib.SwitchCheckbox;

class ThirdSwitchClickListener implements android.view.View.OnClickListener 
{
    final ShareHelper owner;
    
    ThirdSwitchClickListener(ShareHelper paramShareHelper)
    {
        this.owner = paramShareHelper;
    }
    
    public void onClick(View paramView)
    {
        this.owner.settings.readerRefreshOption = !this.owner.settings.readerRefreshOption;
        this.owner.settings.save();
        // An open reader is flagged through bindResponse. With no Preader page, only the saved
        // option changes.
        if (this.owner.app.findPage("Preader") != -1) {
        	this.owner.app.reader.bindResponse = true;
        }
        if(this.owner.settings.readerRefreshOption) ((SwitchCheckbox)this.owner.readerRefreshRow.getChildAt(1)).check();
        else ((SwitchCheckbox)this.owner.readerRefreshRow.getChildAt(1)).uncheck();
    }
}
