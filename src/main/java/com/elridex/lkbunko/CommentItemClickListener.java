/*
 * Opens the reply page for a tapped comment row, taking every value it passes from the row views
 * that renderComments built: the nick text, the date text found by tag 1333, the comment and
 * reply-count texts, the avatar URL tag and two flags. It reads children by position, so it
 * depends on that exact row layout.
 */
package com.elridex.lkbunko;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

class CommentItemClickListener implements View.OnClickListener {

    final CommentListController controller;

    CommentItemClickListener(CommentListController commentListController) {
        controller = commentListController;
    }

    @Override
    public void onClick(View view)
    {
        RelativeLayout item = (RelativeLayout)view;
        LinearLayout header = (LinearLayout)item.getChildAt(0);
        // Each flag is only whether a tag is present: renderComments sets readerImageNotLoad when
        // rank is not -1 and readerIsImage when v is true.
        boolean isPinned = item.getTag(R.id.readerImageNotLoad) != null;
        boolean hasBadge = item.getTag(R.id.readerIsImage) != null;
        controller.pageNavigator.commentReplyPage.open(controller.bookId, view.getId(), controller.title.getText(),
                ((TextView)header.getChildAt(0)).getText(),
                ((TextView)header.findViewWithTag(Integer.valueOf(1333))).getText(),
                ((TextView)item.getChildAt(1)).getText(), ((TextView)item.getChildAt(2)).getText(),
                view.getTag(R.id.readerImageUrl).toString(), isPinned, hasBadge);
    }
}
