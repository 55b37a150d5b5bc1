/*
 * Opens the bind page for kind 1 when the user has no phone, and otherwise the unbind page for the
 * same kind.
 */
package com.elridex.lkbunko;

import android.view.View;

class PhoneClickListener implements View.OnClickListener {
    final ProfilePage profile;

    PhoneClickListener(ProfilePage profilepage) {
        super();
        profile = profilepage;
    }

    public void onClick(View view) {
        if(profile.user.phone.equals(""))
        {
        	profile.bindPage.show(1);
        }
        else
        {
        	profile.navigator.unbindPage.showUnbind(1);
        }
    }
}
