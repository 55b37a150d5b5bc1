/*
 * Reacts to the "download_n_click" broadcast by dismissing notification 1 and opening the download
 * page. The page is not opened again if a "Pdownload" entry is already on the navigator's stack.
 */
package com.elridex.lkbunko;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DownloadClickReceiver extends BroadcastReceiver {
	final MainActivity activity;

    DownloadClickReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("download_n_click")) {
            try {
                // Any exception from cancelling is swallowed, so the page is still opened.
                activity.notificationManager.cancel(1);
            } catch (Exception e) {}
            if (activity.pageNavigator.indexOfPage("Pdownload") == -1) {
                activity.downloadPage.show();
            }
        }
    }
}
