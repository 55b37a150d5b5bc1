package com.elridex.lkbunko;

import android.graphics.Bitmap;
import android.view.View;

import java.io.FileOutputStream;

/**
 * Writes a downloaded avatar to host.avatarFile so refreshAvatar can load it from disk next time.
 * Only the bitmap callback acts.
 */
class AvatarSaveListener implements com.b.a.b.f.a {

    AvatarSaveListener(BookshelfPage host) {
        this.host = host;
    }

    @Override
    public void a(String s, View view) {
    }

    @Override
    public void a(String s, View view, com.b.a.b.a.b failReason) {
    }

    @Override
    public void a(String s, View view, Bitmap loadedImage) {
        try {
            FileOutputStream fout = new FileOutputStream(host.avatarFile);
            loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, fout);
            fout.flush();
            fout.close();
            // Switched to the file URL only after a complete write. On any failure the remote URL
            // stays.
            host.userSession.currentBookId = "file://" + host.avatarFile.getPath();
        } catch (Exception e) {
        }
    }

    @Override
    public void b(String s, View view) {
    }

    private final BookshelfPage host;
}
