/*
 * Compile-time constants describing the build: debug flag, package name, build type, flavor and
 * version.
 */
package com.hihonor.hnanimscene;

public final class BuildInfo {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.hihonor.hnanimscene";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 60000101;
    public static final String VERSION_NAME = "6.0.0.101";
}
