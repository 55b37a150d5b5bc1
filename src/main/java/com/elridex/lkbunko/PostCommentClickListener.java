/*
 * Handles the post button: a user who is not logged in gets a toast and the login page, and a
 * logged-in user gets the reply input box for this book, with the fixed arguments 0, 0 and 1.
 */
package com.elridex.lkbunko;

import android.view.View;
import android.widget.Toast;

class PostCommentClickListener implements View.OnClickListener {

    final CommentListController controller;

    PostCommentClickListener(CommentListController commentListController) {
        controller = commentListController;
    }

    @Override
    public void onClick(View view)
    {
        if(!controller.pageNavigator.appConfig.logined)
        {
            Toast.makeText(controller.pageNavigator.activity, "\u82E5\u9700\u53D1\u8868\u8BC4\u8BBA\uFF0C\u8BF7\u5148\u767B\u5F55", Toast.LENGTH_SHORT).show();
            controller.pageNavigator.loginPage.showLogin();
        } else
        {
            controller.pageNavigator.replyInputBox.show(view, "\u53D1\u8868\u8BC4\u8BBA", controller.bookId, 0, 0, 1);
        }
    }
}
