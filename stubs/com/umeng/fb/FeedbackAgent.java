// Stand-in for the feedback service: there is no feedback server here, so nothing is synced or sent
// and no conversation screen opens.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {
    public FeedbackAgent(Context context) {
    }

    /**
     * The welcome text is dropped; Umeng's agent would show it in the conversation.
     */
    public void setWelcomeInfo(String welcomeInfo) {
    }

    public void closeAudioFeedback() {
    }

    public void sync() {
    }

    public void startFeedbackActivity() {
    }
}
