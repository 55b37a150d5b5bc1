package com.elridex.lkbunko;

import android.view.View;

class ReaderCommentListener implements View.OnClickListener {
    final ReaderController reader;

    ReaderCommentListener(ReaderController readercontroller) {
        super();
        reader = readercontroller;
    }

    public void onClick(View view) {
    	// Records the action through readingTracker.
    	reader.readingTracker.track();
    }
}
