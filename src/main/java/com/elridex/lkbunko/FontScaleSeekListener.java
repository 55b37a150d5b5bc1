/*
 * Maps seek bar progress to a factor of 1.0 + progress/10. While the user drags, the value shows
 * as a toast; on release it is saved to settings and the reader is reset.
 */
package com.elridex.lkbunko;

import android.widget.SeekBar;

class FontScaleSeekListener
  implements SeekBar.OnSeekBarChangeListener
{
  final ChapterSelector reader;
  
  FontScaleSeekListener(ChapterSelector reader)
  {
    this.reader = reader;
  }
  
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    if (fromUser) {
      // Example: progress 5 gives 1.5, which oneDecimalFormat turns into the toast text.
      reader.showToast(reader.oneDecimalFormat.format(1.0F + progress / 10.0F) + "倍");
    }
  }
  
  public void onStartTrackingTouch(SeekBar seekBar) {}
  
  public void onStopTrackingTouch(SeekBar seekBar)
  {
    reader.settings.readerGap = (1.0F + seekBar.getProgress() / 10.0F);
    reader.settings.saveReaderSettings();
    reader.resetReader();
  }
}
