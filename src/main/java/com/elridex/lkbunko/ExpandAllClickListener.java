/*
 * Expands the book description fully by hiding the clicked expand control and lifting the
 * description's line limit.
 */
package com.elridex.lkbunko;

import android.view.View;
import android.widget.LinearLayout;

class ExpandAllClickListener implements View.OnClickListener {

    final BookDetailPage page;

    private LinearLayout.LayoutParams params;

    ExpandAllClickListener(BookDetailPage bookDetailPage) {
        this.page = bookDetailPage;
    }

    @Override
    public void onClick(View v) {
        v.setVisibility(View.GONE);
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The margins are 12dp converted to pixels and truncated to int; at density 2.0 that gives
        // 24 px above and below.
        params.setMargins(0,
                (int) (12 * page.metrics.density),
                0,
                (int) (12 * page.metrics.density));
        page.aboutView.setMaxLines(9999);
        page.aboutView.setLayoutParams(params);
    }
}
