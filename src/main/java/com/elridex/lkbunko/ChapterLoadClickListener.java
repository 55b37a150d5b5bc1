/*
 * Tap handler on the reader's loading overlay that reloads the current chapter after a failed
 * load.
 */
package com.elridex.lkbunko;

import android.view.View;

class ChapterLoadClickListener
  implements View.OnClickListener
{
  final ChapterSelector reader;
  
  ChapterLoadClickListener(ChapterSelector reader)
  {
    this.reader = reader;
  }
  
  /**
   * Retries the chapter only when showLoadError put its message on the overlay; taps while
   * loading are ignored. A pending restore of the saved position is kept for the retry.
   */
  public void onClick(View view)
  {
    if (reader.loadingText.getText().toString().startsWith("加载失败")) {
      // The flag is read before releaseChapter and written back after it, so the retry restores
      // the saved position as the first load would have.
      boolean restore = reader.pendingScrollRestore;
      reader.releaseChapter();
      reader.pendingScrollRestore = restore;
      reader.loadChapter(reader.chapterIndex);
    }
  }
}
