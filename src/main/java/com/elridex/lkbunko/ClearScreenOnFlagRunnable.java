package com.elridex.lkbunko;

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
    // 128 is FLAG_KEEP_SCREEN_ON. The screenFlagSet check turns repeat runs into no-ops.
    if (owner.reader.screenFlagSet)
    {
      owner.reader.activity.getWindow().clearFlags(128);
      owner.reader.screenFlagSet = false;
    }
  }
}
