// Stand-in for the phone vendor's framework class com.hihonor.android.os.Build: the vendor UI
// version, read from the system property that carries it.
package com.hihonor.android.os;

import android.os.SystemProperties;

public final class Build {
    public static final String MAGIC_VERSION = SystemProperties.get("ro.build.version.magic", "");

    private Build() {
    }
}
