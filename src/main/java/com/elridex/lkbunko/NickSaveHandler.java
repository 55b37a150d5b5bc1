/*
 * Applies the result of a nickname save. On success and on failure alike it first re-enables the
 * NickPage controls, then acts on the server's code. Code 200 stores and persists the new
 * nickname, refreshes the profile, my-page and home views and pops the page. Other codes and
 * unparseable bodies show a red tip or a toast, and the page stays open.
 */
package com.elridex.lkbunko;

import android.graphics.Color;
import android.view.View;
import android.widget.Toast;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class NickSaveHandler extends com.loopj.android.http.AsyncHttpResponseHandler{
	
	final NickPage page;
	
	NickSaveHandler(NickPage p){
		this.page = p;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			byte[] responseBody) {
		page.enableInputs();

		try {
			final JSONObject response = new JSONObject(
					new String(responseBody));
			// A body without code shows this toast; getInt then throws JSONException, so the -2
			// tip appears as well.
			if (!response.has("code")) {
				Toast.makeText(page.pageHost.activity, "服务器错误",
						Toast.LENGTH_LONG).show();
			}
			switch (response.getInt("code")) {
			case 200:
				page.pageHost.appConfig.nickName = response.getString("nick");
				page.pageHost.appConfig.save();
				// Each refresh has its own try, so an exception in one does not stop the others,
				// the success toast or popPage.
				try{
					page.pageHost.profilePage.refresh();
				}catch(Exception e){}
				try{
					page.pageHost.myPage.refreshProfile();
				}catch(Exception e){}
				try{
					page.pageHost.homePage.refreshUserName();
				}catch(Exception e){}
				Toast.makeText(page.pageHost.activity, "昵称修改成功",
						Toast.LENGTH_LONG).show();
				page.pageHost.popPage();
				break;
			// Shows only a toast: the page stays open with its controls enabled.
			case 401:
				Toast.makeText(page.pageHost.activity,
						"登录状态已过期，请重新登录", Toast.LENGTH_LONG).show();
				break;
			// Codes 2 and 9 are shown as the length-rule tip and the name-taken tip.
			case 2:
				page.nickTip.setVisibility(View.VISIBLE);
				page.nickTip.setText("昵称长度不可小于2，不得长于30");
				page.nickTip.setTextColor(Color.parseColor("#ff0000"));
				break;
			case 9:
				page.nickTip.setVisibility(View.VISIBLE);
				page.nickTip.setText("昵称已存在，请更换");
				page.nickTip.setTextColor(Color.parseColor("#ff0000"));
				break;
			case 500:
				page.nickTip.setVisibility(View.VISIBLE);
				page.nickTip.setText("服务器错误 Error: 500");
				page.nickTip.setTextColor(Color.parseColor("#ff0000"));
				break;
			default:
				page.nickTip.setVisibility(View.VISIBLE);
				page.nickTip.setText("服务器错误 Error: Unknown");
				page.nickTip.setTextColor(Color.parseColor("#ff0000"));
				break;
			}
		} catch (JSONException e) {
			page.nickTip.setVisibility(View.VISIBLE);
			page.nickTip.setText("服务器错误 Error: -2");
			page.nickTip.setTextColor(Color.parseColor("#ff0000"));
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		page.enableInputs();
		page.nickTip.setVisibility(View.VISIBLE);
		page.nickTip.setText("网络请求失败，请检查网络连接");
		page.nickTip.setTextColor(Color.parseColor("#ff0000"));
	}
	
}
