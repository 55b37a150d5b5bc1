/*
 * Handles the server's reply to a bind-code request for a BindPage. It restores the page's inputs,
 * then reads the JSON code and either starts the resend countdown or shows an error tip and makes
 * the code button pressable again. The countdown state lives in BindPage's static fields, shared
 * by every handler, and a MessageTimerTask built from this handler ticks it once a second.
 */
package com.elridex.lkbunko;

import java.util.Timer;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import android.graphics.Color;
import android.view.View;
import android.widget.Toast;

/**
 * Handles the pre_bind reply: on 200 the code is on its way and the code button counts down,
 * otherwise the tip shows why and the code button can be pressed again.
 */
class VerifyCodeResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
	final BindPage host;
	VerifyCodeResponseHandler(BindPage inHost){
		host=inHost;
	}

	/**
	 * Used by every error reply except 401, so the code button gets its default label back and is
	 * enabled, and the tip turns red.
	 */
	private void showError(String tip) {
		host.tipView.setVisibility(View.VISIBLE);
		host.tipView.setText(tip);
		host.tipView.setTextColor(Color.parseColor("#ff0000"));
		BindPage.codeButton.setText("获取验证码");
		BindPage.codeButton.setEnabled(true);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		host.restoreInputs();
		// A transport failure shows only the network error tip, never one of the reply-code tips.
		showError("网络请求失败，请检查网络连接");
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		host.restoreInputs();
		try {
			// The body is decoded with the platform's default charset; a body that is not a JSON
			// object, or lacks an integer code, ends in the JSONException branch.
			JSONObject responseJSON = new JSONObject(new String(responseBody));
			switch (responseJSON.getInt("code")) {
			case 200:
				host.tipView.setVisibility(View.VISIBLE);
				host.tipView.setText("验证码已发送，请注意查收并填写");
				host.tipView.setTextColor(Color.parseColor("#40b376"));
				BindPage.codeInput.requestFocus();
				// Any earlier timer is cancelled so that two timers never decrement the same
				// counter. It is null before the first send.
				try {
					BindPage.countdownTimer.cancel();
				} catch (Exception e) {
				}
				// Phone gives a 60s countdown and email gives 30s, one below the values set here.
				if (BindPage.mode == 1) {
					BindPage.countdown = 61;
				} else {
					BindPage.countdown = 31;
				}
				// A new Timer is made because a cancelled java.util.Timer can't schedule again.
				BindPage.countdownTimer = new Timer();
				// Delay 0 makes the first tick immediate, with one more each second on the Timer's
				// own thread.
				BindPage.countdownTimer.schedule(new MessageTimerTask(this), 0, 1000);
				break;
			case 2:
			case 912:
				// Codes 2 and 912 share one tip, worded by BindPage.mode: 1 means phone and any
				// other value email.
				showError(BindPage.mode == 1 ? "请输入正确的手机号" : "请输入正确的邮箱地址");
				break;
			case 402:
				showError(BindPage.mode == 1 ? "手机已绑定，如需更改请先解绑" : "邮箱已绑定，如需更改请先解绑");
				break;
			case 401:
				// The 401 reply shows a toast instead of the tip and leaves the tip as it was, but
				// still frees the code button.
				Toast.makeText(host.activity, "登录状态已过期，请重新登录", Toast.LENGTH_LONG).show();
				BindPage.codeButton.setText("获取验证码");
				BindPage.codeButton.setEnabled(true);
				break;
			case 911:
			case 500:
				showError("请求错误，请重试");
				break;
			case 914:
				showError("请求过于频繁，请稍后再试");
				break;
			default:
				showError("服务器错误 Error: Unknown");
				break;
			}
		} catch (JSONException e) {
			showError("服务器错误 Error: -2");
		}
	}

}
