/*
 * Menu handler for the user's own posts: logged-in users get the navigator's comment page, others
 * are sent to the login panel instead.
 */
package com.elridex.lkbunko;

import android.view.View;

class MyPostClickListener implements View.OnClickListener {
    final MyPage page;

    MyPostClickListener(MyPage p_page) {
        page = p_page;
    }

    @Override
    public void onClick(View v) {
        if (page.userInfo.logined) {
            page.navigator.myCommentPage.onShow();
        } else {
            page.loginPage.showLogin();
        }
    }
}
