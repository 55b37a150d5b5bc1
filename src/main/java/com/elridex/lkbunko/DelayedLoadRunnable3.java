/*
 * Deferred render step that LocalTextLoader posts when a page animation started under 250 ms ago.
 */
package com.elridex.lkbunko;

class DelayedLoadRunnable3
  implements Runnable
{
  final LocalTextLoader loader;
  
  DelayedLoadRunnable3(LocalTextLoader loader)
  {
    this.loader = loader;
  }
  
  public void run()
  {
    loader.reader.loadChapterText();
  }
}
