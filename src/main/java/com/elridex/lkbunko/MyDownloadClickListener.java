/*
 * Menu click handler on the personal page that shows its download page through the page's
 * downloadPage field.
 */
package com.elridex.lkbunko;

import android.view.View;

class MyDownloadClickListener implements View.OnClickListener {
    final MyPage page;

    MyDownloadClickListener(MyPage p_page) {
        page = p_page;
    }

    @Override
    public void onClick(View v) {
        page.downloadPage.show();
    }
}
