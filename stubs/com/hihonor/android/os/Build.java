// Stand-in for the phone vendor's framework extension com.hihonor.android.os.Build: the vendor
// SDK level of the system, read from its system property.
package com.hihonor.android.os;

import android.os.SystemProperties;

public class Build {
    public static final String MAGIC_VERSION = SystemProperties.get("ro.build.version.magic", "");

    public static class VERSION {
        public static final int MAGIC_SDK_INT = SystemProperties.getInt("ro.build.magic_api_level", 0);
    }
}
