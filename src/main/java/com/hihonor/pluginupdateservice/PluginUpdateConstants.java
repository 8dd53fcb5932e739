/*
 * Fixed build values: the service package name, a debug switch set to false and the release build
 * type.
 */
package com.hihonor.pluginupdateservice;

/**
 * @Description: Constants
 */
public final class PluginUpdateConstants {
    public static final String PACKAGE_NAME = "com.hihonor.pluginupdateservice";

    public static final boolean DEBUG = false;

    public static final String BUILD_TYPE = "release";
}
