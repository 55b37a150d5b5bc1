package com.elridex.lkbunko;

import android.view.View;

class ReaderMenuClickListener implements View.OnClickListener {
    final ChapterSelector reader;

    ReaderMenuClickListener(ChapterSelector readercontroller) {
        super();
        reader = readercontroller;
    }

    public void onClick(View view) {
    	// The share popup handles the click first, then the reader is marked busy.
    	reader.sharePopup.onClick(view);
    	reader.busy=true;
    }
}
