// Stand-in for the analytics service's settings: takes the app's call and sends nothing.
package com.umeng.analytics;

public class AnalyticsConfig {
    /**
     * The flag is ignored, so no encryption setting is kept, unlike Umeng's.
     */
    public static void enableEncrypt(boolean encrypt) {
    }
}
