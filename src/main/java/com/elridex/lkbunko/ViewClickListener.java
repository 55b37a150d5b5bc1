package com.elridex.lkbunko;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Opens the current book through the book detail page, passing true.
 */
class ViewClickListener implements OnClickListener{
    
    private final DownloadDetailPage page;
    
    ViewClickListener(DownloadDetailPage page){
        this.page = page;
    }

    public void onClick(View v) {
        this.page.bookDetailPage.openBook(this.page.bookId, true);
    }

}
