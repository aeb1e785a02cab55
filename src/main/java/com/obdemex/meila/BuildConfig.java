package com.obdemex.meila;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
