/*
 * Forwards a click on the edit menu's select-all button to the detail page, which checks every
 * volume row.
 */
package com.elridex.lkbunko;

import android.view.View;
import android.view.View.OnClickListener;

class SelectAllClickListener implements OnClickListener{
    
    private final DownloadDetailPage page;
    
    SelectAllClickListener(DownloadDetailPage page){
        this.page = page;
    }

    public void onClick(View v) {
        this.page.selectAllItems();
    }

}
