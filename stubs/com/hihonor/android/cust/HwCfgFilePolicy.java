// Stand-in for the phone vendor's customisation policy com.hihonor.android.cust.HwCfgFilePolicy:
// the config policy directories, from the property that lists them (none on this device).
package com.hihonor.android.cust;

import android.os.SystemProperties;
import android.text.TextUtils;

public final class HwCfgFilePolicy {
    private HwCfgFilePolicy() {
    }

    public static String[] getCfgPolicyDir(int type) {
        String dirs = SystemProperties.get("ro.hw.cfg.policy.dirs", "");
        return TextUtils.isEmpty(dirs) ? new String[0] : dirs.split(":");
    }
}
