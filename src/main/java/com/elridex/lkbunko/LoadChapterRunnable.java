package com.elridex.lkbunko;

/**
 * Wraps the reader's loadChapterText call so rendering can be posted and run later.
 */
class LoadChapterRunnable
  implements Runnable
{
  final ChapterSelector reader;
  
  LoadChapterRunnable(ChapterSelector reader)
  {
    this.reader = reader;
  }
  
  public void run()
  {
    reader.loadChapterText();
  }
}
