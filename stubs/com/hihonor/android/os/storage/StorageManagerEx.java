// Stand-in for the phone vendor's framework extension com.hihonor.android.os.storage.StorageManagerEx:
// volume lookups, from the framework's hidden StorageManager methods.
package com.hihonor.android.os.storage;

import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

public final class StorageManagerEx {
    private StorageManagerEx() {
    }

    public static StorageVolume[] getVolumeList(StorageManager storageManager) {
        return storageManager.getVolumeList();
    }

    public static VolumeInfoEx findVolumeByUuid(StorageManager storageManager, String uuid) {
        android.os.storage.VolumeInfo info = storageManager.findVolumeByUuid(uuid);
        return info == null ? null : new VolumeInfoEx(info);
    }
}
