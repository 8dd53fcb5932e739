// Stand-in for the phone vendor's framework extension com.hihonor.android.os.storage.DiskInfoEx:
// wraps the framework's hidden DiskInfo.
package com.hihonor.android.os.storage;

import android.os.storage.DiskInfo;

public class DiskInfoEx {
    private final DiskInfo disk;

    DiskInfoEx(DiskInfo disk) {
        this.disk = disk;
    }

    public boolean isSd() {
        return disk.isSd();
    }

    public boolean isUsb() {
        return disk.isUsb();
    }
}
