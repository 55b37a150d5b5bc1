package com.elridex.lkbunko;

import android.view.View;

class DismissSettingsListener implements View.OnClickListener {
    final ReaderController reader;

    DismissSettingsListener(ReaderController readercontroller) {
        super();
        reader = readercontroller;
    }

    public void onClick(View view) {
        // Closes the reader settings popup.
        reader.rgbPopup.dismiss();
    }
}
