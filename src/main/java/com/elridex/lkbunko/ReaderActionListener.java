/*
 * Hands every click to the shared reader controller; the clicked view is not used, and no state is
 * kept here.
 */
package com.elridex.lkbunko;

import android.view.View;

class ReaderActionListener implements View.OnClickListener {
    final ChapterSelector reader;

    ReaderActionListener(ChapterSelector readercontroller) {
        super();
        reader = readercontroller;
    }

    public void onClick(View view) {
        // Applies the light theme through applyLightTheme.
        reader.applyLightTheme();
    }
}
