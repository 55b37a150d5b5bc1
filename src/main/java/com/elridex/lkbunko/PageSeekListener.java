/*
 * Moves the reader to where the user drags the seek bar: by scroll offset in roll mode, or by page
 * in page mode.
 */
package com.elridex.lkbunko;

import android.view.View;
import android.widget.SeekBar;

class PageSeekListener
  implements SeekBar.OnSeekBarChangeListener
{
  final ChapterSelector reader;
  
  PageSeekListener(ChapterSelector reader)
  {
    this.reader = reader;
  }
  
  /**
   * Roll mode has 10000 steps over the scroll range; page mode has one step per page. Progress
   * set by code (refreshPageIndicator, ScrollProgressListener) is ignored.
   */
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    if (!fromUser) {
      return;
    }
    if (reader.rollScroll.getVisibility() == View.VISIBLE) {
      // The maximum scroll is the last child's bottom plus the bottom padding minus the view
      // height. For example, 5000 + 0 - 1000 gives 4000, so progress 2500 scrolls to 1000.
      int maxScroll = reader.rollScroll.getChildAt(reader.rollScroll.getChildCount() - 1).getBottom()
          + reader.rollScroll.getPaddingBottom() - reader.rollScroll.getHeight();
      reader.rollScroll.scrollTo(0, (int) (maxScroll * (progress / 10000.0)));
    } else {
      // Progress is used directly as the item index, with no smooth scrolling.
      reader.pager.setCurrentItem(progress, false);
    }
  }
  
  public void onStartTrackingTouch(SeekBar seekBar) {}
  
  public void onStopTrackingTouch(SeekBar seekBar) {}
}
