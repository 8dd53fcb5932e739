/*
 * Static helpers that check, read, write, copy, delete, size and set permissions on files in three
 * places: the app's private files directory, ordinary paths reached through java.io and java.nio,
 * and the vendor resource tree under /data/vendor/res/, which is reached only through
 * TallaVexNativeBridge calls that return descriptors, strings or booleans. Whole-file reads from a
 * File or a vendor descriptor end in readAllChars over a UTF-8 BufferedReader, and vendor copies
 * pair a descriptor from getVendorFileDescriptor with copyStreamAndSync. Vendor listings flow from
 * getVendorEntryList, which parses the bridge's ';'-separated answer, into groupVendorEntry, which
 * buckets the entries by group name. All static fields are final, and some are resolved from user
 * and group names when the class loads. Methods that touch app files need
 * UpdateServiceHelper.getApplication() to be available.
 */
package com.hihonor.basemodule.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Process;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.android.os.FileUtilsEx;
import com.hihonor.basemodule.log.LogUtil;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFileAttributes;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import ouc.update.UpdateServiceHelper;
import app.update3.ZipHelper;

/**
 * File utilities.
 *
 */
public class FileUtils {
    /**
     * Directory private permission.
     */
    public static final int DIR_MODE_PRIVATE = 448;
    /**
     * Directory 755 permission, readable and executable for all users and writable for owners.
     */
    public static final int DIR_MODE_755 = 493;
    /**
     * File 644 permission, readable for all users and writable for owners.
     */
    public static final int FILE_MODE_644 = 420;
    /**
     * File 664 permission, readable for all users and writable for owner and group.
     */
    public static final int FILE_MODE_664 = 436;

    /**
     * Used by getFileExtension and stripExtension to reject names that have no extension.
     */
    private static final String DOT = ".";

    /**
     * removePath deletes paths under this root through UpdateCenterUtils.deleteFileDir instead of
     * the Java recursive delete.
     */
    public static final String DATA_RES_DIR = "/data/res/";

    /**
     * Root of the vendor resource tree. isVendorPath and readVendorFileContent test it as a
     * prefix, groupVendorEntry strips it, and getVendorGroupedEntries lists it.
     */
    private static final String VENDOR_RES_DIR = "/data/vendor/res/";

    /**
     * readConfigJson appends this name to a directory path.
     */
    private static final String CONFIG_FILE_NAME = "config.json";

    /**
     * Directory 775 permission, readable and executable for all users and writable for owner and group.
     */
    public static final int DIR_MODE_775 = 509;

    public static final String SLASH = "/";

    /**
     * Ties a sub-entry name to its group in groupVendorEntry, so group "theme" accepts
     * "theme-dark" but not "themedark".
     */
    private static final String DASH = "-";

    /**
     * This is the value String.lastIndexOf returns when there is no match; stripBracketSuffix
     * tests for it.
     */
    private static final int NO_VALUE = -1;

    /**
     * Root User
     */
    public static final int ROOT_UID = Process.getUidForName("root");
    /**
     * Root Group
     */
    public static final int ROOT_GID = Process.getGidForName("root");

    /**
     * Group id of "cache", looked up by name once when the class loads, like the root ids above.
     */
    public static final int CACHE_GID = Process.getGidForName("cache");

    /**
     * user root, group root, 755
     */
    public static final int[] DEFAULT_PERMISSIONS = {
            DIR_MODE_755, FILE_MODE_644, ROOT_UID, ROOT_GID};

    /**
     * Vendor paths are answered by TallaVexNativeBridge.isVendorPathExist. Others fall through to
     * existsFile, which gives false for a null or empty path.
     */
    public static boolean existsPath(String path, boolean isVendor) {
        if (isVendor) {
            return TallaVexNativeBridge.isVendorPathExist(path);
        }
        return existsFile(path);
    }

    /**
     * Whether the file exists in the app files directory.
     *
     * @param file String
     * @return boolean
     */
    public static boolean existsInAppFiles(String file) {
        if (TextUtils.isEmpty(file)) {
            return false;
        }
        boolean isFile = true;
        try {
            // getAppFilesDirPath already ends with a separator, so file is a name relative to the
            // app files directory; for example, "a.xml" becomes "<files>/a.xml".
            isFile = new File(getAppFilesDirPath() + file).exists();
        } catch (SecurityException e) {
            LogUtil.logError("HnUpdateService", "isFileExists error, SecurityException");
        }
        return isFile;
    }

    /**
     * Whether the directory exists and is not empty.
     *
     * @param dir String
     * @return boolean
     */
    public static boolean isNonEmptyDirectory(String dir) {
        if (TextUtils.isEmpty(dir)) {
            return false;
        }
        File file = new File(dir);
        if (!file.exists() || !file.isDirectory()) {
            return false;
        }
        // listFiles returns null on an I/O error or when the path cannot be listed, and that case
        // counts as empty.
        File[] files = file.listFiles();
        return files != null && files.length > 0;
    }

    /**
     * Whether the file exists.
     *
     * @param file String
     * @return boolean
     */
    public static boolean existsFile(String file) {
        if (TextUtils.isEmpty(file)) {
            return false;
        }
        return new File(file).exists();
    }

    /**
     * Whether the xml file exists in the app files directory.
     *
     * @param file String
     * @return boolean
     */
    public static boolean existsXmlInAppFiles(String file) {
        if (file == null) {
            return false;
        }
        boolean isFile = false;
        try {
            // The ".xml" suffix is added here, so callers pass the bare name: "cfg" checks
            // "<files>/cfg.xml". A SecurityException leaves the result false.
            isFile = new File(getAppFilesDirPath() + file + ".xml").exists();
        } catch (SecurityException e) {
            LogUtil.logError("HnUpdateService", "isFileExists error, SecurityException");
        }
        return isFile;
    }

    /**
     * check if source is vendor resource target
     *
     * @param source dir-name
     * @return result
     */
    public static boolean isVendorPath(String source) {
        return !TextUtils.isEmpty(source) && source.startsWith(VENDOR_RES_DIR);
    }

    /**
     * Cuts everything from the last '[' onward, so "a/b[12]" becomes "a/b". An entry starting with
     * '[' becomes empty and is then dropped by the isNotEmpty filter in getVendorEntryList.
     * Entries without '[' pass unchanged.
     */
    private static String stripBracketSuffix(String entry) {
        int index = entry.lastIndexOf("[");
        if (index == NO_VALUE) {
            return entry;
        }
        if (index == 0) {
            return "";
        }
        return entry.substring(0, index);
    }

    /**
     * Negated emptiness test, in a form usable as a method reference for the stream filter in
     * getVendorEntryList.
     */
    private static boolean isNotEmpty(String str) {
        return !TextUtils.isEmpty(str);
    }

    /**
     * Buckets one vendor entry by its first two path segments after the vendor root, adding the
     * second segment to the list keyed by the first. For example,
     * "/data/vendor/res/theme/theme-dark" becomes "theme/theme-dark", which gives group "theme"
     * and sub "theme-dark" and passes the dash rule. Deeper segments are ignored, and entries with
     * fewer than two segments are skipped.
     */
    private static void groupVendorEntry(Map<String, List<String>> groups, String entry) {
        // replace removes every occurrence of the root, not only a leading one, before the split
        // on '/'.
        String[] fileNames = entry.replace(VENDOR_RES_DIR, "").split("/");
        if (fileNames.length < 2) {
            return;
        }

        // A doubled slash, as in "/data/vendor/res//x", splits into an empty group name and is
        // rejected below.
        String groupName = fileNames[0];
        String subName = fileNames[1];

        // unexpected file
        if (TextUtils.isEmpty(groupName) || TextUtils.isEmpty(subName)) {
            return;
        }
        // sub entry must start with the group name followed by a dash
        if (!subName.startsWith(groupName + DASH)) {
            return;
        }

        List<String> subs = groups.get(groupName);
        // A missing or empty list is replaced by a fresh one stored in the map, so later entries
        // of the same group append to that list.
        if (!IoUtils.isListNotEmpty(subs)) {
            subs = new ArrayList<>();
            groups.put(groupName, subs);
        }
        // same group same sub, skip duplicate
        if (!subs.contains(subName)) {
            subs.add(subName);
        }
    }

    /**
     * Reads char by char until end of stream and returns the whole text, newlines included; an
     * empty stream yields Optional of "". An IOException discards what was read so far and yields
     * an empty Optional. The reader is not closed here; the caller owns it.
     */
    public static Optional<String> readAllChars(BufferedReader buffReader) {
        StringBuilder result = new StringBuilder();
        try {
            int valCh = buffReader.read();
            while (valCh != -1) {
                char ch = (char) valCh;
                result.append(ch);
                valCh = buffReader.read();
            }
            return Optional.of(result.toString());
        } catch (IOException e) {
            LogUtil.logError("HnUpdateService",
                    "readLineFromBuffer Exception " + e.getMessage());
        }
        return Optional.empty();
    }

    /**
     * Opens the file as UTF-8 and delegates to readAllChars; a file that cannot be opened yields
     * an empty Optional. The finally block closes all three layers, each through closeQuietly, so
     * one failed close does not stop the others.
     */
    public static Optional<String> readFileContent(File file) {
        if (file == null) {
            LogUtil.logError("HnUpdateService", "readFromFile file is null");
            return Optional.empty();
        }
        FileInputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            inputStream = new FileInputStream(file);
            inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
            bufferedReader = new BufferedReader(inputStreamReader);
            return readAllChars(bufferedReader);
        } catch (FileNotFoundException e) {
            LogUtil.logError("HnUpdateService", "readFromFile FileNotFoundException");
        } finally {
            closeQuietly(inputStream, "readFromFile inputStream");
            closeQuietly(inputStreamReader, "readFromFile inputStreamReader");
            closeQuietly(bufferedReader, "readFromFile bufferedReader");
        }
        return Optional.empty();
    }

    /**
     * Rejects an empty path and a missing file before delegating, and logs each case with its own
     * message.
     */
    public static Optional<String> readFileContentByPath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            LogUtil.logError("HnUpdateService", "readFromFile filePath is null");
            return Optional.empty();
        }
        File file = new File(filePath);
        if (!file.exists()) {
            LogUtil.logError("HnUpdateService", "readFromFile file not exists");
            return Optional.empty();
        }
        return readFileContent(file);
    }

    /**
     * Returns the next line without its '\n' and keeps any '\r'. Lines up to 4096 chars are
     * accepted; a 4097th char before the newline makes it return null. It also returns null at end
     * of stream when nothing was read, and on IOException, so null does not tell these cases
     * apart. For "ab\n\ncd", successive calls give "ab", "", "cd", then null.
     */
    @Nullable
    public static String readLine(@NonNull final BufferedReader buffReader) {
        StringBuffer strBuff = new StringBuffer();
        boolean isEnd = true;
        try {
            int valCh = buffReader.read();
            while (valCh != -1) {
                isEnd = false;
                char ch = (char) valCh;
                if (ch == '\n') {
                    break;
                }
                if (strBuff.length() >= 4096) {
                    LogUtil.logError("HnUpdateService",
                            "readLineFromBuffer length over maxStrLen: 4096");
                    return null;
                }
                strBuff.append(ch);
                valCh = buffReader.read();
            }
        } catch (IOException e) {
            LogUtil.logError("HnUpdateService", "readLineFromBuffer IOException");
            return null;
        }
        String result = strBuff.toString();
        if (isEnd) {
            return null;
        }
        return result;
    }

    /**
     * Takes one of two routes. A path outside VENDOR_RES_DIR is returned as the string
     * TallaVexNativeBridge.readVendorFile produces. A path inside it is opened as a descriptor by
     * the bridge and read as UTF-8 through readAllChars. An empty path, a failed open or an
     * IOException gives an empty Optional.
     */
    public static Optional<String> readVendorFileContent(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return Optional.empty();
        }

        if (!filePath.startsWith(VENDOR_RES_DIR)) {
            return Optional.of(TallaVexNativeBridge.readVendorFile(filePath));
        }

        FileDescriptor readFd = TallaVexNativeBridge.openVendorFile(filePath).orElse(null);
        if (readFd == null) {
            LogUtil.logWarn("HnUpdateService", "readVendorFile get fd fail");
            return Optional.empty();
        }

        // try-with-resources closes the reader chain, and with it the stream over the descriptor,
        // once reading ends.
        try (FileInputStream inputStream = new FileInputStream(readFd);
             InputStreamReader inputStreamReader =
                     new InputStreamReader(inputStream, StandardCharsets.UTF_8);
             BufferedReader bufferedReader = new BufferedReader(inputStreamReader)) {

            return readAllChars(bufferedReader);
        } catch (IOException e) {
            LogUtil.logError("HnUpdateService", "readVendorFile IOException", e);
        }
        return Optional.empty();
    }

    /**
     * Set mode, owner and group for a file or directory recursively by os.
     *
     * @param file     object
     * @param dirMode  permission for directories
     * @param fileMode permission for files
     * @param uid      owner user id
     * @param gid      owner group id
     * @return boolean
     */
    public static boolean setModeOwnerAndGroupRecursive(
            @NonNull File file, int dirMode, int fileMode, int uid, int gid) {
        try {
            // A missing path returns false, and a child that vanishes mid-walk fails the whole
            // call the same way.
            if (!file.exists()) {
                return false;
            }
            // A directory gets its own mode before its children are visited, so the walk is
            // pre-order. Canonical paths are what FileUtilsEx receives.
            if (file.isDirectory()) {
                FileUtilsEx.setPermissions(file.getCanonicalPath(), dirMode, uid, gid);

                File[] files = file.listFiles();
                if (files == null || files.length == 0) {
                    return true;
                }
                // Stops at the first child that fails and reports false; children already
                // processed keep their new settings.
                for (File childFile : files) {
                    if (!setModeOwnerAndGroupRecursive(childFile, dirMode, fileMode, uid, gid)) {
                        return false;
                    }
                }
                return true;
            }
            FileUtilsEx.setPermissions(file.getCanonicalPath(), fileMode, uid, gid);
        } catch (IOException e) {
            LogUtil.logError("HnUpdateService", "setFileModeOwnerAndGroup IOException");
            return false;
        }
        return true;
    }

    /**
     * Execute chmod and chown for a file or directory by os.
     *
     * @param file the object of file or directory
     */
    public static boolean setModeOwnerAndGroup(
            @NonNull File file, int dirMode, int fileMode, String user, String group) {
        // An empty user or group maps to -1, the same value setFileMode644 passes to keep owner
        // and group unchanged. Non-empty names are resolved through Process.getUidForName and
        // getGidForName.
        int uid = TextUtils.isEmpty(user) ? -1 : Process.getUidForName(user);
        int gid = TextUtils.isEmpty(group) ? -1 : Process.getGidForName(group);
        LogUtil.logDebug("HnUpdateService", "setFileModeOwnerAndGroup file: " + file
                + ", dirMode: " + dirMode + ", fileMode: " + fileMode + ", uid: " + uid
                + ", gid: " + gid);
        return setModeOwnerAndGroupRecursive(file, dirMode, fileMode, uid, gid);
    }

    /**
     * ownerOnly is false in each setter, so the flags apply to everyone, not just the owner. The
     * log records whether each setter succeeded, not the requested values.
     */
    public static void setPermissionFlags(
            @NonNull File file, boolean isRead, boolean isWrite, boolean isExecute) {
        // INSPECT DAGGER:OFF
        boolean readable = file.setReadable(isRead, false);
        boolean writable = file.setWritable(isWrite, false);
        boolean executable = file.setExecutable(isExecute, false);
        LogUtil.logDebug("HnUpdateService", "setFilePermission isRead:" + readable
                + " isWrite:" + writable + " isExecute:" + executable);
        // INSPECT DAGGER:ON
    }

    /**
     * The literal 0644 is octal, equal to FILE_MODE_644 (420 decimal).
     */
    public static void setFileMode644(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        // set mode 644, owner(-1) and group(-1) keep unchanged.
        FileUtilsEx.setPermissions(filePath, 0644, -1, -1);
    }

    /**
     * Write asset files to app files directory.
     *
     * @param fileName The name of file need to write.
     */
    public static void writeAssetToAppFiles(String fileName) {
        if (fileName == null) {
            LogUtil.logError("HnUpdateService", "writeAssetToFiles is null");
            return;
        }
        // The asset keeps its name in the app files directory; the null subPath sends
        // writeStreamToFile down its top-level branch.
        AssetManager assetManager = UpdateServiceHelper.getApplication().getAssets();
        InputStream inputStream = null;
        try {
            inputStream = assetManager.open(fileName);
            writeStreamToFile(fileName, null, inputStream);
        } catch (FileNotFoundException e) {
            LogUtil.logError("HnUpdateService", "writeAssetToFiles FileNotFoundException");
        } catch (IOException e) {
            LogUtil.logError("HnUpdateService", "writeAssetToFiles IOException");
        } finally {
            IoUtils.closeStream(inputStream, "writeAssetToFiles inputStream close");
        }
    }

    /**
     * write file with inputStream.
     *
     * @param fileName    file name
     * @param subPath     sub directory under app files directory, may be empty
     * @param inputStream source inputStream
     */
    public static void writeStreamToFile(String fileName, String subPath, InputStream inputStream) {
        // Copies the stream in 1024-byte chunks and closes both streams in its finally block, so
        // the caller's stream is consumed and closed whatever the outcome. Failures are only
        // logged, and the method returns no result.
        if (fileName == null || inputStream == null) {
            LogUtil.logError("HnUpdateService", "writeXmlToFiles is null");
            return;
        }
        LogUtil.logDebug("HnUpdateService", "writeXmlToFiles start");
        FileOutputStream fileOutputStream = null;
        try {
            Context context = UpdateServiceHelper.getApplication();
            LogUtil.logInfo("HnUpdateService", "fileName====" + fileName);
            // With no subPath, the old file is deleted and reopened through openFileOutput with
            // MODE_PRIVATE. With a subPath, the directory is created under getFilesDir and
            // FileOutputStream truncates any existing file.
            if (TextUtils.isEmpty(subPath)) {
                context.deleteFile(fileName);
                // open main directory file output stream to write
                fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            } else {
                // if sub path exist, we should make sure sub path exists
                File subPathDir = new File(context.getFilesDir(), subPath);
                if (!subPathDir.exists()) {
                    subPathDir.mkdirs();
                }
                File subPathFile = new File(subPathDir, fileName);
                fileOutputStream = new FileOutputStream(subPathFile);
            }
            byte[] data = new byte[1024];
            int count;
            while ((count = inputStream.read(data)) != -1) {
                fileOutputStream.write(data, 0, count);
            }
            fileOutputStream.flush();
        } catch (FileNotFoundException e) {
            LogUtil.logError("HnUpdateService", "writeXmlToFiles FileNotFoundException");
        } catch (IOException e) {
            LogUtil.logError("HnUpdateService", "writeXmlToFiles IOException");
        } finally {
            IoUtils.closeStream(inputStream, "writeXmlToFiles inputStream close");
            IoUtils.closeStream(fileOutputStream, "writeXmlToFiles fileOutputStream close");
            LogUtil.logDebug("HnUpdateService", "writeXmlToFiles, end");
        }
    }

    /**
     * After a successful copy, flush and then getFD().sync() push the bytes to storage before the
     * caller closes the descriptor. A sync failure is only logged, so the return value reflects
     * the copy alone.
     */
    private static boolean copyStreamAndSync(
            @NonNull InputStream inputStream, @NonNull FileOutputStream outputStream) {
        boolean isCopySuc = IoUtils.copyStreamWithLimit(inputStream, outputStream, 0L);
        if (isCopySuc) {
            try {
                outputStream.flush();
                outputStream.getFD().sync();
            } catch (IOException e) {
                LogUtil.logError("HnUpdateService", "writeToFileOutputStream Exception");
            }
        }
        return isCopySuc;
    }

    /**
     * Null-tolerant close that logs instead of throwing; the tag names the caller in the log line.
     */
    public static void closeAccessFile(RandomAccessFile access, String tag) {
        if (access == null) {
            return;
        }
        try {
            access.close();
        } catch (IOException e) {
            LogUtil.logError("HnUpdateService", tag + ",closeAccess IOException:", e);
        }
    }

    /**
     * Same contract as closeAccessFile for any Closeable; readFileContent uses it to close each
     * reader layer independently.
     */
    public static void closeQuietly(Closeable closeable, String tag) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            LogUtil.logError("HnUpdateService", tag + ",closeStreamS IOException:", e);
        }
    }

    /**
     * Creates toDir if needed, then mirrors each entry: subdirectories recursively and files via
     * FileUtilsEx.copyFile. It returns false when toDir cannot be created or fromDir cannot be
     * listed at this level; nested results do not change the return value.
     */
    public static boolean copyDirectory(File fromDir, File toDir) {
        if (!toDir.exists() && !toDir.mkdirs()) {
            LogUtil.logError("HnUpdateService", "copyDir mk dest dirs error");
            return false;
        }
        File[] flist = fromDir.listFiles();
        if (flist == null) {
            return false;
        }
        for (File file : flist) {
            // 如果是文件夹则递归
            File destTemp = new File(toDir, file.getName());
            if (file.isDirectory()) {
                copyDirectory(file, destTemp);
            } else {
                FileUtilsEx.copyFile(file, destTemp);
            }
        }
        return true;
    }

    /**
     * Reads sourcePath with plain java.io and writes into a descriptor created by
     * getVendorFileDescriptor with DEFAULT_PERMISSIONS. The destination is obtained first, so a
     * failed create returns false without opening the source. Both streams close with the try
     * block, after the sync in copyStreamAndSync.
     */
    public static boolean copySystemFileToVendor(String sourcePath, String destPath) {
        FileDescriptor destFd = FileUtils.getVendorFileDescriptor(destPath);
        if (destFd == null) {
            LogUtil.logWarn("HnUpdateService", "copySystemFileToVendor get dst fd fail");
            return false;
        }

        try (FileInputStream inputStream = new FileInputStream(sourcePath);
            FileOutputStream outputStream = new FileOutputStream(destFd)) {
            boolean isCopySuc = copyStreamAndSync(inputStream, outputStream);
            if (!isCopySuc) {
                LogUtil.logError("HnUpdateService", "copySystemFileToVendor write error");
                return false;
            }
            return true;
        } catch (IOException | SecurityException e) {
            LogUtil.logError("HnUpdateService", "copySystemFileToVendor Exception", e);
            return false;
        }
    }

    /**
     * Works like copySystemFileToVendor, but the source is also a vendor path opened through
     * TallaVexNativeBridge.openVendorFile. The source is resolved before the destination is
     * created, so a source that cannot be opened leads to no createVendorFile call.
     */
    public static boolean copyVendorFileToVendor(String sourcePath, String destPath) {
        FileDescriptor srcFd = TallaVexNativeBridge.openVendorFile(sourcePath).orElse(null);
        if (srcFd == null) {
            LogUtil.logWarn("HnUpdateService", "copyVendorFileToVendor get src fd fail");
            return false;
        }

        FileDescriptor destFd = FileUtils.getVendorFileDescriptor(destPath);
        if (destFd == null) {
            LogUtil.logWarn("HnUpdateService", "copyVendorFileToVendor get dst fd fail");
            return false;
        }

        try (FileInputStream inputStream = new FileInputStream(srcFd);
             FileOutputStream outputStream = new FileOutputStream(destFd)) {
            boolean isCopySuc = copyStreamAndSync(inputStream, outputStream);
            if (!isCopySuc) {
                LogUtil.logError("HnUpdateService", "copyVendorFileToVendor write error");
                return false;
            }
            return true;
        } catch (IOException | SecurityException e) {
            LogUtil.logError("HnUpdateService", "copyVendorFileToVendor Exception", e);
            return false;
        }
    }

    /**
     * Leaves an existing path alone, creates missing parent directories, then creates the file. A
     * bare name such as "a.txt" has no parent, so it is logged and skipped rather than created.
     * Errors are logged, not reported to the caller.
     */
    public static void createFileIfAbsent(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        try {
            File file = new File(filePath);
            if (file.exists()) {
                return;
            }
            File fileParent = file.getParentFile();
            if (fileParent == null) {
                LogUtil.logError("HnUpdateService", "create file error, parentFile is null");
                return;
            }
            if (!fileParent.exists() && !fileParent.mkdirs()) {
                LogUtil.logError("HnUpdateService", "create parent error");
                return;
            }
            boolean isNewFile = file.createNewFile();
            if (!isNewFile) {
                LogUtil.logError("HnUpdateService", "createNewFile file error");
            }
        } catch (IOException e) {
            LogUtil.logError("HnUpdateService", "create file IOException");
        }
    }

    /**
     * Creates the vendor file through the bridge with DEFAULT_PERMISSIONS and unwraps a failure to
     * null, which both vendor copy methods test for.
     */
    public static FileDescriptor getVendorFileDescriptor(String filePath) {
        return TallaVexNativeBridge.createVendorFile(filePath, DEFAULT_PERMISSIONS).orElse(null);
    }

    /**
     * The path is canonicalised first, so the prefix test against DATA_RES_DIR sees resolved ".."
     * segments. If canonicalisation fails it returns "", which the empty check catches. Vendor
     * paths go to the native bridge, /data/res/ paths to UpdateCenterUtils.deleteFileDir (where 0
     * counts as success), and anything else to deleteFileAndSubFolder with the folder itself
     * removed.
     */
    public static boolean removePath(String path, boolean isVendor) {
        path = canonicalPath(path);
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        if (isVendor) {
            if (!TallaVexNativeBridge.removeVendorDir(path)) {
                LogUtil.logWarn("HnUpdateService", "removeDirNative failed");
                return false;
            }
        } else if (path.startsWith(DATA_RES_DIR)) {
            return UpdateCenterUtils.deleteFileDir(path) == 0;
        } else {
            return deleteFileAndSubFolder(path, true, null);
        }
        return true;
    }

    /**
     * delete the file by file name
     *
     * @param fileName file name to delete
     */
    public static void deleteFile(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        LogUtil.logInfo("HnUpdateService", "deleteFile fileName " + fileName);
        // File.delete does not recurse, so this removes a file or an empty directory only; the
        // outcome is just logged.
        File file = new File(fileName);
        if (file.exists()) {
            LogUtil.logDebug("HnUpdateService",
                    "deleteFile delete file result is " + file.delete());
        } else {
            LogUtil.logDebug("HnUpdateService", "deleteFile file not exist");
        }
    }

    /**
     * delete files and sub folder
     *
     * @param fileName     file name to delete
     * @param deleteFolder 是否要删除文件夹
     * @param skipLists    文件夹黑名单不允许删除
     * @return boolean
     */
    public static boolean deleteFileAndSubFolder(String fileName, boolean deleteFolder, List<String> skipLists) {
        boolean ret = false;
        if (!TextUtils.isEmpty(fileName)) {
            // Skip entries are plain substring matches on the whole path: skip "keep" blocks both
            // "/x/keep/a" and "/x/keeper". Because skipLists is passed down, each nested path is
            // checked too.
            if (skipLists != null) {
                // 存在黑名单不允许删除
                for (String skipName : skipLists) {
                    if (fileName.contains(skipName)) {
                        LogUtil.logInfo("HnUpdateService",
                                "deleteFileAndSubFolder, do not delete");
                        return false;
                    }
                }
            }
            File file = new File(fileName);
            // A path that does not exist counts as success.
            if (!file.exists()) {
                LogUtil.logInfo("HnUpdateService", "deleteFileAndSubFolder file not exist");
                return true;
            }

            if (file.isFile()) {
                ret = file.delete();
            } else if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files == null) {
                    LogUtil.logInfo("HnUpdateService",
                            "deleteFileAndSubFolder isDirectory listFiles is null");
                } else {
                    // Child results are ignored. If any child survives, for example a skipped one,
                    // the final delete of this still non-empty folder fails and ret stays false.
                    for (File subFile : files) {
                        String absolutePath = subFile.getPath();
                        deleteFileAndSubFolder(absolutePath, true, skipLists);
                    }
                }
                if (deleteFolder) {
                    ret = file.delete();
                }
            } else {
                LogUtil.logWarn("HnUpdateService",
                        "deleteFileAndSubFolder check file type error");
            }
            if (!ret) {
                LogUtil.logInfo("HnUpdateService",
                        "deleteFileAndSubFolder delete file [" + fileName + "] return false");
            }
        } else {
            LogUtil.logInfo("HnUpdateService", "deleteFileAndSubFolder fileName " + fileName);
        }
        return ret;
    }

    /**
     * Returns the canonical files directory with a trailing separator, so callers can append bare
     * names; returns "" when canonicalisation fails.
     */
    public static String getAppFilesDirPath() {
        try {
            return UpdateServiceHelper.getApplication().getFilesDir().getCanonicalPath()
                    + File.separator;
        } catch (IOException e) {
            LogUtil.logError("HnUpdateService", "getAppFilesPtah IOException");
        }
        return "";
    }

    /**
     * Returns "" both for null and on IOException, so callers cannot tell the two apart.
     */
    public static String getCanonicalPathOrEmpty(File file) {
        if (file != null) {
            try {
                return file.getCanonicalPath();
            } catch (IOException e) {
                LogUtil.logError("HnUpdateService", "IOException getCanonicalPath error!");
            }
        }
        return "";
    }

    /**
     * Null or empty input is returned as is; otherwise the result is the canonical form, or ""
     * when that fails.
     */
    public static String canonicalPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }

        return getCanonicalPathOrEmpty(new File(path));
    }

    /**
     * A non-directory path returns its own size via Files.size, which throws if the path does not
     * exist. For a directory, walkFileTree adds the attribute size of each visited file.
     * visitFileFailed returns CONTINUE, so an unreadable entry is skipped instead of aborting the
     * walk.
     */
    public static long getDirectorySize(Path path) throws IOException {
        // 确保路径是一个目录
        if (!Files.isDirectory(path)) {
            LogUtil.logError("HnUpdateService", "The provided path is not a directory.");
            return Files.size(path);
        }

        AtomicLong totalSize = new AtomicLong(0L);  // 使用 AtomicLong 来线程安全地计算总大小

        // 使用 Files.walkFileTree 递归遍历目录
        Files.walkFileTree(path, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                totalSize.addAndGet(attrs.size());  // 累加文件大小
                return FileVisitResult.CONTINUE;  // 继续遍历
            }

            @Override
            public FileVisitResult visitFileFailed(Path file, IOException exc) throws IOException {
                // 如果访问文件失败，继续遍历而不抛出异常
                return FileVisitResult.CONTINUE;
            }
        });

        return totalSize.get();
    }

    /**
     * Reads the name of the POSIX group that owns the path. It returns "" for an empty path, a
     * file system without the POSIX view, or an I/O error.
     */
    public static String getFileGroupName(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        try {
            Path path = Paths.get(filePath);
            PosixFileAttributeView dirView = Files.getFileAttributeView(path, PosixFileAttributeView.class);
            if (dirView == null) {
                return "";
            }
            PosixFileAttributes attr = dirView.readAttributes();
            return Optional.ofNullable(attr)
                    .map(PosixFileAttributes::group)
                    .map(Principal::getName)
                    .orElse("");
        } catch (IOException e) {
            LogUtil.logError("HnUpdateService", "getFileGroupName exception");
            return "";
        }
    }

    /**
     * Sums file lengths recursively through canonical paths. A missing path gives 0, a plain file
     * gives its length, and a directory that cannot be listed gives its own File.length. A child
     * whose canonical path fails is left out of the total.
     */
    public static long getFileSize(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return 0;
        }

        long size = 0;
        File file = new File(fileName);

        if (!file.exists()) {
            LogUtil.logError("HnUpdateService", "getFileSize " + fileName + " not exist");
            return size;
        }

        if (!file.isDirectory()) {
            return file.length();
        }

        File[] files = file.listFiles();
        if (files == null) {
            return file.length();
        }

        for (File temp : files) {
            try {
                String fn = temp.getCanonicalPath();
                size += temp.isDirectory() ? getFileSize(fn) : temp.length();
            } catch (IOException e) {
                LogUtil.logError("HnUpdateService",
                        "getFileSize file.getCanonicalPath() exception");
            }
        }
        return size;
    }

    /**
     * A non-null fileName is returned as is, unless it is empty. Otherwise the name is the part of
     * the decoded uri after its last separator, so "dl/a%20b.zip" gives "a b.zip". A decoded uri
     * that ends in a separator, contains '?', or has no separator yields "".
     */
    public static String resolveFileName(String uri, String fileName) {
        if (fileName == null) {
            String decodeValue = Uri.decode(uri);
            if (decodeValue != null && !decodeValue.endsWith(File.separator)
                    && decodeValue.indexOf('?') < 0) {
                int index = decodeValue.lastIndexOf(File.separator) + 1;
                if (index > 0) {
                    fileName = decodeValue.substring(index);
                }
            }
        }
        if (TextUtils.isEmpty(fileName)) {
            return "";
        } else {
            return fileName;
        }
    }

    /**
     * Returns the text after the last dot: "pkg.v2.zip" gives "zip". A name without a dot gives
     * "", and so does "name.".
     */
    public static String getFileExtension(String fileName) {
        if (TextUtils.isEmpty(fileName) || !fileName.contains(DOT)) {
            return "";
        }

        return fileName.substring(fileName.lastIndexOf(".") + 1);
    }

    /**
     * Drops everything from the last dot and appends a separator, so "/data/x/pkg.zip" becomes
     * "/data/x/pkg/". A name without a dot gives "" rather than the name.
     */
    public static String stripExtension(String fileName) {
        if (TextUtils.isEmpty(fileName) || !fileName.contains(DOT)) {
            return "";
        }
        return fileName.substring(0, fileName.lastIndexOf(".")) + File.separator;
    }

    /**
     * Opens dirName with ZipHelper, reads getTotalSize for the given column, then releases the
     * helper. The result is 0 when dirName is empty or ZipHelper.open yields nothing.
     */
    public static long getLongConfigValue(String dirName, String targetColumn) {
        if (TextUtils.isEmpty(dirName)) {
            return 0L;
        }
        ZipHelper helper = ZipHelper.open(dirName).orElse(null);
        if (helper == null) {
            return 0L;
        }
        long value = helper.getTotalSize(targetColumn);
        helper.release();
        return value;
    }

    /**
     * Adds a separator only when dirName lacks one, so "/a/b" and "/a/b/" both give
     * "/a/b/config.json". The read goes through readVendorFileContent, so a path under
     * VENDOR_RES_DIR uses a bridge descriptor and any other path uses readVendorFile. A failure
     * gives "".
     */
    public static String readConfigJson(String dirName) {
        String filePath = dirName.endsWith(File.separator) ? dirName + CONFIG_FILE_NAME
                : dirName + File.separator + CONFIG_FILE_NAME;
        return FileUtils.readVendorFileContent(filePath).orElse("");
    }

    /**
     * Parses the ';'-separated string from queryVendorPathInfo: the first field is dropped, each
     * remaining field loses its bracket suffix, and empty results are removed. For example,
     * "h;/p/a[1];[2];/p/b" gives ["/p/a", "/p/b"]. An empty or single-field answer gives an empty
     * list.
     */
    public static List<String> getVendorEntryList(String path) {
        String entries = TallaVexNativeBridge.queryVendorPathInfo(path);
        if (TextUtils.isEmpty(entries)) {
            return new ArrayList<>();
        }

        String[] entryList = entries.split(";");
        if (entryList.length <= 1) {
            return new ArrayList<>();
        }

        return Arrays.stream(Arrays.copyOfRange(entryList, 1, entryList.length))
                .map(FileUtils::stripBracketSuffix).filter(FileUtils::isNotEmpty)
                .collect(Collectors.toList());
    }

    /**
     * Lists the vendor root and folds each entry into a fresh HashMap via groupVendorEntry. The
     * result maps each group name to its unique sub names in listing order; the order of groups in
     * the map is unspecified.
     */
    public static Map<String, List<String>> getVendorGroupedEntries() {
        Map<String, List<String>> vendorEntries = new HashMap<>();
        getVendorEntryList(VENDOR_RES_DIR).forEach(entry -> groupVendorEntry(vendorEntries, entry));
        return vendorEntries;
    }
}
