/*
 * Runnable that ListLoadHandler posts to run renderReplies after the wait.
 */
package com.elridex.lkbunko;

class ListRefreshTask implements Runnable{
	
	final ListLoadHandler handler;
	
	ListRefreshTask(ListLoadHandler h){
		this.handler = h;
	}
	
	@Override
	public void run() {
		handler.fragment.renderReplies();
	}
	
}
