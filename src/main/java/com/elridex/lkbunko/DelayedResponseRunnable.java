/*
 * Deferred render step that ChapterResponseHandler posts so the text is not rendered until 250 ms
 * after the last page animation started.
 */
package com.elridex.lkbunko;

class DelayedResponseRunnable
  implements Runnable
{
  final ChapterResponseHandler owner;
  
  DelayedResponseRunnable(ChapterResponseHandler chapterResponseHandler)
  {
    owner = chapterResponseHandler;
  }
  
  public void run()
  {
    owner.reader.loadChapterText();
  }
}
