package com.elridex.lkbunko;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BatteryReceiver extends BroadcastReceiver {
	final ChapterSelector reader;
	
	BatteryReceiver(ChapterSelector readercontroller) {
		super();
		reader = readercontroller;
	}

    public void onReceive(Context context, Intent intent) {
        // Ignores any other broadcast action. A missing level extra reads as 0.
        if ("android.intent.action.BATTERY_CHANGED".equals(intent.getAction())) {
            reader.batteryLevel = intent.getIntExtra("level", 0);
            // A missing status extra defaults to 1, which counts as not charging. Statuses 2 and 5
            // count as charging. Any other value leaves the previous flag unchanged.
            switch (intent.getIntExtra("status", 1)) {
                case 1:
                case 3:
                case 4:
                    reader.charging = false;
                    break;
                case 2:
                case 5:
                    reader.charging = true;
                    break;
            }
            // Redraws the clock on every battery update so the new level and charging state show.
            reader.refreshClock();
        }
    }
}
