/*
 * Handles the edit menu's done button by asking the detail page to leave edit mode and widen its
 * rows again.
 */
package com.elridex.lkbunko;

import android.view.View;
import android.view.View.OnClickListener;

class DoneClickListener implements OnClickListener{
    
    private final DownloadDetailPage page;
    
    DoneClickListener(DownloadDetailPage page){
        this.page = page;
    }

    public void onClick(View v) {
        this.page.hideEditMenu();
    }

}
