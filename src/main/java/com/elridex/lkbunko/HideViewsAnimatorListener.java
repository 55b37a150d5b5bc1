/*
 * Animator listener that hides the animated view when its animation ends.
 */
package com.elridex.lkbunko;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Set on the slides that take the pull tips back out of sight; at the end the tip that moved is
 * hidden. PullLoadTouchListener shows it again on the next pull.
 */
class HideViewsAnimatorListener extends AnimatorListenerAdapter {
	final ChapterSelector reader;

	HideViewsAnimatorListener(ChapterSelector reader) {
		this.reader = reader;
	}

	/**
	 * The animator must be an ObjectAnimator whose target is a View. The callback also runs after
	 * a cancel, so a slide cut short still hides the tip. INVISIBLE keeps the tip's layout space.
	 */
	@Override
	public void onAnimationEnd(Animator animation) {
		((View) ((ObjectAnimator) animation).getTarget()).setVisibility(View.INVISIBLE);
	}
}
