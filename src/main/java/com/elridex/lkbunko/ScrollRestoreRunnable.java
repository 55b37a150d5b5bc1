/*
 * Applies a pending roll-mode scroll restore. restoreMode is either a target offset or a code: -1
 * scrolls to rollList's height, and -2 scrolls to restoreRatio of the maximum scroll. Example:
 * content bottom 5000, padding 0, view height 1000 and ratio 0.5 give 2000. Afterwards loading
 * ends, restoreMode becomes 1 and the images near the new offset load.
 */
package com.elridex.lkbunko;

class ScrollRestoreRunnable implements Runnable
{
  final ChapterSelector reader;
  
  ScrollRestoreRunnable(ChapterSelector reader)
  {
    this.reader = reader;
  }
  
  public void run()
  {
    if (reader.restoreMode == -1)
    {
      reader.restoreMode = reader.rollList.getHeight();
      reader.rollLoading = true;
    }
    if (reader.restoreMode == -2) {
      reader.restoreMode = ((int)((reader.rollScroll.getChildAt(reader.rollScroll.getChildCount() - 1).getBottom() + reader.rollScroll.getPaddingBottom() - reader.rollScroll.getHeight()) * reader.restoreRatio));
    }
    reader.rollScroll.scrollTo(0, reader.restoreMode);
    reader.rollScrollBase = reader.restoreMode;
    reader.hideLoading();
    reader.chapterLoading = false;
    if (reader.restoreMode != 0) {reader.rollLoaded = false; }
    reader.pendingScrollRestore = false;
    reader.restoreMode = 1;
    reader.loadVisibleImages(reader.rollScroll.getScrollY());
  }
}
