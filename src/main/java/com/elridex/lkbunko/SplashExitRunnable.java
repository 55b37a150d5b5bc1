/*
 * Ends the splash: recycles the custom splash bitmap, ignoring failures such as a null bitmap when
 * the bundled image was used, then starts MainActivity and finishes.
 */
package com.elridex.lkbunko;

import android.content.Intent;

class SplashExitRunnable implements Runnable {
	final splashScreen splashScreen;

	SplashExitRunnable(splashScreen splashScreen) {
		this.splashScreen = splashScreen;
	}

	@Override
	public void run() {
		try {
			splashScreen.splashBitmap.recycle();
		} catch (Exception e) {
		}
		Intent intent = new Intent(splashScreen, MainActivity.class);
		splashScreen.startActivity(intent);
		splashScreen.finish();
	}
}
