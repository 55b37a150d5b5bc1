/*
 * Opens the image viewer on the address in the clicked view's readerImageUrl tag, which
 * ChapterRenderTask sets on image pages.
 */
package com.elridex.lkbunko;

import android.view.View;

class ImageClickListener implements View.OnClickListener {
    final ChapterSelector reader;

    ImageClickListener(ChapterSelector readercontroller) {
        super();
        reader = readercontroller;
    }

    public void onClick(View view) {
    	reader.pageNavigator.imageViewer.show(view.getTag(R.id.readerImageUrl).toString());
    }
}
