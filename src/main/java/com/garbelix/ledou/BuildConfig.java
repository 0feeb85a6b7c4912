package com.garbelix.ledou;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
