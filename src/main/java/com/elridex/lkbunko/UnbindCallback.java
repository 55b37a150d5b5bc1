/*
 * Handles the server reply to the final unbind request, mapping the JSON code field to local
 * config changes, navigation and tip text. Every reply first calls resetInputs on the host, so the
 * code field and submit button work again before a case shows its message. Success and the
 * already-unbound case clear the stored phone or email chosen by UnbindPage.unbindType, save the
 * config and refresh the profile and home pages.
 */
package com.elridex.lkbunko;

import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class UnbindCallback extends com.loopj.android.http.AsyncHttpResponseHandler {
	final UnbindPage host;
	UnbindCallback(UnbindPage inHost){
		host=inHost;
	}
	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		host.resetInputs();
		host.tipText.setVisibility(View.VISIBLE);
		host.tipText.setText("网络请求失败，请检查网络连接");
		host.tipText.setTextColor(Color.parseColor("#ff0000"));
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		host.resetInputs();
		try {
			JSONObject responseJSON = new JSONObject(new String(responseBody));
			// Without code, getInt below throws, and the catch shows error -2 after this toast.
			if (!responseJSON.has("code")) {
				Toast.makeText(host.activity, "服务器错误", Toast.LENGTH_LONG)
						.show();
			}
			int code = responseJSON.getInt("code");
			switch (code) {
			// Type 1 clears the phone and any other type the email. The config is saved before
			// back(true) and the page refreshes, and profilePage refreshes only if its view
			// exists.
			case 200:
				if(UnbindPage.unbindType==1){
					host.app.appConfig.phone = "";
					Toast.makeText(host.activity, "手机号解绑成功", Toast.LENGTH_LONG)
							.show();
				}else{
					host.app.appConfig.email = "";
					Toast.makeText(host.activity, "邮箱地址解绑成功", Toast.LENGTH_LONG)
							.show();
				}
				host.app.appConfig.save();
				host.app.back(true);
				if (host.app.profilePage.viewBuilt) {
					host.app.profilePage.refresh();
				}
				host.app.homePage.refresh();
				break;
			// Unlike the other failures, this case shows only a toast and no tip text.
			case 401:
				// 登录状态错误，应该重新登录
				Toast.makeText(host.activity, "登录状态已过期，请重新登录",
						Toast.LENGTH_LONG).show();
				break;
			case 402:
				// 发现当前解绑状态已经解绑
				host.tipText.setVisibility(View.VISIBLE);
				if(UnbindPage.unbindType==1){
					host.tipText.setText("手机已解绑，无需重复解绑");
					// Only a value that is still set is cleared, so saving and refreshing are
					// skipped when local state already matches.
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
						host.app.appConfig.email = "";
						host.app.appConfig.save();
						if (host.app.profilePage.viewBuilt) {
							host.app.profilePage.refresh();
						}
						host.app.homePage.refresh();
					}
				}
				host.tipText.setTextColor(Color.parseColor("#ff0000"));
				break;
			case 2:
				// 验证码不正确
				host.tipText.setVisibility(View.VISIBLE);
				host.tipText.setText("验证码错误");
				host.tipText.setTextColor(Color.parseColor("#ff0000"));
				host.inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			case 500:
				host.tipText.setVisibility(View.VISIBLE);
				host.tipText.setText("请求错误，请重试");
				host.tipText.setTextColor(Color.parseColor("#ff0000"));
				break;
			default:
				host.tipText.setVisibility(View.VISIBLE);
				host.tipText.setText("服务器错误 Error: Unknown");
				host.tipText.setTextColor(Color.parseColor("#ff0000"));
				break;
			}
		} catch (JSONException e) {
			host.tipText.setVisibility(View.VISIBLE);
			host.tipText.setText("服务器错误 Error: -2");
			host.tipText.setTextColor(Color.parseColor("#ff0000"));
		}
	}
}
