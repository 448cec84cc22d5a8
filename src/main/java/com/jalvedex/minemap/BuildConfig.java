package com.jalvedex.minemap;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
