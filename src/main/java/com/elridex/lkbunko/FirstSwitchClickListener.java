package com.elridex.lkbunko;

import android.view.View;

import com.elridex.lib.SwitchCheckbox;

class FirstSwitchClickListener implements android.view.View.OnClickListener
{
    final ShareHelper owner;
    
    FirstSwitchClickListener(ShareHelper paramShareHelper)
    {
        this.owner = paramShareHelper;
    }
    
    public void onClick(View paramView)
    {
        // The flag is flipped and saved first, and the switch is then redrawn from it, so the UI
        // always follows the saved value.
        this.owner.settings.firstOption = !this.owner.settings.firstOption;
        this.owner.settings.save();
        if(this.owner.settings.firstOption) ((SwitchCheckbox)this.owner.firstOptionRow.getChildAt(1)).check();
        else ((SwitchCheckbox)this.owner.firstOptionRow.getChildAt(1)).uncheck();
    }
}
