package com.elridex.lkbunko;

import android.view.View;

class HideControlsListener implements View.OnClickListener {
    final ReaderController reader;

    HideControlsListener(ReaderController readercontroller) {
        super();
        reader = readercontroller;
    }

    /**
     * Closes the menu, its cover and the share panel together.
     */
    public void onClick(View view) {
        reader.menuGroup.setVisibility(View.GONE);
        reader.popupCoverView.setVisibility(View.GONE);
        reader.shareHelper.close();
    }
}
