package com.elridex.lkbunko;

import android.graphics.Color;

class PopupDismissListener7 implements android.widget.PopupWindow.OnDismissListener 
{
    final ShareHelper owner;
    
    PopupDismissListener7(ShareHelper paramShareHelper)
    {
        this.owner = paramShareHelper;
    }
    
    public void onDismiss()
    {
        // Undoes the dimmed status bar colour that ShowPopupClickListener sets when the popup
        // opens.
        this.owner.root.findViewById(R.id.statusBarBackground).setBackgroundColor(Color.parseColor("#03a180"));
        this.owner.popupShowing = false;
    }
}
