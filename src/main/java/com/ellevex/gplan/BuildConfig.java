package com.ellevex.gplan;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
