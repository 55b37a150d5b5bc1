/*
 * Turns each what == 1 message from CountdownTask into one tickCountdown call on this Handler's
 * Looper thread; other messages are ignored.
 */
package com.elridex.lkbunko;

import android.os.Handler;
import android.os.Message;

class CountdownHandler extends Handler {
	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			ForgetPasswordPanel.tickCountdown();
		}
	}
}
