/*
 * Stub for system bar fading: isAvailable always reports false and apply leaves the given view
 * untouched.
 */
package com.elridex.lib;

import android.view.View;

/**
 * Device-specific fading of the system bars over the decor view. This platform offers none, so
 * isAvailable() is false and MainActivity keeps its own status bar handling.
 */
public class AfadingFls {

	public static boolean isAvailable() {
		return false;
	}

	public static void apply(View decorView) {
	}
}
