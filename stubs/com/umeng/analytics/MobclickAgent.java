// Stand-in for the analytics service's agent: takes the app's calls and sends nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    /**
     * Every body is empty: no online config is fetched and no session or page timing is kept,
     * unlike Umeng.
     */
    public static void updateOnlineConfig(Context context) {
    }

    public static void openActivityDurationTrack(boolean track) {
    }

    public static void onPause(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }
}
