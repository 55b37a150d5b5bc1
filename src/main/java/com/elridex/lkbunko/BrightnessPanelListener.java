/*
 * Toggles the reader's brightness settings panel. Before showing it, the panel is placed above the
 * font button, and its two checkboxes and the light seek bar are set from the saved settings. When
 * the system-light option is off, the saved level is also applied to the window at once. A second
 * click hides the panel and its cover.
 */
package com.elridex.lkbunko;

import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

class BrightnessPanelListener implements View.OnClickListener {
    final ChapterSelector reader;

    BrightnessPanelListener(ChapterSelector readercontroller) {
		super();
		reader = readercontroller;
	}

	public void onClick(View view) {
        int i[] = new int[3];
        reader.fontAButton.getLocationOnScreen(i);
        RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) reader.settingPanel.getLayoutParams();
        // The top margin is the font button's screen y minus 250dp; with density 2 and y at 1200
        // px, the panel starts at 700 px.
        layoutparams.setMargins(0, i[1] - (int)(250F * reader.metrics.density), 0, 0);
        reader.settingPanel.setLayoutParams(layoutparams);
        if(reader.settingPanel.getVisibility() == View.GONE) {
        	if(reader.settings.readerAllLight) {
        		((ImageView) reader.allLightLayout.getChildAt(1)).setImageResource(R.drawable.checkbox_on);
        	}
        	else {
        		((ImageView) reader.allLightLayout.getChildAt(1)).setImageResource(R.drawable.checkbox_off);
        	}
        	if(reader.settings.readerSysLight) {
        		((ImageView) reader.sysLightLayout.getChildAt(1)).setImageResource(R.drawable.checkbox_on);
        		try {
					// System brightness runs from 0 to 255 and is scaled to the seek bar's
					// percent, so 128 gives 50.
					float nowBg=Settings.System.getInt(reader.activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
					reader.lightSeekBar.setProgress((int)(nowBg/255*100));
				} catch (Settings.SettingNotFoundException e) {
					
				}
        	} else {
        		((ImageView) reader.sysLightLayout.getChildAt(1)).setImageResource(R.drawable.checkbox_off);
        		reader.lightSeekBar.setProgress(reader.settings.readerLightValue);WindowManager.LayoutParams windowParams = reader.activity.getWindow().getAttributes();
				// Window brightness takes 0 to 1, and the level is floored at 5 percent: a saved 0
				// gives 0.05 and 60 gives 0.6.
				windowParams.screenBrightness=Math.max(5, reader.settings.readerLightValue) / 100.0f;
				reader.activity.getWindow().setAttributes(windowParams);
        	}
            reader.settingPanel.setVisibility(View.VISIBLE);
            reader.popupCoverView.setVisibility(View.VISIBLE);
        } else {
            reader.settingPanel.setVisibility(View.GONE);
            reader.popupCoverView.setVisibility(View.GONE);
        }
    }
}
