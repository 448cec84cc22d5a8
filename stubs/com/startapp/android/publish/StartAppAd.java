package com.startapp.android.publish;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the StartApp interstitial. loadAd answers "loaded" on the main thread; showAd and
 * the exit ad of onBackPressed show nothing and count in Shown and ExitShown.
 */
public class StartAppAd {

	public static int Shown;
	public static int ExitShown;

	public StartAppAd(Context context) {
	}

	/**
	 * Never fails or fetches, unlike StartApp's loadAd.
	 */
	public void loadAd(final AdEventListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onReceiveAd(new Ad());
			}
		});
	}

	public void showAd() {
		Shown++;
	}

	public void onBackPressed() {
		ExitShown++;
	}

	public void onResume() {
	}

	public void onPause() {
	}
}
