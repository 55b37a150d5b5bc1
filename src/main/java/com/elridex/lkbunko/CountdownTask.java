/*
 * On each run, posts a what == 1 message to ForgetPasswordPanel.timerHandler, so countdown UI
 * changes happen on that handler's thread and not on the Timer thread.
 */
package com.elridex.lkbunko;

import android.os.Message;

import java.util.TimerTask;

class CountdownTask extends TimerTask {
	final SendCodeCallback callback;
	CountdownTask(SendCodeCallback callback) {
		this.callback = callback;
	}
	@Override
	public void run() {
		Message message = new Message();
		message.what = 1;
		ForgetPasswordPanel.timerHandler.sendMessage(message);
	}
}
