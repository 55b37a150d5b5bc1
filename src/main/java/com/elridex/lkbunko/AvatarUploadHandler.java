/*
 * Handles the server's reply to an avatar upload by showing a toast and setting the pending-upload
 * flag in appSettings. Only the text "200" clears the flag and returns. Every other reply falls
 * through to restoring the backed-up avatar file. If that restore leaves an avatar.jpg, the shelf,
 * my page and profile views are refreshed and the flag is set again. A network failure sets the
 * flag to true and does nothing else.
 */
package com.elridex.lkbunko;

import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;

class AvatarUploadHandler extends AsyncHttpResponseHandler {
    final MainActivity activity;

    AvatarUploadHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // The body is decoded with the platform default charset and matched as exact text. For
        // example, a body of "401" shows the expiry toast and then still runs the restore below.
        switch (new String(responseBody)) {
            case "0":
                Toast.makeText(this.activity, "头像上传失败，请重试", Toast.LENGTH_LONG).show();
                this.activity.appSettings.setUploadAvatar(false);
                break;

            case "200":
                this.activity.appSettings.setUploadAvatar(false);
                Toast.makeText(this.activity, "头像上传成功", Toast.LENGTH_SHORT).show();
                // Only the success case returns early, so the backup file is left where it is.
                return;

            case "401":
                Toast.makeText(this.activity, "登录状态已过期，请重新登录", Toast.LENGTH_LONG).show();
                break;

            case "500":
                Toast.makeText(this.activity, "头像上传失败，服务器错误", Toast.LENGTH_LONG).show();
                break;

            default:
                Toast.makeText(this.activity, "头像上传失败，未知错误，请重试", Toast.LENGTH_LONG).show();
                break;
        }

        // Restore the previous avatar from its backup copy
        File uploadFile = new File(new StringBuilder(String.valueOf(this.activity.storage.rootPath)).append("avatar.jpg").toString());
        // The backup sits beside the avatar under storage.rootPath. The current avatar is deleted
        // before the backup is renamed onto its name.
        File file = new File(new StringBuilder(String.valueOf(this.activity.storage.rootPath)).append("avatar.jpg.bak").toString());
        if (uploadFile.exists()) {
            uploadFile.delete();
        }
        file.renameTo(uploadFile);
        // If nothing exists at avatar.jpg after the rename, the refresh and the flag below are
        // skipped. That happens, for example, when there was no backup and the old file was
        // deleted. In the "0" case the flag then stays false.
        uploadFile = new File(new StringBuilder(String.valueOf(this.activity.storage.rootPath)).append("avatar.jpg").toString());
        if (uploadFile.exists()) {
            // avatarUrl is set to "1" and persisted with saveUser before any view reloads.
            this.activity.appSettings.avatarUrl = "1";
            this.activity.appSettings.saveUser();
            this.activity.shelfController.avatarLoaded = false;
            this.activity.shelfController.refreshAvatar();
            // myPage and profileController are refreshed only when their initialized and viewBuilt
            // flags are set.
            if (this.activity.myPage.initialized) {
                this.activity.myPage.refreshProfile();
            }

            if (this.activity.profileController.viewBuilt) {
                this.activity.profileController.refresh();
            }

            // After a failed upload whose old avatar was restored, the upload is marked as pending
            // again.
            this.activity.appSettings.setUploadAvatar(true);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // A transport failure marks the upload as pending but does not touch files or show a
        // message.
        this.activity.appSettings.setUploadAvatar(true);
    }
}
