/*
 * Hands every click to the reader controller's nextChapterDelayed; the clicked view is ignored.
 */
package com.elridex.lkbunko;

import android.view.View;

class ReaderClickListener implements View.OnClickListener {
    final ChapterSelector reader;

    ReaderClickListener(ChapterSelector readercontroller) {
        super();
        reader = readercontroller;
    }

    public void onClick(View view) {
    	reader.nextChapterDelayed();
    }
}
