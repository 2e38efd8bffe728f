package com.obsavan.fifa14tracker;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
