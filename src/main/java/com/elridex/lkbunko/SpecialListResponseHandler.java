/*
 * Handles the replies to the list requests posted by SpecialListView. On success it clears the
 * load-more state and parses the body as JSON, converting it to traditional characters first when
 * readTraditional is set. A present code other than "200" is reported as an error; otherwise data
 * and update are stored on the view and rendered, no earlier than 250 ms after host.lastAnimStart.
 * On each error path the refresh spinner is cleared, and on a first load host.back(true) is
 * called.
 */
package com.elridex.lkbunko;

import android.widget.Toast;

import com.spreada.utils.chinese.ZHConverter;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
class SpecialListResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler
{
	final SpecialListView owner;
	
	SpecialListResponseHandler(SpecialListView def)
	{
		owner = def;
	}
	
	// Request succeeded
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) 
	{
		try
		{
			// Runs before parsing, so the loading row goes away and a further page may be
			// requested even when this reply is then rejected.
			owner.loadingMore = false;
			owner.contentLayout.removeView(owner.loadingView);
		}
		catch(Exception e)
		{
			
		}
		try
		{
			// With readTraditional set, the body is converted before parsing. If conversion
			// fails, the raw body is parsed instead.
			if(owner.host.appConfig.readTraditional)
			{
				try {
					owner.response = new JSONObject(ZHConverter.convert(new String(responseBody), ZHConverter.TRADITIONAL));
				} catch (Exception stringException) {
					owner.response = new JSONObject(new String(responseBody));
				}
			}
			else owner.response = new JSONObject(new String(responseBody));
			// A missing code counts as success; only a code whose string form differs from "200"
			// is an error.
			if(owner.response.has("code") && !owner.response.getString("code").equals("200"))
			{
				Toast.makeText(owner.host.activity, "服务器错误\nError: " + owner.response.getString("code"), Toast.LENGTH_LONG).show();
				owner.refreshing = false;
				owner.refreshLayout.setRefreshing(false);
				if(owner.firstLoad) owner.host.back(true);
				return;
			}
			else
			{
				owner.dataArray = owner.response.getJSONArray("data");
				owner.updateStamp = owner.response.getLong("update");
				// Example: a reply 100 ms after the animation started posts renderItems with a 150
				// ms delay; at 250 ms or later it renders at once.
				long elapsed = System.currentTimeMillis() - owner.host.lastAnimStart;
				if(elapsed >= 250) owner.renderItems();
				else owner.refreshLayout.postDelayed(new DelayedRenderRunnable(this), 250 - elapsed);
			}
		}
		catch(JSONException e)
		{
			// A body that is not JSON, or lacks data or update, ends here and is reported like a
			// network failure with code -2.
			Toast.makeText(owner.host.activity, "网络请求失败，请检查网络连接\nError: -2", Toast.LENGTH_LONG).show();
			owner.refreshing = false;
			owner.refreshLayout.setRefreshing(false);
			if(owner.firstLoad) owner.host.back(true);
			return;
		}
	}
	
	// Request failed
	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody,Throwable error) 
	{
		Toast.makeText(owner.host.activity, "网络请求失败，请检查网络连接", Toast.LENGTH_LONG).show();
		owner.refreshing = false;
		owner.refreshLayout.setRefreshing(false);
		if(owner.firstLoad) owner.host.back(true);
		try
		{
			owner.loadingMore = false;
			// Takes back the pageSize step that loadNextPage added before sending, so the next
			// attempt asks for the same items again.
			owner.skipCount = owner.skipCount - owner.pageSize;
			owner.contentLayout.removeView(owner.loadingView);
		}
		catch(Exception e)
		{
			
		}
	}
}
