package com.zallavik.turtlefunski;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
