/*
 * Checks whether ten minutes (600000 ms) have passed since the last user action; if so, it clears
 * the keep-screen-on flag on the UI thread.
 */
package com.elridex.lkbunko;

class ScreenOnTimeoutRunnable
  implements Runnable
{
  final ChapterSelector reader;
  
  ScreenOnTimeoutRunnable(ChapterSelector reader)
  {
    this.reader = reader;
  }
  
  public void run()
  {
    if (System.currentTimeMillis() - reader.lastUserActionTime > 600000L) {
      reader.activity.runOnUiThread(new ClearScreenOnFlagRunnable(this));
    }
  }
}
