/*
 * Timer task that posts message code 1 to the unbind page's tick handler, so each tick leaves the
 * timer thread.
 */
package com.elridex.lkbunko;

import android.os.Message;

import java.util.TimerTask;

class CountdownTask2 extends TimerTask {
	final PreUnbindCallback callback;
	CountdownTask2(PreUnbindCallback inCallback){
		callback=inCallback;
	}
	@Override
	public void run() {
		Message msg = new Message();
		msg.what = 1;
		UnbindPage.tickHandler.sendMessage(msg);
	}
}
