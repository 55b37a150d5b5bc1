/*
 * Dismisses the reader's rgbPopup, the popup that ShowSettingsListener opens, on any click.
 */
package com.elridex.lkbunko;

import android.view.View;

class DismissSettingsListener implements View.OnClickListener {
    final ChapterSelector reader;

    DismissSettingsListener(ChapterSelector readercontroller) {
        super();
        reader = readercontroller;
    }

    public void onClick(View view) {
        reader.rgbPopup.dismiss();
    }
}
