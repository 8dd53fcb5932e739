// Stand-in for the phone vendor's framework extension com.hihonor.android.os.storage.VolumeInfoEx:
// wraps the framework's hidden VolumeInfo.
package com.hihonor.android.os.storage;

import android.os.storage.VolumeInfo;

public class VolumeInfoEx {
    private final VolumeInfo info;

    VolumeInfoEx(VolumeInfo info) {
        this.info = info;
    }

    public DiskInfoEx getDisk() {
        return info.getDisk() == null ? null : new DiskInfoEx(info.getDisk());
    }
}
