/*
 * Toggles the profile's clearLocalData flag and shows it in the checkbox image, the second child
 * of logoutRow. LogoutConfirmListener reads the flag during logout and then resets both.
 */
package com.elridex.lkbunko;

import android.view.View;
import android.widget.ImageView;

class LogoutCheckboxListener implements View.OnClickListener {
    final ProfilePage profile;

    LogoutCheckboxListener(ProfilePage profilepage) {
        super();
        profile = profilepage;
    }

    public void onClick(View view) {
        if(!profile.clearLocalData) {
        	profile.clearLocalData=true;
        	((ImageView) profile.logoutRow.getChildAt(1)).setImageResource(R.drawable.checkbox_on);
        }
        else {
        	profile.clearLocalData=false;
        	((ImageView) profile.logoutRow.getChildAt(1)).setImageResource(R.drawable.checkbox_off);
        }
    }
}
