package com.elridex.lkbunko;

/**
 * Posted task that reloads the reader's current chapter through loadChapter with chapterIndex.
 */
class PageReloadRunnable
  implements Runnable
{
  final ChapterSelector reader;
  
  PageReloadRunnable(ChapterSelector reader)
  {
    this.reader = reader;
  }
  
  public void run()
  {
    reader.loadChapter(reader.chapterIndex);
  }
}
