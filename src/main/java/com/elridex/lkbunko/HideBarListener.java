/*
 * Hides the reader's page control bar by setting it GONE, whatever view was clicked.
 */
package com.elridex.lkbunko;

import android.view.View;

class HideBarListener implements View.OnClickListener {
    final ChapterSelector reader;

    HideBarListener(ChapterSelector readercontroller) {
        super();
        reader = readercontroller;
    }

    public void onClick(View view) {
        reader.pageControl.setVisibility(View.GONE);
    }
}
