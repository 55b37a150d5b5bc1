/*
 * Click handler for the header and the post button. A user who is not logged in gets a toast and
 * the login page. Otherwise the reply input box opens for the panel's bookId and parentId, with
 * the extra arguments 0 and 2.
 */
package com.elridex.lkbunko;

import android.view.View;
import android.widget.Toast;

class ReplyButtonClickListener implements View.OnClickListener
{
	final CommentReplyPanel owner;

	ReplyButtonClickListener(CommentReplyPanel commentreplypanel)
	{
		owner = commentreplypanel;
	}

	@Override
	public void onClick(View view)
	{
		if (!owner.host.appConfig.logined)
		{
			Toast.makeText(owner.host.activity, "\u82E5\u9700\u53D1\u8868\u8BC4\u8BBA\uFF0C\u8BF7\u5148\u767B\u5F55", Toast.LENGTH_SHORT).show();
			owner.host.loginPage.showLogin();
			return;
		}
		owner.host.replyInputBox.show(view, "\u56DE\u590D\u697C\u4E3B", owner.bookId, owner.parentId, 0, 2);
	}
}
