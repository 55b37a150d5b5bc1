package com.elridex.lkbunko;

import android.view.View;

class ApplyModeClickListener implements android.view.View.OnClickListener 
{
    final ShareHelper owner;
    
    ApplyModeClickListener(ShareHelper paramShareHelper)
    {
        this.owner = paramShareHelper;
    }
    
    public void onClick(View paramView)
    {
    	this.owner.settings.layoutMode = this.owner.selectedLayoutMode;
        this.owner.settings.saveLayoutMode();
        this.owner.showLayoutMode(this.owner.selectedLayoutMode, true);
        this.owner.popup.dismiss();
    	// The mode is saved, shown and the popup closed before this block, so a failure in the
    	// reader refresh is swallowed without undoing any of that.
    	try
        {
            if (this.owner.app.findPage("Preader") != -1)
            {
            	if(this.owner.settings.applyLayoutToReader) this.owner.app.reader.applyLayoutMode();
            }
        }
        catch (Exception localException)
        {
        }
    }
}
