package com.elridex.lkbunko;

import android.view.View;

class SelectTab1ClickListener implements android.view.View.OnClickListener
{
    final SettingsPanel owner;
    
    SelectTab1ClickListener(SettingsPanel paramShareHelper)
    {
        this.owner = paramShareHelper;
    }
    
    public void onClick(View paramView)
    {
        // Passes index 1; the other SelectTab listeners differ only in index.
        this.owner.selectRbg(1);
    }
}
