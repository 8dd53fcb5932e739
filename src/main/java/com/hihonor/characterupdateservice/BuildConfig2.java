/*
 * Holds fixed build constants: debugging off, release build type, and the application ID.
 */
package com.hihonor.characterupdateservice;

public final class BuildConfig2 {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.hihonor.characterupdateservice";
    public static final String BUILD_TYPE = "release";
}
