/*
 * An ImageView that draws the switch from a track background and a knob image, and moves the knob
 * by changing the scale type. It holds no checked flag, so callers keep track of the state.
 */
package com.elridex.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elridex.lkbunko.R;

/**
 * The on/off switch of a settings row. On shows the green track with the knob at the right, off
 * the grey track with the knob at the left.
 */
public class SwitchCheckbox extends ImageView {

	public SwitchCheckbox(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Every switch starts in the off state until a caller calls check.
		uncheck();
	}

	public void check() {
		setBackgroundResource(R.drawable.switch_bk_green);
		setImageResource(R.drawable.switch_bu_green);
		// FIT_END pins the knob to the right edge; FIT_START in uncheck pins it to the left.
		setScaleType(ScaleType.FIT_END);
	}

	public void uncheck() {
		setBackgroundResource(R.drawable.switch_bk_grey);
		setImageResource(R.drawable.switch_bu_grey);
		setScaleType(ScaleType.FIT_START);
	}
}
