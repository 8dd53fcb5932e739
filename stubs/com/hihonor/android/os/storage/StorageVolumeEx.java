// Stand-in for the phone vendor's framework extension com.hihonor.android.os.storage.StorageVolumeEx:
// the mount path, from the framework's hidden StorageVolume.getPath().
package com.hihonor.android.os.storage;

import android.os.storage.StorageVolume;

public final class StorageVolumeEx {
    private StorageVolumeEx() {
    }

    public static String getPath(StorageVolume volume) {
        return volume.getPath();
    }
}
