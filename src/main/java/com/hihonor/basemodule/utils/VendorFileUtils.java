package com.hihonor.basemodule.utils;

import java.util.List;

/**
 * File helpers under the name the vendor-file and download code uses; FileUtils does the work.
 */
public class VendorFileUtils extends FileUtils {
    public static boolean deleteRecursively(String path, boolean deleteFolder, List<String> skipLists) {
        return deleteFileAndSubFolder(path, deleteFolder, skipLists);
    }

    /** Creates the file and its parent folders unless it exists. */
    public static void createNewFile(String filePath) {
        createFileIfAbsent(filePath);
    }
}
