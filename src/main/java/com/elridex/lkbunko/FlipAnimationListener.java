/*
 * Sets PageNavigator.animating to true while the animation it listens to runs, and back to false
 * when it ends. In PageNavigator it is attached to flipRightOut, and unlike PageAnimationListener
 * it does not record a start time.
 */
package com.elridex.lkbunko;

import android.view.animation.Animation;

class FlipAnimationListener implements Animation.AnimationListener {
	final PageNavigator navigator;

    FlipAnimationListener(PageNavigator pageNavigator) {
        this.navigator=pageNavigator;
    }

    @Override
    public void onAnimationEnd(android.view.animation.Animation animation) {
    	navigator. animating = false;
    }

    @Override
    public void onAnimationRepeat(android.view.animation.Animation animation) {
    }

    @Override
    public void onAnimationStart(android.view.animation.Animation animation) {
    	navigator.animating = true;
    }
}
