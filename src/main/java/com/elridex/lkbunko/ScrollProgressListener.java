/*
 * On every scroll of the roll view, updates the reader's two progress texts and its seek bar from
 * the scroll offset, then loads images near the new position and keeps the screen awake.
 */
package com.elridex.lkbunko;

import com.elridex.lib.MyScrollView;

class ScrollProgressListener
  implements MyScrollView.OnScrollListener
{
  final ChapterSelector reader;
  
  ScrollProgressListener(ChapterSelector reader)
  {
    this.reader = reader;
  }
  
  /**
   * Shows the roll position as a percentage of the scroll range (the same ratio saveProgress
   * stores). At the end it reads exactly "100.00%", which nextPage checks.
   */
  public void onScroll(int l, int t, int oldl, int oldt)
  {
    // The divisor is the largest scroll offset: the last child's bottom plus bottom padding minus
    // the visible height. Example: content 5000, padding 0 and height 1000 give 4000, so t 2000
    // shows 50.00%.
    double ratio = (double) t / (reader.rollScroll.getChildAt(reader.rollScroll.getChildCount() - 1).getBottom()
        + reader.rollScroll.getPaddingBottom() - reader.rollScroll.getHeight());
    String text = ChapterSelector.percentFormat.format(ratio * 100) + "%";
    reader.progressText.setText(text);
    reader.pagerText.setText(text);
    // The seek bar works in hundredths of a percent, so a ratio of 0.5 becomes 5000.
    reader.pageSeekBar.setProgress((int) (ratio * 10000));
    reader.loadVisibleImages(t);
    reader.keepScreenOn();
  }
}
