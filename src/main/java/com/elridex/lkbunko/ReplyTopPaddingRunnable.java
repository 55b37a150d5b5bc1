/*
 * Sets the comment's top padding after layout to the larger of 22 dp and the header row height
 * plus 5 dp. For example, at density 2 with a 60 px row, the padding is max(44, 70) = 70 px.
 */
package com.elridex.lkbunko;

class ReplyTopPaddingRunnable implements Runnable
{
	final CommentReplyPanel owner;

	ReplyTopPaddingRunnable(CommentReplyPanel commentreplypanel)
	{
		super();
		owner = commentreplypanel;
	}

	@Override
	public void run()
	{
		int topPadding = Math.max((int)(22F * owner.host.displayMetrics.density), owner.topInfoLayout.getHeight() + (int)(5F * owner.host.displayMetrics.density));
		owner.topComment.setPadding((int)(49F * owner.host.displayMetrics.density), topPadding, 0, (int)(17F * owner.host.displayMetrics.density));
	}
}
