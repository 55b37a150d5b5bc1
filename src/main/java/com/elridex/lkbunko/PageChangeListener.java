/*
 * Listener on the reader's pager. On each page change it updates the page state, preloads the
 * neighbouring pages, keeps the screen on and saves reading progress.
 */
package com.elridex.lkbunko;

import android.support.v4.view.ViewPager;

class PageChangeListener
  implements ViewPager.OnPageChangeListener
{
  final ChapterSelector reader;
  
  PageChangeListener(ChapterSelector reader)
  {
    this.reader = reader;
  }
  
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
  
  /**
   * pageNumber is the 1-based page. The page and its character ratio are saved, so the chapter
   * reopens on this page in page mode and at this ratio in roll mode.
   */
  public void onPageSelected(int position)
  {
    reader.pageNumber = position + 1;
    // True only on the last page of a chapter that has finished loading; for example, position 9
    // of 10 pages.
    reader.pageLoaded = reader.chapterReady && reader.pageNumber == reader.pageCount;
    reader.refreshPageIndicator();
    reader.preloadAround(position);
    reader.keepScreenOn();
    // Each page view carries its fill count as a tag, which must be set. The ratio is that count
    // over totalChars, so 1500 of 6000 gives 0.25.
    long fillCount = Long.valueOf(reader.pageViews.get(position).getTag(R.id.readerRenderFillCount).toString());
    reader.progressReporter.saveChapterProgress(reader.bookId, reader.volumeId, reader.chapterId,
        reader.bookDetail.readPosition[3], reader.pageNumber, -2L, (double) fillCount / reader.totalChars);
  }
  
  public void onPageScrollStateChanged(int state) {}
}
