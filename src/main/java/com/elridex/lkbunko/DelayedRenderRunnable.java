/*
 * Deferred renderItems call, posted by the response handler when a reply comes within 250 ms of
 * host.lastAnimStart.
 */
package com.elridex.lkbunko;

class DelayedRenderRunnable implements Runnable
{
	final SpecialListResponseHandler owner;
	
	DelayedRenderRunnable(SpecialListResponseHandler def)
	{
		owner = def;
	}
	
	@Override
	public void run()
	{
		owner.owner.renderItems();
	}
}
