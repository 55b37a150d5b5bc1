/*
 * Links the reader's text-size seek bar to the reader settings: moving it previews the size in a
 * toast, and releasing it stores the size and rebuilds the reader.
 */
package com.elridex.lkbunko;

import android.widget.SeekBar;

class SizeSeekListener
  implements SeekBar.OnSeekBarChangeListener
{
  final ChapterSelector reader;
  
  SizeSeekListener(ChapterSelector reader)
  {
    this.reader = reader;
  }
  
  /**
   * Maps progress to a text size of 10 + progress, so progress 8 shows 18.
   */
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    // Changes made in code, such as setting the bar from saved settings, show no toast.
    if (fromUser) {
      reader.showToast((progress + 10) + "sp");
    }
  }
  
  public void onStartTrackingTouch(SeekBar seekBar) {}
  
  /**
   * Settings are saved and the reader rebuilt only on release, not on each step.
   */
  public void onStopTrackingTouch(SeekBar seekBar)
  {
    reader.settings.readerSize = seekBar.getProgress() + 10;
    reader.settings.saveReaderSettings();
    reader.resetReader();
  }
}
