package com.elridex.lkbunko;

import android.view.View;

class HideControlsListener implements View.OnClickListener {
    final ChapterSelector reader;

    HideControlsListener(ChapterSelector readercontroller) {
        super();
        reader = readercontroller;
    }

    /**
     * Closes the menu and its cover, then opens the settings page.
     */
    public void onClick(View view) {
        reader.menuGroup.setVisibility(View.GONE);
        reader.popupCoverView.setVisibility(View.GONE);
        reader.settingsPage.show();
    }
}
