/*
 * Sets navigator.animating while the attached animation runs and stamps lastAnimStart when it
 * begins. PageNavigator attaches it to flipLeftIn, the slide-in used for every animated push.
 */
package com.elridex.lkbunko;

import android.view.animation.Animation;

class PageAnimationListener implements Animation.AnimationListener {
	final PageNavigator navigator;

    PageAnimationListener(PageNavigator pageNavigator) {
        this.navigator= pageNavigator;
    }

    @Override
    public void onAnimationEnd(android.view.animation.Animation animation) {
    	navigator. animating = false;
    }

    @Override
    public void onAnimationRepeat(android.view.animation.Animation animation) {}

    @Override
    public void onAnimationStart(android.view.animation.Animation animation) {
    	// DataResponseHandler subtracts this timestamp from the current time to decide how long to
    	// defer showing replies.
    	navigator.lastAnimStart = System.currentTimeMillis();
    	navigator.animating = true;
    }
}
