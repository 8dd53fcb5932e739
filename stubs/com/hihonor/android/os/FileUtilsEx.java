// Stand-in for the phone vendor's framework extension com.hihonor.android.os.FileUtilsEx
// (file mode and copy helpers); delegates to the framework's hidden android.os.FileUtils.
package com.hihonor.android.os;

import java.io.File;

public final class FileUtilsEx {
    private FileUtilsEx() {
    }

    public static int setPermissions(String path, int mode, int uid, int gid) {
        return android.os.FileUtils.setPermissions(path, mode, uid, gid);
    }

    public static boolean copyFile(File src, File dest) {
        return android.os.FileUtils.copyFile(src, dest);
    }
}
