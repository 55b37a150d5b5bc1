package com.elridex.lkbunko;

class ProgressUpdateRunnable
  implements Runnable
{
  final ChapterSelector reader;
  
  ProgressUpdateRunnable(ChapterSelector reader)
  {
    this.reader = reader;
  }
  
  public void run()
  {
    // Refresh first so values[5] is current; for example, 250000 becomes 0.25.
    reader.bookIndex.refresh();
    reader.openChapterAtProgress(reader.chapterIndex, -2, reader.bookIndex.values[5] / 1000000.0D);
  }
}
