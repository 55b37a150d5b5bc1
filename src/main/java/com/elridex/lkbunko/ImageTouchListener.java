/*
 * Turns touches on SpecialListView cover images into taps. A press darkens the image with a
 * translucent filter, and a release opens the book list for the view's id, which createImageView
 * sets from the item's _id. The list does not open if the finger moved more than owner.touchSlop
 * in between.
 */
package com.elridex.lkbunko;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

class ImageTouchListener implements View.OnTouchListener
{
	final SpecialListView owner;
	private boolean tapCandidate;
	private float downX;
	private float downY;
	
	ImageTouchListener(SpecialListView def)
	{
		owner = def;
		tapCandidate = true;
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		try
		{
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
    			downX = event.getX();
				downY = event.getY();
				tapCandidate = true;
				((ImageView)v).setColorFilter(0x50222222);
			}
			else if(event.getAction() == MotionEvent.ACTION_UP)
			{
				((ImageView)v).setColorFilter(null);
				if(tapCandidate) owner.listPage.openList("booklist", v.getId());
			}
			else if(event.getAction() == MotionEvent.ACTION_CANCEL)
			{
				((ImageView)v).setColorFilter(null);
			}
			else if(event.getAction() == MotionEvent.ACTION_MOVE && (Math.abs(event.getX() - downX) > owner.touchSlop || Math.abs(event.getY() - downY) > owner.touchSlop))
			{
				((ImageView)v).setColorFilter(null);
				// Movement past touchSlop on either axis, measured from the down point, cancels
				// the tap for the rest of the gesture; only the next ACTION_DOWN re-arms it.
				tapCandidate = false;
			}
		}
		catch(Exception e)
		{
			
		}

		// Returns true for every event, even after a swallowed exception, so this listener
		// consumes the whole gesture.
		return true;
	}
}
