/*
 * Click handler that starts the system image picker from the profile's activity.
 */
package com.elridex.lkbunko;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

/**
 * Opens the image picker. The result comes back to the activity's onActivityResult under request
 * code 0, which crops the picked image and then uploads it.
 */
class AvatarClickListener implements View.OnClickListener {
    final ProfilePage profile;

    AvatarClickListener(ProfilePage profilepage) {
        profile = profilepage;
    }

    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        // The picker is limited to external image content of any image type. Request code 0 is how
        // the activity recognises this result.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        profile.activity.startActivityForResult(intent, 0);
    }
}
