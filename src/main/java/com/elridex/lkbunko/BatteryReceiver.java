package com.elridex.lkbunko;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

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
            // A missing status extra reads as unknown, which counts as not charging. Charging and
            // full count as charging. Any other value leaves the previous flag unchanged.
            switch (intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN)) {
                case BatteryManager.BATTERY_STATUS_UNKNOWN:
                case BatteryManager.BATTERY_STATUS_DISCHARGING:
                case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                    reader.charging = false;
                    break;
                case BatteryManager.BATTERY_STATUS_CHARGING:
                case BatteryManager.BATTERY_STATUS_FULL:
                    reader.charging = true;
                    break;
            }
            // Redraws the clock on every battery update so the new level and charging state show.
            reader.refreshClock();
        }
    }
}
