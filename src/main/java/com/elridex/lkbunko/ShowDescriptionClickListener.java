/*
 * Collapses the description to two lines and shows its expand control, but only while that control
 * is hidden; ExpandAllClickListener reverses this.
 */
package com.elridex.lkbunko;

import android.view.View;
import android.widget.LinearLayout;

class ShowDescriptionClickListener implements View.OnClickListener {

	final BookDetailPage page;

	ShowDescriptionClickListener(BookDetailPage bookDetailPage) {
		this.page = bookDetailPage;
	}

	@Override
    public void onClick(View v) {
        if (page.aboutMoreButton.getVisibility() == View.GONE) {
            page.aboutMoreButton.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams moreParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Uses the same 12dp vertical margins as the expanded state, which is 36 px each at
            // density 3.0.
            moreParams.setMargins(0,
                    (int) (12 * page.metrics.density),
                    0,
                    (int) (12 * page.metrics.density));
            page.aboutView.setMaxLines(2);
            page.aboutView.setLayoutParams(moreParams);
        }
    }
}
