package com.startapp.android.publish;

/**
 * Stand-in for a StartApp ad; it carries nothing.
 */
public class Ad {
}
