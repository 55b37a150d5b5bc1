package com.elridex.lkbunko;

import android.view.View;
import android.widget.ImageView;

class PageModeClickListener implements android.view.View.OnClickListener 
{
    final ShareHelper owner;
    
    PageModeClickListener(ShareHelper paramShareHelper)
    {
        this.owner = paramShareHelper;
    }
    
    public void onClick(View paramView)
    {
    	// Both radio icons are set together, so only one of page and roll ever appears on.
    	this.owner.settings.pageTurnMode = "page";
        this.owner.settings.save();
        ((ImageView)this.owner.pageModeItem.getChildAt(1)).setImageResource(R.drawable.radio_on);
        ((ImageView)this.owner.rollModeItem.getChildAt(1)).setImageResource(R.drawable.radio_off);
    }
}
