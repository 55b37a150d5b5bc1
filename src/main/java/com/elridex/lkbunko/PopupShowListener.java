package com.elridex.lkbunko;

import android.view.Gravity;
import android.view.View;

class PopupShowListener implements View.OnClickListener {
    final ProfilePage profile;

    PopupShowListener(ProfilePage profilepage) {
        super();
        profile = profilepage;
    }

    public void onClick(View view) {
        // Overlay visibility is set again on every show, so it follows the current global night
        // setting.
        if(profile.user.globalNight) {
        	profile.nightOverlay.setVisibility(View.VISIBLE);
        }
        else {
        	profile.nightOverlay.setVisibility(View.GONE);
        }
        profile.popupWindow.showAtLocation(view, Gravity.BOTTOM, 10, 10);
        // Moves the popup to 0,0 after it is shown; width and height -1 keep its current size.
        profile.popupWindow.update(0, 0, -1, -1);
        profile.popupWindow.setFocusable(true);
    }
}
