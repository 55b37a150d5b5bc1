/*
 * Gives each book's touch view its tap behaviour. A press tints the matching cover image. A
 * release clears the tint and opens the detail page, unless the finger moved beyond touchSlop or a
 * long press is active. The cover is found in listLayout by the id stored in the touched view's
 * pageDwonloadbkID tag.
 */
package com.elridex.lkbunko;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

class CoverTouchListener implements View.OnTouchListener {
	//Touch Events
	private float downX, downY;
	/**
	 * Set on each down and cleared once a move exceeds touchSlop in either axis.
	 */
	private boolean clickable;
	final DownloadPage owner;
	
	CoverTouchListener(DownloadPage downloadPage)
	{
		this.owner = downloadPage;
		clickable = true;
	}

	//Click Listener
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try
		{
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
			clickable =  true;
			// With no cover view for this id, findViewById returns null; the exception is
			// swallowed below and the event is reported consumed.
			ImageView myCover = (ImageView) owner.listLayout.findViewById((Integer) v.getTag(R.id.pageDwonloadbkID));
			myCover.setColorFilter(0x50222222);
			// Returning false lets the view's own touch handling run, which is where the long
			// press is detected.
			return false;
		} else if(event.getAction() == MotionEvent.ACTION_UP) {
			ImageView myCover = (ImageView) owner.listLayout.findViewById((Integer) v.getTag(R.id.pageDwonloadbkID));
			myCover.setColorFilter(null);
			if (clickable && !owner.longPressActive) {
					owner.detailPage.show(v.getId(), (String) v.getTag(R.id.pageDwonloadBookname));
			}
			return false;
		} else if(event.getAction() == MotionEvent.ACTION_CANCEL) {
			ImageView myCover = (ImageView) owner.listLayout.findViewById((Integer) v.getTag(R.id.pageDwonloadbkID));
			myCover.setColorFilter(null);
			return false;
		} else if(event.getAction() == MotionEvent.ACTION_MOVE) {
			if (Math.abs(event.getX() - downX) > owner.touchSlop
					|| Math.abs(event.getY() - downY) > owner.touchSlop)
			{
				ImageView myCover = (ImageView) owner.listLayout.findViewById((Integer) v.getTag(R.id.pageDwonloadbkID));
				myCover.setColorFilter(null);
				clickable = false;
			}
		}
		}
		catch(Exception ex)
		{
			
		}
		// Other actions, and any action whose handling threw, report the event consumed.
		return true;
	}
}
