/*
 * Runs on the UI thread once ScreenOnTimeoutRunnable finds the reader idle, then clears the
 * window's keep-screen-on flag and records that it is no longer set.
 */
package com.elridex.lkbunko;

import android.view.WindowManager;

class ClearScreenOnFlagRunnable
  implements Runnable
{
  final ScreenOnTimeoutRunnable owner;
  
  ClearScreenOnFlagRunnable(ScreenOnTimeoutRunnable owner)
  {
    this.owner = owner;
  }
  
  public void run()
  {
    // The screenFlagSet check turns repeat runs into no-ops.
    if (owner.reader.screenFlagSet)
    {
      owner.reader.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      owner.reader.screenFlagSet = false;
    }
  }
}
