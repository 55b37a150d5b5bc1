/*
 * Click handler for the reader's keep-screen-on checkbox. It flips and saves readerAllLight,
 * updates the checkbox image, and sets or clears the window flag.
 */
package com.elridex.lkbunko;

import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

class KeepScreenOnClickListener
  implements View.OnClickListener
{
  final ChapterSelector reader;
  
  KeepScreenOnClickListener(ChapterSelector reader)
  {
    this.reader = reader;
  }
  
  public void onClick(View view)
  {
    reader.settings.readerAllLight = !reader.settings.readerAllLight;
    reader.settings.saveReaderSettings();
    if (reader.settings.readerAllLight) {
      ((ImageView) reader.allLightLayout.getChildAt(1)).setImageResource(R.drawable.checkbox_on);
      reader.keepScreenOn();
    } else {
      ((ImageView) reader.allLightLayout.getChildAt(1)).setImageResource(R.drawable.checkbox_off);
      reader.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      // screenFlagSet is cleared along with the window flag, so the reader's record of the flag
      // stays in step with the window.
      reader.screenFlagSet = false;
    }
  }
}
