/*
 * Unlike the AppNext SDK, loadAd fetches nothing and showAd opens no ad.
 */
package com.appnext.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;

/**
 * Stand-in for the AppNext interstitial. loadAd answers "loaded" on the main thread, or the
 * error a test puts in Error; showAd shows nothing and counts in Shown.
 */
public class Interstitial {

	public static String Error;
	public static int Shown;
	OnAdLoaded onAdLoaded;
	OnAdError onAdError;

	public Interstitial(Context context, String placementId) {
	}

	public void setOnAdLoadedCallback(OnAdLoaded onAdLoaded) {
		this.onAdLoaded = onAdLoaded;
	}

	public void setOnAdErrorCallback(OnAdError onAdError) {
		this.onAdError = onAdError;
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (Error != null) {
					if (onAdError != null) onAdError.adError(Error);
				} else if (onAdLoaded != null) {
					onAdLoaded.adLoaded();
				}
			}
		});
	}

	public void showAd() {
		Shown++;
	}
}
