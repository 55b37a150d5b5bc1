/*
 * Routes a click on a volume's status text by its label. The failed and update labels click the
 * sibling tagged "dd", and any other label clicks the parent row.
 */
package com.elridex.lkbunko;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

class RetryItemClickListener implements View.OnClickListener {

	final BookDetailPage page;

	RetryItemClickListener(BookDetailPage bookDetailPage) {
		this.page = bookDetailPage;
	}

	@Override
    public void onClick(View v) {
        String status = ((TextView) v).getText().toString();
        if (status.equals("失败，点击重下")) {
            ((RelativeLayout) v.getParent()).findViewWithTag("dd").performClick();
        } else if (status.equals("有更新，点此重新缓存")) {
            // Only the update label stores the view id, as a string, in pendingVolKey, and it does
            // so before the re-download click.
            page.pendingVolKey = v.getId() + "";
            ((RelativeLayout) v.getParent()).findViewWithTag("dd").performClick();
        } else {
            ((RelativeLayout) v.getParent()).performClick();
        }
    }
}
