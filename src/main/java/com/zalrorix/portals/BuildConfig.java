package com.zalrorix.portals;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
