package com.elridex.lkbunko;

import android.view.View;

class PopupShowListener implements View.OnClickListener {
    final ProfilePage reader;

    PopupShowListener(ProfilePage profilepage) {
        super();
        reader = profilepage;
    }

    public void onClick(View view) {
        // Overlay visibility is set again on every show, so it follows the current global night
        // setting.
        if(reader.user.globalNight) {
        	reader.nightOverlay.setVisibility(View.VISIBLE);
        }
        else {
        	reader.nightOverlay.setVisibility(View.GONE);
        }
        reader.popupWindow.showAtLocation(view, 80, 10, 10);
        // Resizes the popup to full width and height after it is shown.
        reader.popupWindow.update(0, 0, -1, -1);
        reader.popupWindow.setFocusable(true);
    }
}
