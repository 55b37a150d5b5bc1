/*
 * Renders a next-page reply that CommentMoreHandler held back until 250 ms after the page
 * animation began.
 */
package com.elridex.lkbunko;

class CommentMoreRunnable implements Runnable {

    final CommentMoreHandler handler;

    CommentMoreRunnable(CommentMoreHandler commentMoreHandler) {
        handler = commentMoreHandler;
    }

    @Override
    public void run()
    {
        handler.controller.renderComments();
    }
}
