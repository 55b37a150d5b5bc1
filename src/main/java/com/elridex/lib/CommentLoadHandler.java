/*
 * Handles the response to the comment_read request that CommentPopup.loadComment posts, and fills
 * the popup's views from the JSON reply or dismisses the popup with a toast. The "code" field
 * chooses the path. 200 fills nick, date, reply label, comment text, floor and avatar. 404 and any
 * other code dismiss the popup with a message. A missing or malformed field raises JSONException,
 * which shows error -2 and dismisses; a transport failure goes to onFailure.
 */
package com.elridex.lib;

import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class CommentLoadHandler extends AsyncHttpResponseHandler {
	final CommentPopup owner;

	CommentLoadHandler(CommentPopup commentPopup) {
		super();
		owner = commentPopup;
	}

	@Override
	public void onSuccess(int statusCode, Header headers[], byte body[]) {
		try {
			JSONObject json = new JSONObject(new String(body));
			// Cases match by value, so the default written first still runs only for codes other
			// than 404 and 200.
			switch (json.getInt("code")) {
			default:
				owner.dismiss();
				Toast.makeText(owner.host.activity, "服务器错误\nError: " + json.getString("code"),
						Toast.LENGTH_SHORT).show();
				break;

			case 404:
				owner.dismiss();
				Toast.makeText(owner.host.activity, "评论已被删除",
						Toast.LENGTH_LONG).show();
				break;

			case 200:
				// This only turns the VIP badge on; showById hides it before the request, so a
				// false value leaves it hidden.
				if (json.getBoolean("v"))
					owner.vipView.setVisibility(View.VISIBLE);
				owner.nickView.setText(json.getString("usernick"));
				owner.dateView.setText(json.getString("date"));
				// rfloor is the floor of the answered comment; 0 means no reply and goes to the
				// else branch.
				int floor_reply = json.getInt("rfloor");
				if (floor_reply != 0) {
					owner.replyView.setVisibility(View.VISIBLE);
					owner.replyView.setTag(json.getInt("reply"));
					// For example, rfloor 42 gives the label "回复42楼：" and five ideographic spaces
					// plus one ASCII space before the comment.
					owner.replyView.setText("回复" + floor_reply + "楼：");
					// Leading ideographic spaces leave room for the reply label, wider for longer floor numbers
					if (floor_reply < 10)
						owner.commentView.setText("\u3000\u3000\u3000\u3000\u3000"
								+ json.getString("comment")
										.replace("&quot;", "\"")
										.replace("&#39;", "'")
										.replace("&lt;", "<")
										.replace("&gt;", ">"));
					else if (floor_reply < 100)
						owner.commentView.setText("\u3000\u3000\u3000\u3000\u3000 "
								+ json.getString("comment")
										.replace("&quot;", "\"")
										.replace("&#39;", "'")
										.replace("&lt;", "<")
										.replace("&gt;", ">"));
					else if (floor_reply < 1000)
						owner.commentView.setText("\u3000\u3000\u3000\u3000\u3000\u3000"
								+ json.getString("comment")
										.replace("&quot;", "\"")
										.replace("&#39;", "'")
										.replace("&lt;", "<")
										.replace("&gt;", ">"));
					else
						owner.commentView.setText("\u3000\u3000\u3000\u3000\u3000\u3000 "
								+ json.getString("comment")
										.replace("&quot;", "\"")
										.replace("&#39;", "'")
										.replace("&lt;", "<")
										.replace("&gt;", ">"));
				} else {
					owner.replyView.setVisibility(View.GONE);
					owner.commentView.setText(json.getString("comment")
							.replace("&quot;", "\"").replace("&#39;", "'")
							.replace("&lt;", "<").replace("&gt;", ">"));
				}
				// count is this comment's own floor, shown with a 楼 suffix.
				owner.floorView.setText(json.getString("count") + "楼");
				// Before API 14 the avatar address gets a "jpg" suffix
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
					owner.imageLoader.displayImage(json.getString("useravatar") + "jpg",
							owner.avatarView, owner.displayOptions);
				else
					owner.imageLoader.displayImage(
							json.getString("useravatar"), owner.avatarView,
							owner.displayOptions);
				break;
			}
		} catch (JSONException e) {
			Toast.makeText(owner.host.activity, "网络请求失败，请检查网络连接\nError: -2",
					Toast.LENGTH_SHORT).show();
			owner.dismiss();
		}
	}

	@Override
	public void onFailure(int statusCode, Header headers[], byte body[], Throwable throwable) {
		Toast.makeText(owner.host.activity, "网络请求失败，请检查网络连接",
				Toast.LENGTH_SHORT).show();
		owner.dismiss();
	}
}
