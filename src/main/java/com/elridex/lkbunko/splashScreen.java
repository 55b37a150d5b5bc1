/*
 * Full-screen launch activity that shows a splash image for 500 ms, then hands off to MainActivity
 * through SplashExitRunnable. It prefers ss.png in an lkbunko folder on external storage and keeps
 * the decoded bitmap in splashBitmap so that the runnable can recycle it. Otherwise it shows the
 * bundled splash_img drawable.
 */
package com.elridex.lkbunko;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.File;

public class splashScreen extends Activity {
	Bitmap splashBitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash_screen);
		ImageView ss = (ImageView) findViewById(R.id.ss);

		if (new File(Environment.getExternalStorageDirectory()
				+ "/lkbunko/ss.png").exists()) {
			splashBitmap = BitmapFactory.decodeFile(Environment
					.getExternalStorageDirectory() + "/lkbunko/ss.png");
			ss.setImageBitmap(splashBitmap);
		} else {
			ss.setImageResource(R.drawable.splash_img);
		}

		Handler handler = new Handler();

		handler.postDelayed(new SplashExitRunnable(this), 500);
	}
}
