/*
 * Fixed build settings: debugging off, a release build type, the application package name, and the
 * fully qualified names of one provider class and one receiver class.
 */
package app.update.config;

public final class BuildConfig2 {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.hihonor.dataupdateservice";
  public static final String BUILD_TYPE = "release";
  public static final String PROVIDER_CLASS = "com.hihonor.dataupdate.provider.DataUpdateProvider";
  public static final String RECEIVER_CLASS = "com.hihonor.dataupdate.receiver.DataUpdateReceiver";
}
