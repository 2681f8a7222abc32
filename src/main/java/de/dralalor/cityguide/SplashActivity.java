/*
 * Shows the splash layout, then posts a task on the current thread's looper that finishes the
 * activity 1500 milliseconds later; nothing else happens meanwhile.
 */
package de.dralalor.cityguide;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

/**
 * Splash screen shown when the user comes back to the app; it closes itself after a short moment.
 */
public class SplashActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				finish();
			}
		}, 1500);
	}
}
