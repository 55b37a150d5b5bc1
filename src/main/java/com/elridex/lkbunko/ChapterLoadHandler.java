/*
 * Runs on the UI thread and applies the progress that ChapterRenderTask reports. Each message
 * copies pageViews.size() into shownPageCount and pageCount, notifies the adapter so new pages
 * appear, resizes the page seek bar and clears chapterLoading. Message 1 shows the first pages
 * early, message 2 jumps to a page, and message 0 marks the whole chapter as rendered.
 */
package com.elridex.lkbunko;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class ChapterLoadHandler extends Handler {
    final ChapterSelector reader;

    ChapterLoadHandler(ChapterSelector readercontroller) {
        super();
        reader = readercontroller;
    }

    public void handleMessage(Message message) {
        try {
        	switch(message.what)
        	{
	            // Rendering has finished. This is also where a restore is carried out if the
	            // render task never reached its target, including a restore to the last page.
	            case 0:
	                reader.shownPageCount = reader.pageViews.size();
	                reader.pageCount=reader.shownPageCount;
	                reader.pager.getAdapter().notifyDataSetChanged();
	                reader.pageSeekBar.setMax(reader.shownPageCount - 1);
	                if(reader.pageCount==reader.pageNumber) reader.pageLoaded=true;
	                reader.chapterReady=true;
	                reader.refreshPageIndicator();
	                reader.pendingProgress=-1;
	                reader.renderCover.setVisibility(View.GONE);
	                if (reader.pendingScrollRestore) {
	                    // restoreMode holds a 1-based page number, and -1 means the last page;
	                    // with 12 pages the pager moves to item 11.
	                    if (reader.restoreMode == -1) {
	                        reader.restoreMode = reader.pageCount;
	                    }
	                    try {
	                        reader.pager.setCurrentItem(-1 + reader.restoreMode, false);
	                    } catch(Exception e) { }
	                    reader.pendingScrollRestore = false;
	                    // Resets the restore target to page 1 once it has been used.
	                    reader.restoreMode = 1;
	                    reader.chapterLoading=false;
	                }
	                reader.chapterLoading=false;
	                reader.hideLoading();
	                break;
	            // The first two pages exist, so the pager can be used while rendering goes on.
	            case 1:
	            	reader.shownPageCount = reader.pageViews.size();
	                reader.pageCount=reader.shownPageCount;
	                reader.pager.getAdapter().notifyDataSetChanged();
	                reader.pageSeekBar.setMax(reader.shownPageCount - 1);
	                reader.preloadAround(0);
	                reader.refreshPageIndicator();
	            	reader.chapterLoading=false;
	            	reader.hideLoading();
	            	break;
	            case 2:
	            	reader.shownPageCount = reader.pageViews.size();
	                reader.pageCount=reader.shownPageCount;
	                reader.pager.getAdapter().notifyDataSetChanged();
	                reader.pageSeekBar.setMax(reader.shownPageCount - 1);
	                reader.refreshPageIndicator();
	                // arg1 is 1-based, so 5 selects item 4. When it is 1 the pager stays on item
	                // 0, and preloadAround(0) is called as in message 1.
	                try{reader.pager.setCurrentItem(-1 + message.arg1, false);}catch(Exception e) { }
	                if(message.arg1==1) reader.preloadAround(0);
	                reader.hideLoading();
	                reader.chapterLoading=false;
	            	break;
        	}


        } catch(Exception e) { }
    }
}
