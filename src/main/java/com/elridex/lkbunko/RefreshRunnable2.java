/*
 * Posted from loadFirstPage; starts the spinner only if refreshing is still set when it runs.
 */
package com.elridex.lkbunko;

class RefreshRunnable2 implements Runnable
{
	final SpecialListView owner;
	
	RefreshRunnable2(SpecialListView def)
	{
		owner = def;
	}
	
	@Override
	public void run()
	{
		if(owner.refreshing) owner.refreshLayout.setRefreshing(true);
	}
}
