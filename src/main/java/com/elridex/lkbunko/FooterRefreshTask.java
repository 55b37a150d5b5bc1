/*
 * Runnable that FooterLoadHandler posts to run renderMessages after the wait.
 */
package com.elridex.lkbunko;

class FooterRefreshTask implements Runnable{
	
	final FooterLoadHandler handler;
	
	FooterRefreshTask(FooterLoadHandler h){
		this.handler = h;
	}
	
	@Override
	public void run() {
		handler.fragment.renderMessages();
	}
}
