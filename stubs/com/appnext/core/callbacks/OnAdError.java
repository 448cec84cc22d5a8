package com.appnext.core.callbacks;

/**
 * Stand-in for the AppNext error callback.
 */
public interface OnAdError {
	void adError(String error);
}
