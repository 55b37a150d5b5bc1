/*
 * Handles the server's reply to a bind request from the bind page. The inputs are enabled again
 * first, then the integer code in the JSON body picks the outcome. On success the returned value
 * is stored as the phone or e-mail, chosen by BindPage.mode, the user is saved and the page goes
 * back. Error codes show a toast or a red tip, and a network failure shows a red tip.
 */
package com.elridex.lkbunko;

import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class BindResponseHandler extends AsyncHttpResponseHandler {
	final BindPage outer;

	BindResponseHandler(BindPage outer) {
		this.outer = outer;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		outer.restoreInputs();
		JSONObject response;
		try {
			// The body is decoded with the platform default charset. Malformed JSON goes to the
			// catch, which shows Error: -2.
			response = new JSONObject(new String(responseBody));
			// This only shows a toast. With no code key, getInt below throws, so the catch also
			// shows Error: -2.
			if(!response.has("code")) {
				Toast.makeText(outer.activity, "服务器错误", Toast.LENGTH_LONG).show();
			}
			switch(response.getInt("code")) {
				case 200:
					{
						// mode 1 binds a phone number, anything else an e-mail address
						if(BindPage.mode == 1) {
							outer.pageHost.appConfig.phone = response.getString("v");
							Toast.makeText(outer.activity, "手机号绑定成功", Toast.LENGTH_LONG).show();
						} else {
							outer.pageHost.appConfig.email = response.getString("v");
							Toast.makeText(outer.activity, "邮箱地址绑定成功", Toast.LENGTH_LONG).show();
						}
						// The value is saved before going back. The reader page reloads only once
						// its view is built.
						outer.pageHost.appConfig.saveUser();
						outer.pageHost.back(true);
						if(outer.pageHost.profilePage.viewBuilt) {
							outer.pageHost.profilePage.refresh();
						}
					}
					break;
				case 401:
					{
						Toast.makeText(outer.activity, "登录状态已过期，请重新登录", Toast.LENGTH_LONG).show();
					}
					break;
				case 500:
					{
						outer.tipView.setVisibility(View.VISIBLE);
						outer.tipView.setText("请求错误，请重试");
						outer.tipView.setTextColor(Color.parseColor("#ff0000"));
					}
					break;
				case 402:
					{
						outer.tipView.setVisibility(View.VISIBLE);
						if(BindPage.mode == 1) {
							outer.tipView.setText("手机已绑定，如需更改请先解绑");
							// A 402 means the server already has a binding. If the local value is
							// empty it is set to a placeholder and saved, so the stored user no
							// longer holds an empty string.
							if(outer.pageHost.appConfig.phone.equals("")) {
								outer.pageHost.appConfig.phone = "已绑定";
								outer.pageHost.appConfig.saveUser();
							}
						} else {
							outer.tipView.setText("邮箱已绑定，如需更改请先解绑");
							if(outer.pageHost.appConfig.email.equals("")) {
								outer.pageHost.appConfig.email = "已绑定";
								outer.pageHost.appConfig.saveUser();
							}
						}
						outer.tipView.setTextColor(Color.parseColor("#ff0000"));
					}
					break;
				case 2:
					{
						outer.tipView.setVisibility(View.VISIBLE);
						outer.tipView.setText("验证码错误");
						outer.tipView.setTextColor(Color.parseColor("#ff0000"));
						// Toggles the soft keyboard after a wrong verification code.
						outer.inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					}
					break;
				default:
					{
						outer.tipView.setVisibility(View.VISIBLE);
						outer.tipView.setText("服务器错误 Error: Unknown");
						outer.tipView.setTextColor(Color.parseColor("#ff0000"));
					}
					break;
			}
		} catch (JSONException e) {
			outer.tipView.setVisibility(View.VISIBLE);
			outer.tipView.setText("服务器错误 Error: -2");
			outer.tipView.setTextColor(Color.parseColor("#ff0000"));
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		// Inputs are restored on both paths, so the form can be used again however the request
		// ends.
		outer.restoreInputs();
		outer.tipView.setVisibility(View.VISIBLE);
		outer.tipView.setText("网络请求失败，请检查网络连接");
		outer.tipView.setTextColor(Color.parseColor("#ff0000"));
	}
}
