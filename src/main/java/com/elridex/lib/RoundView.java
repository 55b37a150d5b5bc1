/*
 * A bare View subclass that adds no behaviour beyond the context constructor.
 */
package com.elridex.lib;

import android.content.Context;
import android.view.View;

/**
 * The progress mask laid over a cover on the downloads page; DownloadPage sets its size and
 * colour.
 */
public class RoundView extends View {

	public RoundView(Context context) {
		super(context);
	}
}
