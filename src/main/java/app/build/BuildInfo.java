/*
 * Compile-time build constants: release build type, empty flavor, version code and name, library
 * package name, and debugging switched off.
 */
package app.build;

public final class BuildInfo {
  public static final String buildType = "release";
  public static final String flavor = "";
  public static final int versionCode = 50002302;
  public static final String versionName = "5.0.2.302";
  public static final String libraryPackageName = "com.hihonor.framework.network.frameworkcompat";
  public static final boolean debug = false;
}
