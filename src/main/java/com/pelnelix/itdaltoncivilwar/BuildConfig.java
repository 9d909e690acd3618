package com.pelnelix.itdaltoncivilwar;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
