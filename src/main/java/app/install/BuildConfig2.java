/*
 * Fixed build flags for this module: debugging off, release build type, application id.
 */
package app.install;

public final class BuildConfig2 {
    
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.hihonor.installmodule";
    public static final String BUILD_TYPE = "release";
}
