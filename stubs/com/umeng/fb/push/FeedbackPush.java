// Stand-in for the feedback service's push channel: receives nothing.
package com.umeng.fb.push;

import android.content.Context;

public class FeedbackPush {
    public static FeedbackPush getInstance(Context context) {
        // Gives a new object on every call instead of one shared instance.
        return new FeedbackPush();
    }

    public void init(boolean debug) {
    }
}
