/*
 * Handles the server reply to a verification-code request on the unbind page, turning the JSON
 * code field into tip text, button state and, on success, a one-second countdown. Each reply first
 * calls resetInputs on the host. A case then sets the tip and, in every branch but success,
 * restores the send-code label and enables that button. Shared state lives in UnbindPage statics:
 * the send-code button, the code field, unbindType and the countdown timer and seconds.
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

class PreUnbindCallback extends com.loopj.android.http.AsyncHttpResponseHandler {
	final UnbindPage host;
	PreUnbindCallback(UnbindPage inHost){
		host=inHost;
	}
	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		// resetInputs runs while the button still shows its in-progress label, so updateButtons
		// leaves it disabled; the two lines below re-enable it.
		host.resetInputs();
		host.tipText.setVisibility(View.VISIBLE);
		host.tipText.setText("网络请求失败，请检查网络连接");
		host.tipText.setTextColor(Color.parseColor("#ff0000"));
		UnbindPage.sendCodeButton.setText("获取验证码");
		UnbindPage.sendCodeButton.setEnabled(true);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		host.resetInputs();
		try {
			JSONObject responseJSON = new JSONObject(new String(responseBody));
			// A reply without code shows this toast, then getInt below throws JSONException and
			// the catch block shows error -2.
			if (!responseJSON.has("code")) {
				Toast.makeText(host.activity, "服务器错误", Toast.LENGTH_LONG)
						.show();
			}
			int code = responseJSON.getInt("code");
			switch (code) {
			// The send-code button stays disabled here, because resetInputs ran while the label
			// was the in-progress text. The countdown restores the idle label and re-enables the
			// button when it reaches zero.
			case 200:
				// 验证码已发送
				host.tipText.setVisibility(View.VISIBLE);
				host.tipText.setText("验证码已发送，请注意查收并填写");
				host.tipText.setTextColor(Color.parseColor("#40b376"));
				UnbindPage.codeInput.requestFocus();
				// Stops any countdown still running; the catch absorbs the NullPointerException
				// when no timer has been created yet.
				try {
					UnbindPage.countdownTimer.cancel();
				} catch (Exception e) {
				}
				// The extra second covers the tick fired at delay 0: 61 shows 60s at once and
				// reaches 0 after 61 ticks, so type 1 waits 60 seconds and other types 30.
				if(UnbindPage.unbindType==1){
					UnbindPage.countdownSeconds = 61;
				}else{
					UnbindPage.countdownSeconds = 31;
				}
				UnbindPage.countdownTimer = new Timer();
				UnbindPage.countdownTimer.schedule(new CountdownTask2(this), 0,
						1000);
				break;
			case 2:
				host.tipText.setVisibility(View.VISIBLE);
				host.tipText.setText("请输入正确的验证码");
				host.tipText.setTextColor(Color.parseColor("#ff0000"));
				UnbindPage.sendCodeButton.setText("获取验证码");
				UnbindPage.sendCodeButton.setEnabled(true);
				host.inputMethodManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			// The item is already unbound, so the stored phone or email is cleared only if still
			// set. Config save and page refreshes happen only when local state was out of date,
			// and profilePage refreshes only once its view is built.
			case 402:
				host.tipText.setVisibility(View.VISIBLE);
				if(UnbindPage.unbindType==1){
					host.tipText.setText("手机已解绑，无需重复解绑");
					if (!host.app.appConfig.phone.equals("")) {
						host.app.appConfig.phone="";
						host.app.appConfig.save();
						if (host.app.profilePage.viewBuilt) {
							host.app.profilePage.refresh();
						}
						host.app.homePage.refresh();
					}
				}else{
					host.tipText.setText("邮箱已解绑，无需重复解绑");
					if (!host.app.appConfig.email.equals("")) {
						host.app.appConfig.email="";
						host.app.appConfig.save();
						if (host.app.profilePage.viewBuilt) {
							host.app.profilePage.refresh();
						}
						host.app.homePage.refresh();
					}
				}
				host.tipText.setTextColor(Color.parseColor("#ff0000"));
				UnbindPage.sendCodeButton.setText("获取验证码");
				UnbindPage.sendCodeButton.setEnabled(true);
				break;
			// An expired login only shows a toast; the tip text stays hidden by resetInputs.
			case 401:
				// 登录状态过期
				Toast.makeText(host.activity, "登录状态已过期，请重新登录",
						Toast.LENGTH_LONG).show();
				UnbindPage.sendCodeButton.setText("获取验证码");
				UnbindPage.sendCodeButton.setEnabled(true);
				break;
			// Codes 911, 912 and 500 share one generic retry message.
			case 911:
			case 912:
			case 500:
				host.tipText.setVisibility(View.VISIBLE);
				host.tipText.setText("请求错误，请重试");
				host.tipText.setTextColor(Color.parseColor("#ff0000"));
				UnbindPage.sendCodeButton.setText("获取验证码");
				UnbindPage.sendCodeButton.setEnabled(true);
				break;
			case 914:
				// 发送过于频繁
				host.tipText.setVisibility(View.VISIBLE);
				host.tipText.setText("请求过于频繁，请稍后再试");
				host.tipText.setTextColor(Color.parseColor("#ff0000"));
				UnbindPage.sendCodeButton.setText("获取验证码");
				UnbindPage.sendCodeButton.setEnabled(true);
				break;
			default:
				host.tipText.setVisibility(View.VISIBLE);
				host.tipText.setText("服务器错误 Error: Unknown");
				host.tipText.setTextColor(Color.parseColor("#ff0000"));
				UnbindPage.sendCodeButton.setText("获取验证码");
				UnbindPage.sendCodeButton.setEnabled(true);
				break;
			}
		} catch (JSONException e) {
			host.tipText.setVisibility(View.VISIBLE);
			host.tipText.setText("服务器错误 Error: -2");
			host.tipText.setTextColor(Color.parseColor("#ff0000"));
			UnbindPage.sendCodeButton.setText("获取验证码");
			UnbindPage.sendCodeButton.setEnabled(true);
		}
	}

}
