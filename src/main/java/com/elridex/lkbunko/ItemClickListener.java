/*
 * Opens the comment popup for a tapped reply. The reply row is found in replyList, and its text
 * children and tags are passed to showComment. If the row cannot be read, showById loads the reply
 * by its id instead.
 */
package com.elridex.lkbunko;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ItemClickListener implements View.OnClickListener {
	final CommentReplyPanel page;

    ItemClickListener(CommentReplyPanel page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        // The tag holds the id of a reply row inside replyList. If the row is missing, or any cast
        // or child lookup fails, the click falls back to showById.
        int rowId = (Integer) view.getTag();
        boolean verified = false;
        try {
            RelativeLayout relativeLayout = (RelativeLayout) page.replyList.findViewById(rowId);
            if (relativeLayout == null) {
                page.host.commentPopup.showById(view, rowId);
                return;
            }
            // Expected row layout: child 0 is a LinearLayout holding two TextViews, and children 1
            // and 2 are TextViews. Child 3, a TextView whose tag is an Integer, is read only when
            // readerImageNotLoad is set. Any mismatch throws and ends in showById.
            LinearLayout linearLayout = (LinearLayout) relativeLayout.getChildAt(0);
            CharSequence replyText = "";
            int replyToId = 0;
            // Without the readerImageNotLoad tag, the quoted reply text stays empty and replyToId
            // stays 0.
            if (relativeLayout.getTag(R.id.readerImageNotLoad) != null) {
                replyText = ((TextView) relativeLayout.getChildAt(3)).getText();
                replyToId = (Integer) ((TextView) relativeLayout.getChildAt(3)).getTag();
            }
            // verified depends only on whether the readerIsImage tag is present; the tag's value
            // is never read.
            if(relativeLayout.getTag(R.id.readerIsImage)==null){
            	verified = false;
            }
            else{
            	verified = true;
            }
            // The readerImageUrl tag must be non-null here, or toString throws and the catch falls
            // back to showById.
            page.host.commentPopup.showComment(view,
                    ((TextView) linearLayout.getChildAt(0)).getText(), ((TextView) linearLayout.getChildAt(1)).getText(),
                    ((TextView) relativeLayout.getChildAt(1)).getText(), ((TextView) relativeLayout.getChildAt(2)).getText(),
                    relativeLayout.getTag(R.id.readerImageUrl).toString(), replyText, replyToId, verified);
        } catch (Exception exception) {
            page.host.commentPopup.showById(view, rowId);
        }
    }
}
