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
        // or child lookup fails, the click falls back to show2.
        int n = (Integer) view.getTag();
        boolean isImage = false;
        try {
            RelativeLayout relativeLayout = (RelativeLayout) page.replyList.findViewById(n);
            if (relativeLayout == null) {
                page.host.commentPopup.show2(view, n);
                return;
            }
            LinearLayout linearLayout = (LinearLayout) relativeLayout.getChildAt(0);
            CharSequence charSequence = "";
            int n2 = 0;
            // Only rows tagged readerImageNotLoad carry the text and integer tag of child 3. Other
            // rows pass empty text and 0.
            if (relativeLayout.getTag(R.id.readerImageNotLoad) != null) {
                charSequence = ((TextView) relativeLayout.getChildAt(3)).getText();
                n2 = (Integer) ((TextView) relativeLayout.getChildAt(3)).getTag();
            }
            if(relativeLayout.getTag(R.id.readerIsImage)==null){
            	isImage = false;
            }
            else{
            	isImage = true;
            }
            // The readerImageUrl tag must be set on every row, because toString on a missing tag
            // throws and lands in the fallback.
            page.host.commentPopup.showComment(view,
                    ((TextView) linearLayout.getChildAt(0)).getText(), ((TextView) linearLayout.getChildAt(1)).getText(),
                    ((TextView) relativeLayout.getChildAt(1)).getText(), ((TextView) relativeLayout.getChildAt(2)).getText(),
                    relativeLayout.getTag(R.id.readerImageUrl).toString(), charSequence, n2, isImage);
        } catch (Exception exception) {
            page.host.commentPopup.show2(view, n);
        }
    }
}
