package com.elridex.lkbunko;

/**
 * Posted task that renders the current chapter through renderPageChapter.
 */
class ReflowRunnable
  implements Runnable
{
  final ChapterSelector reader;
  
  ReflowRunnable(ChapterSelector reader)
  {
    this.reader = reader;
  }
  
  public void run()
  {
    reader.renderPageChapter();
  }
}
