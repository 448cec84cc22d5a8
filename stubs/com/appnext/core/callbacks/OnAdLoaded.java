package com.appnext.core.callbacks;

/**
 * Stand-in for the AppNext load callback.
 */
public interface OnAdLoaded {
	void adLoaded();
}
