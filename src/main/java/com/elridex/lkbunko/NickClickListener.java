/*
 * Holds the profile page so that a click can reach the shared navigator and its nick page.
 */
package com.elridex.lkbunko;

import android.view.View;

class NickClickListener implements View.OnClickListener {
    final ProfilePage profile;

    NickClickListener(ProfilePage profilepage) {
        super();
        profile = profilepage;
    }

    public void onClick(View view) {
        // Tapping the nickname opens the navigator's nickPage.
        profile.navigator.nickPage.show();
    }
}
