/*
 * Shows the host's reply input box for the tapped view, passing two Integer keyed tags, the view's
 * id and the constant 3.
 */
package com.elridex.lkbunko;

import android.view.View;

class ReplyClickListener2 implements View.OnClickListener {
    final MyCommentPage tabs;

    ReplyClickListener2(MyCommentPage p_tabs) {
        tabs = p_tabs;
    }

    @Override
    public void onClick(View v) {
        tabs.host.replyInputBox.show(v, "回复",
                (int) v.getTag(R.id.readerImageNotLoad),
            (int) v.getTag(R.id.readerImageUrl),
            v.getId(), 3
        );
    }
}
