package com.elridex.lkbunko;

import android.view.View;

class ReaderMenuClickListener implements View.OnClickListener {
    final ChapterSelector reader;

    ReaderMenuClickListener(ChapterSelector readercontroller) {
        super();
        reader = readercontroller;
    }

    public void onClick(View view) {
    	// The session handles the click first, then the reader is marked busy.
    	reader.session.onClick(view);
    	reader.busy=true;
    }
}
