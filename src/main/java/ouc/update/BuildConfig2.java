/*
 * Fixed build constants: application id, release build type, debugging off, and a theme manager
 * class name given as a string.
 */
package ouc.update;

public final class BuildConfig2 {
    public static final String APPLICATION_ID = "com.hihonor.basemodule";

    public static final String BUILD_TYPE = "release";

    public static final boolean DEBUG = false;

    public static final String THEME_MANAGER_CLASS = "android.hwtheme.HwThemeManagerNative";
}
