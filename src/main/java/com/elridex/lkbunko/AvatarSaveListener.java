/*
 * Saves a downloaded avatar bitmap to the page's avatar file as a full-quality JPEG and then
 * points the session's avatar URI at that local copy. The start, failure and cancel callbacks do
 * nothing.
 */
package com.elridex.lkbunko;

import android.graphics.Bitmap;
import android.view.View;

import java.io.FileOutputStream;

class AvatarSaveListener implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener {

    AvatarSaveListener(BookshelfPage host) {
        this.host = host;
    }

    @Override
    public void onLoadingStarted(String s, View view) {
    }

    @Override
    public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
    }

    @Override
    public void onLoadingComplete(String s, View view, Bitmap loadedImage) {
        try {
            FileOutputStream fout = new FileOutputStream(host.avatarFile);
            loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, fout);
            fout.flush();
            fout.close();
            // The URI is switched only after the file is written and closed, so a failed write
            // leaves the remote URL that refreshAvatar set before loading; any exception is
            // swallowed.
            host.userSession.avatarUri = "file://" + host.avatarFile.getPath();
        } catch (Exception e) {
        }
    }

    @Override
    public void onLoadingCancelled(String s, View view) {
    }

    private final BookshelfPage host;
}
