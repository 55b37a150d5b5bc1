/*
 * Forwards a click on the edit menu's delete button to the detail page, which removes every
 * checked volume.
 */
package com.elridex.lkbunko;

import android.view.View;
import android.view.View.OnClickListener;

class DeleteClickListener2 implements OnClickListener{
    
    private final DownloadDetailPage page;
    
    DeleteClickListener2(DownloadDetailPage page){
        this.page = page;
    }

    public void onClick(View v) {
        this.page.deleteSelected();
    }

}
