/*
 * Posted by CommentListHandler so that the panel's showReplies runs after the rest of the
 * animation delay.
 */
package com.elridex.lkbunko;

class CommentListRetryRunnable implements Runnable
{
	final CommentListHandler owner;

	CommentListRetryRunnable(CommentListHandler commentlisthandler)
	{
		super();
		owner = commentlisthandler;
	}

	@Override
	public void run()
	{
		owner.owner.showReplies();
	}
}
