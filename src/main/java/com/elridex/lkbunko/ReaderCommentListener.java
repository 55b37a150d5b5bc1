/*
 * Holds the reader controller so that each click can reach its volumeList, without using the
 * clicked view.
 */
package com.elridex.lkbunko;

import android.view.View;

class ReaderCommentListener implements View.OnClickListener {
    final ChapterSelector reader;

    ReaderCommentListener(ChapterSelector readercontroller) {
        super();
        reader = readercontroller;
    }

    public void onClick(View view) {
    	// Opens the volume and chapter list.
    	reader.volumeList.show();
    }
}
