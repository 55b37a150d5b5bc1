/*
 * Renders a first-page reply that CommentLoadHandler held back until 250 ms after the page
 * animation began.
 */
package com.elridex.lkbunko;

class CommentLoadRunnable implements Runnable {

    final CommentLoadHandler handler;

    CommentLoadRunnable(CommentLoadHandler commentLoadHandler) {
        handler = commentLoadHandler;
    }

    @Override
    public void run()
    {
        handler.controller.renderComments();
    }
}
