package com.telritra.urouter;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
}
