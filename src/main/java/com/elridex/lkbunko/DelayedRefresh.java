/*
 * Runnable that calls renderReplies on the tabs of the response handler it holds.
 */
package com.elridex.lkbunko;

class DelayedRefresh implements Runnable{
	
	final TabOneResponseHandler holder;
	
	DelayedRefresh(TabOneResponseHandler h){
		this.holder = h;
	}
	
	@Override
	public void run() {
		holder.tabs.renderReplies();
	}
	
}
