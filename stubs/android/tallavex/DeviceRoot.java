// Stand-in for the device's own partitions (/data/vendor, /vendor, /system, oeminfo) that the native stand-ins reach: a folder of this machine.
package android.tallavex;

import android.app.ActivityThread;
import android.app.Application;

import java.io.File;

public final class DeviceRoot {
    /** Sets the folder that holds the device's partitions; by default the app's data dir holds it. */
    public static final String ROOT_PROPERTY = "tallavex.device.root";

    private static final String[] DEVICE_DIRS = {"/data/vendor/", "/vendor/", "/system/", "/oeminfo/"};

    private DeviceRoot() {
    }

    public static File root() {
        String root = System.getProperty(ROOT_PROPERTY);
        if (root != null && !root.isEmpty()) {
            return new File(root);
        }
        Application app = ActivityThread.currentApplication();
        return new File(app == null ? new File(System.getProperty("java.io.tmpdir")) : app.getDataDir(), "device");
    }

    /** The file on this machine for a device path; a relative path is under /data/vendor/res/. */
    public static File file(String devicePath) {
        String path = devicePath.startsWith("/") ? devicePath : "/data/vendor/res/" + devicePath;
        for (String dir : DEVICE_DIRS) {
            if (path.startsWith(dir)) {
                return new File(root(), path);
            }
        }
        return new File(path);
    }

    /** The device path of a file under the root. */
    static String devicePath(File file) {
        String root = root().getPath();
        String path = file.getPath();
        return path.startsWith(root + "/") ? path.substring(root.length()) : path;
    }
}
