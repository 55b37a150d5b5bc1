/*
 * Turns message code 1 into one countdown tick on the unbind page.
 */
package com.elridex.lkbunko;

import android.os.Handler;
import android.os.Message;

class CountdownHandler2 extends Handler {
	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			UnbindPage.tickCountdown();
		}
	}
}
