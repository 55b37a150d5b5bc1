/*
 * Runnable that PageLoadHandler posts to run renderMessages after the wait.
 */
package com.elridex.lkbunko;

class PageRefreshTask implements Runnable{
	
	final PageLoadHandler handler;
	
	PageRefreshTask(PageLoadHandler h){
		this.handler = h;
	}
	
	@Override
	public void run() {
		handler.fragment.renderMessages();
	}
	
}
