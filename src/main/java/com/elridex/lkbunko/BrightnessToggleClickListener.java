/*
 * Click handler for the reader's system-brightness checkbox. It flips and saves readerSysLight,
 * then updates the checkbox, the window brightness and the brightness seek bar to match.
 */
package com.elridex.lkbunko;

import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

class BrightnessToggleClickListener
  implements View.OnClickListener
{
  final ChapterSelector reader;
  
  BrightnessToggleClickListener(ChapterSelector reader)
  {
    this.reader = reader;
  }
  
  /**
   * Switches between the system brightness and the reader's own 0-100 value, as
   * BrightnessPanelListener shows them.
   */
  public void onClick(View view)
  {
    reader.settings.readerSysLight = !reader.settings.readerSysLight;
    reader.settings.saveReaderSettings();
    WindowManager.LayoutParams lp = reader.activity.getWindow().getAttributes();
    if (reader.settings.readerSysLight) {
      ((ImageView) reader.sysLightLayout.getChildAt(1)).setImageResource(R.drawable.checkbox_on);
      // BRIGHTNESS_OVERRIDE_NONE hands the window's brightness back to the system.
      lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
      try {
        // System brightness runs from 0 to 255 and is rescaled to the bar's 0-100; for example,
        // 128 gives 50. If the setting cannot be read, the bar keeps its position.
        float nowBg = Settings.System.getInt(reader.activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        reader.lightSeekBar.setProgress((int) (nowBg / 255 * 100));
      } catch (Settings.SettingNotFoundException e) {
      }
    } else {
      ((ImageView) reader.sysLightLayout.getChildAt(1)).setImageResource(R.drawable.checkbox_off);
      // The stored value is floored at 5 so the screen is never set fully dark; a value of 0 gives
      // 0.05.
      lp.screenBrightness = Math.max(5, reader.settings.readerLightValue) / 100.0f;
      reader.lightSeekBar.setProgress(reader.settings.readerLightValue);
    }
    // Changed params only take effect once they are set back on the window.
    reader.activity.getWindow().setAttributes(lp);
  }
}
