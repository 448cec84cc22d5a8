package com.startapp.android.publish;

import android.content.Context;

/**
 * Stand-in for the StartApp SDK set-up; there is nothing to set up.
 */
public class StartAppSDK {
	/**
	 * Ignores every argument, unlike StartApp's init.
	 */
	public static void init(Context context, String developerId, String appId, boolean returnAds) {
	}
}
