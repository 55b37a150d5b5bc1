/*
 * Starts a reply to a tapped reply row. Users who are not logged in get a toast and the login
 * page, and logged-in users get the reply input box.
 */
package com.elridex.lkbunko;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

class ReplyClickListener implements View.OnClickListener {
	final CommentReplyPanel page;

    ReplyClickListener(CommentReplyPanel page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        if (!page.host.appConfig.logined) {
            Toast.makeText(page.host.activity, "\u82e5\u9700\u53d1\u8868\u8bc4\u8bba\uff0c\u8bf7\u5148\u767b\u5f55", Toast.LENGTH_SHORT).show();
            page.host.loginPage.showLogin();
            return;
        }
        // The clicked view must be a RelativeLayout whose child 2 is a TextView. Its text is
        // appended to the prompt prefix, and the view's own id is passed as the reply target.
        TextView textView = (TextView) ((RelativeLayout) view).getChildAt(2);
        page.host.replyInputBox.show(view, "\u56de\u590d" + textView.getText(), page.bookId, page.parentId, view.getId(), 2);
    }
}
