/*
 * Enters edit mode on the detail page when the edit button is clicked; any exception that call
 * throws is caught and ignored.
 */
package com.elridex.lkbunko;

import android.view.View;
import android.view.View.OnClickListener;

class EditClickListener implements OnClickListener{
    
    private final DownloadDetailPage page;
    
    EditClickListener(DownloadDetailPage page){
        this.page = page;
    }

    public void onClick(View v) {
        try{
            this.page.showEditMenu();
        }catch(Exception e){}
    }

}
