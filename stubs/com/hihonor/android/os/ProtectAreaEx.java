// Stand-in for the phone vendor's framework extension com.hihonor.android.os.ProtectAreaEx: the oeminfo protect area, one file per item under the device's /oeminfo.
package com.hihonor.android.os;

import android.tallavex.DeviceRoot;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class ProtectAreaEx {
    private static final int ERROR_NOT_FOUND = -1;

    private ProtectAreaEx() {
    }

    /** Reads up to length chars of the item into value[0]; an item never written can't be read. */
    public static synchronized int readProtectArea(String item, int length, String[] value, int[] error) {
        File file = item(item);
        if (!file.isFile()) {
            error[0] = ERROR_NOT_FOUND;
            return ERROR_NOT_FOUND;
        }
        try {
            String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            value[0] = content.length() > length ? content.substring(0, length) : content;
            return 0;
        } catch (IOException e) {
            error[0] = ERROR_NOT_FOUND;
            return ERROR_NOT_FOUND;
        }
    }

    /** Writes the first length chars of value as the item. */
    public static synchronized int writeProtectArea(String item, int length, String value, int[] error) {
        File file = item(item);
        file.getParentFile().mkdirs();
        try {
            Files.write(file.toPath(), value.substring(0, Math.min(length, value.length())).getBytes(StandardCharsets.UTF_8));
            return 0;
        } catch (IOException e) {
            error[0] = ERROR_NOT_FOUND;
            return ERROR_NOT_FOUND;
        }
    }

    private static File item(String item) {
        return DeviceRoot.file("/oeminfo/" + item.replace('/', '_'));
    }
}
