/*
 * Timer tick that sends a Message with what = 1 to BindPage.countdownHandler, so the countdown
 * update runs on that handler's thread rather than on the timer thread.
 */
package com.elridex.lkbunko;

import android.os.Message;

import java.util.TimerTask;

class MessageTimerTask
  extends TimerTask
{
  final VerifyCodeResponseHandler owner;
  
  MessageTimerTask(VerifyCodeResponseHandler verifyCodeResponseHandler)
  {
    owner = verifyCodeResponseHandler;
  }
  
  public void run()
  {
    Message message = new Message();
    message.what = 1;
    BindPage.countdownHandler.sendMessage(message);
  }
}
