/*
 * Listener for the reader's brightness seek bar. A user drag sets the window brightness live and
 * turns off system brightness. The settings are saved only when the drag ends.
 */
package com.elridex.lkbunko;

import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;

class LightSeekListener
  implements SeekBar.OnSeekBarChangeListener
{
  final ChapterSelector reader;
  
  LightSeekListener(ChapterSelector reader)
  {
    this.reader = reader;
  }
  
  /**
   * Dragging sets the reader's own brightness (floor 5, as at launch) and leaves system
   * brightness. Progress set by code is ignored.
   */
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    if (fromUser) {
      reader.settings.readerLightValue = progress;
      if (reader.settings.readerSysLight) {
        // Only the flag and checkbox change here; the save at the end of the drag persists the
        // flag together with the new value.
        reader.settings.readerSysLight = false;
        ((ImageView) reader.sysLightLayout.getChildAt(1)).setImageResource(R.drawable.checkbox_off);
      }
      WindowManager.LayoutParams lp = reader.activity.getWindow().getAttributes();
      // For example, progress 3 gives 0.05 and progress 80 gives 0.8.
      lp.screenBrightness = Math.max(5, progress) / 100.0f;
      reader.activity.getWindow().setAttributes(lp);
    }
  }
  
  public void onStartTrackingTouch(SeekBar seekBar) {}
  
  public void onStopTrackingTouch(SeekBar seekBar)
  {
    // Saving once per drag avoids a full prefs commit on every progress step.
    reader.settings.saveReaderSettings();
  }
}
