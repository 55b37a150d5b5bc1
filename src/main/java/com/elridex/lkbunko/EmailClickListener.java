/*
 * Opens the bind page for kind 2 when the user has no email, and otherwise the unbind page for the
 * same kind.
 */
package com.elridex.lkbunko;

import android.view.View;

class EmailClickListener implements View.OnClickListener {
    final ProfilePage profile;

    EmailClickListener(ProfilePage profilepage) {
        super();
        profile = profilepage;
    }

    public void onClick(View view) {
        if(profile.user.email.equals(""))
        {
        	profile.bindPage.show(2);
        }
        else
        {
        	profile.navigator.unbindPage.showUnbind(2);
        }
    }
}
