package com.pellelin.app100000914;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
