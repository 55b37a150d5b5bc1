/*
 * Passes message 1 to the static BindPage.countdownTick; any other message is ignored.
 */
package com.elridex.lkbunko;

import android.os.Handler;
import android.os.Message;

class RefreshHandler extends Handler {
    public void handleMessage(Message message) {
        switch (message.what) {
        	case 1: {
        		BindPage.countdownTick();
                return;
        	}
        }
    }
}
