/*
 * Clears the profile page's popupShowing flag whenever the logout popup is dismissed, whatever
 * caused the dismissal.
 */
package com.elridex.lkbunko;

import android.widget.PopupWindow;

class PopupDismissListener4 implements PopupWindow.OnDismissListener {
    final ProfilePage profile;

    PopupDismissListener4(ProfilePage profilepage) {
        super();
        profile = profilepage;
    }

    public void onDismiss() {
        profile.popupShowing = false;
    }
}
