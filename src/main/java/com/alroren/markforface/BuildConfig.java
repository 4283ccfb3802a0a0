package com.alroren.markforface;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
