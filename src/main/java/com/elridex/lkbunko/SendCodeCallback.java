/*
 * Handles the reply to ForgetPasswordPanel.requestVerifyCode. Each reply first re-enables the
 * form, then the returned token is saved into appConfig before the numeric "code" is examined. On
 * 200 the resend countdown starts. On error codes, bad JSON or network failure, a red tip appears
 * and the "获取验证码" label returns with the code button enabled, so the user can retry.
 */
package com.elridex.lkbunko;

import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.Timer;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class SendCodeCallback extends com.loopj.android.http.AsyncHttpResponseHandler {
	final ForgetPasswordPanel panel;
	SendCodeCallback(ForgetPasswordPanel panel) {
		this.panel = panel;
	}
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] object) {
		panel.enableInputs();
		try {
			JSONObject json = new JSONObject(new String(object));
			if (!json.has("code") || !json.has("token")) {
				Toast.makeText(panel.activity, "服务器错误", Toast.LENGTH_LONG).show();
			}
			// Stored and saved before the switch, so a reply with any code refreshes the token; a
			// missing "token" makes getString throw into the -2 branch.
			panel.pageManager.appConfig.token = json.getString("token");
			panel.pageManager.appConfig.save();
			switch (json.getInt("code")) {
				case 2:
				// Both codes share the invalid-account message, worded for phone or email by
				// accountType.
				case 912:
					panel.tipView.setVisibility(View.VISIBLE);
					if (ForgetPasswordPanel.accountType == 1) {
						panel.tipView.setText("请输入正确的手机号");
					} else {
						panel.tipView.setText("请输入正确的邮箱地址");
					}
					panel.tipView.setTextColor(Color.parseColor("#ff0000"));
					
					ForgetPasswordPanel.codeButton.setText("获取验证码");
					ForgetPasswordPanel.codeButton.setEnabled(true);
					
					panel.inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					break;
				case 200:
					panel.tipView.setVisibility(View.VISIBLE);
					panel.tipView.setText("验证码已发送，请注意查收并填写");
					panel.tipView.setTextColor(Color.parseColor("#40b376"));
					ForgetPasswordPanel.codeInput.requestFocus();
					
					// Stops any earlier timer so it does not keep ticking the shared counter; the
					// catch covers the first send, when the timer is still null.
					try {
						ForgetPasswordPanel.countdownTimer.cancel();
					} catch (Exception e) {
						
					}
					
					// 61 for phone shows 60s down to 1s and restores the label after 60 ticks; 31
					// for email gives 30 seconds.
					if (ForgetPasswordPanel.accountType == 1) {
						ForgetPasswordPanel.countdownSeconds = 61;
					} else {
						ForgetPasswordPanel.countdownSeconds = 31;
					}
					ForgetPasswordPanel.countdownTimer = new Timer();
					// Delay 0 and period 1000 ms: the first tick runs at once on the Timer thread,
					// and CountdownTask forwards each tick to timerHandler.
					ForgetPasswordPanel.countdownTimer.schedule(new CountdownTask(this), 0, 1000);
					break;
				case 404:
					panel.tipView.setVisibility(View.VISIBLE);
					if (ForgetPasswordPanel.accountType == 1) {
						panel.tipView.setText("该手机号并未绑定任何账号");
					} else {
						panel.tipView.setText("该邮箱并未绑定任何账号");
					}
					panel.tipView.setTextColor(Color.parseColor("#ff0000"));
					
					ForgetPasswordPanel.codeButton.setText("获取验证码");
					ForgetPasswordPanel.codeButton.setEnabled(true);
					break;
				case 500:
				case 911:
					panel.tipView.setVisibility(View.VISIBLE);
					panel.tipView.setText("请求错误，请重试");
					panel.tipView.setTextColor(Color.parseColor("#ff0000"));
					
					ForgetPasswordPanel.codeButton.setText("获取验证码");
					ForgetPasswordPanel.codeButton.setEnabled(true);
					break;
				case 914:
					panel.tipView.setVisibility(View.VISIBLE);
					panel.tipView.setText("请求过于频繁，请稍后再试");
					panel.tipView.setTextColor(Color.parseColor("#ff0000"));
					
					ForgetPasswordPanel.codeButton.setText("获取验证码");
					ForgetPasswordPanel.codeButton.setEnabled(true);
					break;
				default:
					panel.tipView.setVisibility(View.VISIBLE);
					panel.tipView.setText("服务器错误 Error: Unknown");
					panel.tipView.setTextColor(Color.parseColor("#ff0000"));
					
					ForgetPasswordPanel.codeButton.setText("获取验证码");
					ForgetPasswordPanel.codeButton.setEnabled(true);
					break;
			}
		} catch (JSONException e) {
			// Covers malformed JSON or missing fields; the user can request a code again.
			panel.tipView.setVisibility(View.VISIBLE);
			panel.tipView.setText("服务器错误 Error: -2");
			panel.tipView.setTextColor(Color.parseColor("#ff0000"));
			
			ForgetPasswordPanel.codeButton.setText("获取验证码");
			ForgetPasswordPanel.codeButton.setEnabled(true);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
		// Covers network errors and error HTTP statuses; the code button is restored so a new
		// request is possible.
		panel.enableInputs();
		panel.tipView.setVisibility(View.VISIBLE);
		panel.tipView.setText("网络请求失败，请检查网络连接");
		panel.tipView.setTextColor(Color.parseColor("#ff0000"));
		
		ForgetPasswordPanel.codeButton.setText("获取验证码");
		ForgetPasswordPanel.codeButton.setEnabled(true);
	}
}
