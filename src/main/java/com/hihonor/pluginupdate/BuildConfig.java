package com.hihonor.pluginupdate;

/**
 * The type Build config.
 */
public final class BuildConfig {
    /**
     * The constant DEBUG.
     */
    public static final boolean DEBUG = false;
    /**
     * The constant APPLICATION_ID.
     */
    public static final String APPLICATION_ID = "com.hihonor.pluginupdate";
    /**
     * The constant BUILD_TYPE.
     */
    public static final String BUILD_TYPE = "release";
}
