/*
 * Fixed build constants for the data-update module: its application id, release build type,
 * provider class name and a debug switch that is off.
 */
package com.hihonor.dataupdate;

public final class DataUpdateConfig {
    /**
     * APPLICATION_ID
     */
    public static final String APPLICATION_ID = "com.hihonor.dataupdate";

    /**
     * BUILD_TYPE
     */
    public static final String BUILD_TYPE = "release";

    public static final String PROVIDER_CLASS_NAME = "com.hihonor.dataupdate.provider.DataUpdateProvider";

    /**
     * DEBUG
     */
    public static final boolean DEBUG = false;
}
