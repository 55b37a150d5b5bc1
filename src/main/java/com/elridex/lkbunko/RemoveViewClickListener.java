/*
 * On click, the RelativeLayout two levels above the clicked view gets id 1111 and loses all its
 * children; images are then reloaded from the current roll scroll offset.
 */
package com.elridex.lkbunko;

import android.view.View;
import android.widget.RelativeLayout;

class RemoveViewClickListener implements View.OnClickListener
{
  final ChapterSelector reader;
  
  RemoveViewClickListener(ChapterSelector reader)
  {
    this.reader = reader;
  }
  
  public void onClick(View view)
  {
    ((RelativeLayout)view.getParent().getParent()).setId(1111);
    ((RelativeLayout)view.getParent().getParent()).removeAllViews();
    reader.loadVisibleImages(reader.rollScroll.getScrollY());
  }
}
