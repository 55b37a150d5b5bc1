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
    // Refresh first so readPosition[5] is current; for example, 250000 becomes 0.25.
    reader.bookDetail.updateReadButton();
    reader.openChapterAtProgress(reader.chapterIndex, -2, reader.bookDetail.readPosition[5] / 1000000.0D);
  }
}
