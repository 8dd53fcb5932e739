package com.hihonor.updatemanager;

public final class BuildConfig {
    public static final boolean DEBUG = false;

    public static final String PACKAGE_NAME = "com.hihonor.updatemanager";

    public static final String BUILD_TYPE = "release";
}
