/*
 * Dismisses the profile page's logout popup; buildView uses it for both the cancel button and the
 * background.
 */
package com.elridex.lkbunko;

import android.view.View;

class PopupCloseListener implements View.OnClickListener {
    final ProfilePage profile;

    PopupCloseListener(ProfilePage profilepage) {
        super();
        profile = profilepage;
    }

    public void onClick(View v) {
        profile.popupWindow.dismiss();
    }
}
