/*
 * Menu click handler that calls sync on the page's feedback agent, then starts the agent's
 * feedback activity.
 */
package com.elridex.lkbunko;

import android.view.View;

class MyFeedbackClickListener implements View.OnClickListener {
    final MyPage page;

    MyFeedbackClickListener(MyPage p_page) {
        page = p_page;
    }

    @Override
    public void onClick(View v) {
        page.feedbackAgent.sync();
        page.feedbackAgent.startFeedbackActivity();
    }
}
