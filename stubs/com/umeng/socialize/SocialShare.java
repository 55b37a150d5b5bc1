// Stand-in for the social share service (WeChat, WeChat Moments, QQ, Qzone, Weibo): none of these
// apps or accounts is here, so it sends nothing and opens no screen.
package com.umeng.socialize;

import android.app.Activity;

public class SocialShare {
    public static void share(Activity activity, String platform, String title, String text, String url, String imageUrl) {
    }
}
