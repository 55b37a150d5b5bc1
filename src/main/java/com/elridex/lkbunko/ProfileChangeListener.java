/*
 * Opens the navigator's change-password page on click, reaching it through the profile page it was
 * built with.
 */
package com.elridex.lkbunko;

import android.view.View;

class ProfileChangeListener implements View.OnClickListener {
    final ProfilePage profile;

    ProfileChangeListener(ProfilePage profilepage) {
        super();
        profile = profilepage;
    }

    public void onClick(View view) {
        profile.navigator.changePasswordPage.show();
    }
}
