/*
 * Compile-time build constants: debugging disabled, release build type and a fixed application
 * identifier string.
 */
package app.config3;

public final class BuildConfig2 {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.hihonor.basedata";
    public static final String BUILD_TYPE = "release";
}
