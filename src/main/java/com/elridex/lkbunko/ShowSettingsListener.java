/*
 * Closes the reader menu and its cover, then shows the rgbPopup with the saved background already
 * chosen. The night overlay is shown or hidden to match the global night setting. The reader is
 * marked busy while the popup is open.
 */
package com.elridex.lkbunko;

import android.view.Gravity;
import android.view.View;

class ShowSettingsListener implements View.OnClickListener {
    final ChapterSelector reader;

    ShowSettingsListener(ChapterSelector readercontroller) {
        super();
        reader = readercontroller;
    }

    public void onClick(View view) {
        reader.menuGroup.setVisibility(View.GONE);
        reader.popupCoverView.setVisibility(View.GONE);
        // Selects the radio for the saved background index so the popup opens on the current
        // choice.
        reader.selectRadio(reader.settings.readerBg);
        reader.busy=true;
        if(reader.settings.globalNight) {
        	reader.globalNightView.setVisibility(View.VISIBLE);
        }
        else {
        	reader.globalNightView.setVisibility(View.GONE);
        }
        reader.rgbPopup.showAtLocation(view, Gravity.BOTTOM, 10, 10);
        // Moves the shown popup to 0, 0; the -1 sizes keep its full width and height.
        reader.rgbPopup.update(0, 0, -1, -1);
        reader.rgbPopup.setFocusable(true);
    }
}
