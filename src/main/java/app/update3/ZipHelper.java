/*
 * Wraps one update zip archive for querying and extraction. The archive is opened through the
 * factory, which yields an empty Optional on I/O or security errors, and it stays open in the
 * shared ZipFile until release is called. Extraction walks every entry and strips an optional
 * source prefix. It normalizes each name against a date-stamped root, creates parent directories
 * unless writing through vendor file descriptors, and copies each entry with retries while
 * reporting integer percent progress. The remaining public methods read entry lists, text content,
 * sizes and free space from the same ZipFile.
 */
package app.update3;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.FileUtils;
import com.hihonor.basemodule.utils.IoUtils;
import com.hihonor.basemodule.utils.RetryUtils;
import com.hihonor.basemodule.utils.StorageUtils;
import com.hihonor.basemodule.utils.StrUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Optional;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipHelper {
    /**
     * Used only to canonicalize entry names; the current day as yyyyMMdd is appended first.
     */
    private static final String ROOT_DIR = "/data/update/TallaVex/";

    /**
     * Result codes of unzipEntry: FAILED aborts extractTo, while SKIPPED lets the walk continue
     * without counting the entry as found.
     */
    private static final int RESULT_SUCCESS = 0;
    private static final int RESULT_FAILED = -1;
    private static final int RESULT_SKIPPED = 1;
    
    /**
     * Opened in the constructor and read by every query and extraction method; release closes it,
     * after which further reads fail.
     */
    private ZipFile mZipFile;

    private ZipHelper(@NonNull String zipPath) throws IOException,SecurityException {
        mZipFile = new ZipFile(zipPath);
    }

    /**
     * Clears destPath first; in descriptor mode no directory is created because targets come from
     * FileUtils descriptors instead of paths.
     */
    private void initRootDir(String filePath, boolean isUseFd) {
        FileUtils.removePath(filePath, isUseFd);
        if (!isUseFd && !createDirectory(filePath)) {
            LogUtil.logError("HnUpdateService", "initRootDir error");
        }
    }
    
    /**
     * Returns a boxed Boolean so it fits the supplier passed to RetryUtils.retryUntil.
     */
    private Boolean processEntry (ZipEntry zipEntry, String filePath, boolean isUseFd) {
        return processEntryStream (zipEntry, filePath, isUseFd);
    }

    /**
     * Success test for retryUntil: unboxes the attempt's result.
     */
    private static boolean toBoolean(Boolean b) {
        return b;
    }

    /**
     * mkdirs returns false when nothing was created, yet the mode and owner change is applied
     * either way.
     */
    private boolean createDirectory(String filePath) {
        File dirFile = new File(filePath);
        boolean isCreateSuccess = dirFile.mkdirs();
        FileUtils.setModeOwnerAndGroupRecursive(dirFile, 448, 448, -1, -1);
        return isCreateSuccess;
    }

    public static Optional<ZipHelper> open(@NonNull String zipPath) {
        try {
            return Optional.of(new ZipHelper(zipPath));
        } catch (IOException io) {
            LogUtil.logError("HnUpdateService", "ZipHelper IOException, mZipPath: " + zipPath, io);
        } catch (SecurityException se) {
            LogUtil.logError("HnUpdateService", "ZipHelper SecurityException");
        }
        return Optional.empty();
    }

    /**
     * Checks both backslash and slash and creates everything before the last one, e.g.
     * "img/sub/a.bin" under dest creates dest/img/sub.
     */
    private void createParentDirs(String destPath, String outFileName) {
        int lastIndex = outFileName.lastIndexOf("\\");
        if (lastIndex != -1) {
            createDirectory(destPath + File.separator + outFileName.substring(0, lastIndex));
        }
        lastIndex = outFileName.lastIndexOf("/");
        if (lastIndex != -1) {
            createDirectory(destPath + File.separator + outFileName.substring(0, lastIndex));
        }
    }

    /**
     * Opens the entry stream and a target stream, either on a vendor descriptor from FileUtils or
     * on a plain path; the finally block closes both even on the early returns, so a retry starts
     * from fresh streams.
     */
    private boolean processEntryStream(ZipEntry zipEntry, String filePath, boolean isUseFd) {
        InputStream zipInputStream = null;
        FileOutputStream outputStream = null;
        try {
            zipInputStream = mZipFile.getInputStream(zipEntry);
            if (isUseFd) {
                FileDescriptor fd = FileUtils.getVendorFileDescriptor(filePath);
                if (fd == null) {
                    LogUtil.logWarn("HnUpdateService", "processEntryStream get target fd fail");
                    return false;
                }
                outputStream = new FileOutputStream(fd);
            } else {
                outputStream = new FileOutputStream(filePath);
            }
            if (!writeUnzipFile(zipInputStream, outputStream)) {
                LogUtil.logError("HnUpdateService", "unzipEntry write unzip file error");
                return false;
            }
        } catch (IOException e) {
            LogUtil.logError("HnUpdateService", "unzip Exception", e);
            return false;
        } catch (SecurityException s) {
            LogUtil.logError("HnUpdateService", "unzip Exception", s);
            return false;
        } finally {
            IoUtils.closeStream(outputStream, "unzip");
            IoUtils.closeStream(zipInputStream, "unzip");
        }
        return true;
    }

    /**
     * Resolves the name under the dated root and keeps only the part after the root, e.g.
     * "sub/a.bin" gives "sub/a.bin" while "../x" resolves outside and gives "".
     */
    private String standardizeFileName(@NonNull String fileName) {
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        String realRootDir = ROOT_DIR + format.format(date);
        try {
            String canonicalPath = new File(realRootDir, fileName).getCanonicalPath();
            String canonicalRootDir = new File(realRootDir).getCanonicalPath();
            // Only names that resolve inside the root dir are kept, relative to it
            if (canonicalPath.startsWith(canonicalRootDir)) {
                return StrUtils.safeSubString(canonicalPath, canonicalRootDir.length() + 1, "");
            }
        } catch (IOException e) {
            LogUtil.logError("HnUpdateService", "standardizeFileName Exception");
        }
        return "";
    }

    /**
     * Maps one entry to a result code. An entry outside srcPath is skipped, e.g. srcPath "payload"
     * turns "payload/img/a.bin" into "img/a.bin" and skips "other/b.bin". An empty srcPath keeps
     * every name unchanged.
     */
    private int unzipEntry(ZipEntry zipEntry, String destPath, String srcPath, int retryCount, boolean isUseFd) {
        String entryName = zipEntry.getName();
        if (TextUtils.isEmpty(entryName)) {
            return RESULT_FAILED;
        }
        if (TextUtils.isEmpty(srcPath) || entryName.startsWith(srcPath)) {
            entryName = entryName.replaceFirst(srcPath, "");
            // Drops the separator left after the prefix, so "payload/" becomes empty and is
            // skipped as the prefix directory itself.
            if (entryName.startsWith("/")) {
                entryName = entryName.replaceFirst("/", "");
            }
            if (TextUtils.isEmpty(entryName)) {
                LogUtil.logWarn("HnUpdateService", "unzipEntry entryName is empty");
                return RESULT_SKIPPED;
            }
            entryName = standardizeFileName(entryName);
            if (!isUseFd) {
                // A directory entry writes no file: only the parent-directory step runs, and it
                // counts as success.
                if (zipEntry.isDirectory()) {
                    createParentDirs(destPath, entryName);
                    return RESULT_SUCCESS;
                }
                createParentDirs(destPath, entryName);
            }

            String outputFilePath = destPath + File.separator + entryName;
            // Each write is attempted under RetryUtils with retryCount; if no attempt succeeds the
            // entry fails, and extractTo stops.
            return Boolean.TRUE.equals(RetryUtils.retryUntil(
                    () -> processEntry(zipEntry, outputFilePath, isUseFd), ZipHelper::toBoolean, retryCount))
                    ? RESULT_SUCCESS : RESULT_FAILED;
        }
        return RESULT_SKIPPED;
    }

    /**
     * Flushes and syncs only after a successful copy so the data reaches storage; a flush or sync
     * error is logged but does not change the returned result.
     */
    private boolean writeUnzipFile(@NonNull InputStream zipInputStream, @NonNull FileOutputStream outputStream) {
        boolean result = IoUtils.copyStreamWithLimit(zipInputStream, outputStream, 0L);
        try {
            if (result) {
                outputStream.flush();
                outputStream.getFD().sync();
            }
        } catch (IOException ex) {
            LogUtil.logError("HnUpdateService", "writeUnzipFile Exception");
        }
        return result;
    }

    /**
     * Adds the sizes of entries whose names start with srcPath, or of all entries when srcPath is
     * empty; entries with empty names are skipped only when a prefix is given.
     */
    public long getTotalSize(String srcPath) {
        Enumeration<? extends ZipEntry> unzipEntries = mZipFile.entries();
        long totalSize = 0;
        while (unzipEntries.hasMoreElements()) {
            ZipEntry entry = unzipEntries.nextElement();
            if (!TextUtils.isEmpty(srcPath)) {
                String zipEntryName = entry.getName();
                if (TextUtils.isEmpty(zipEntryName) || !zipEntryName.startsWith(srcPath)) {
                    continue;
                }
            }
            totalSize += entry.getSize();
        }
        return totalSize;
    }

    /**
     * An empty suffix yields an empty Optional, whereas no match yields a present but empty list;
     * directories are never included.
     */
    public Optional<List<ZipEntry>> findEntriesBySuffix(String filterSuffix) {
        if (TextUtils.isEmpty(filterSuffix)) {
            return Optional.empty();
        }
        Enumeration<? extends ZipEntry> entries = this.mZipFile.entries();
        List<ZipEntry> entryList = new ArrayList<>();
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            if (entry != null && !entry.isDirectory()) {
                String name = entry.getName();
                if (!TextUtils.isEmpty(name) && name.endsWith(filterSuffix)) {
                    entryList.add(entry);
                }
            }
        }
        return Optional.of(entryList);
    }

    public Optional<ZipEntry> getEntry(String filename) {
        if (TextUtils.isEmpty(filename)) {
            return Optional.empty();
        }
        ZipEntry zipEntry = this.mZipFile.getEntry(filename);
        return Optional.ofNullable(zipEntry);
    }

    /**
     * Collapses a missing entry, a directory or a read failure into an empty string.
     */
    public String getEntryContent(String filename) {
        return readEntryText(getEntry(filename).orElse(null)).orElse("");
    }

    /**
     * Reads the whole entry as text with the platform default charset; the resources close in
     * reverse order even when reading throws.
     */
    public Optional<String> readEntryText(ZipEntry entry) {
        if (entry == null) {
            return Optional.empty();
        }
        if (entry.isDirectory()) {
            LogUtil.logWarn("HnUpdateService", "getZipEntryFileContent file not fond or is dir");
            return Optional.empty();
        }
        try (InputStream zipInputStream = this.mZipFile.getInputStream(entry);
             InputStreamReader isr = new InputStreamReader(zipInputStream);
             BufferedReader bis = new BufferedReader(isr)) {
            return FileUtils.readAllChars(bis);
        } catch (IOException e) {
            LogUtil.logError("HnUpdateService", "getZipEntryFileContent IOException");
        } catch (IllegalStateException ise) {
            LogUtil.logError("HnUpdateService", "getZipEntryFileContent IllegalStateException");
        }
        return Optional.empty();
    }

    public int getEntryCount() {
        return this.mZipFile.size();
    }

    /**
     * True only for a present non-directory entry; a missing entry or a directory is logged and
     * reported false.
     */
    public boolean hasFile(String filename) {
        Optional<ZipEntry> entry = getEntry(filename);
        if (entry.isPresent() && !entry.get().isDirectory()) {
            return true;
        } else {
            LogUtil.logWarn("HnUpdateService", "hasZipEntryFile file not fond or is dir");
            return false;
        }
    }

    /**
     * Compares the uncompressed size of the srcPath entries with free data storage and requires
     * strictly more space than needed.
     */
    public boolean isEnoughSpace(String srcPath) {
        long unzipSize = this.getTotalSize(srcPath);
        long availableSize = StorageUtils.getDataAvailableSize();
        LogUtil.logInfo("HnUpdateService", "isEnoughSpaceForZip, unzipSize: " + unzipSize + ", availableSize: " + availableSize);
        return availableSize > unzipSize;
    }

    public void release() {
        try {
            this.mZipFile.close();
        } catch (IOException e) {
            LogUtil.logError("HnUpdateService", "release IOException");
        }
    }

    /**
     * Extracts entries in archive order and stops at the first failed entry. It returns false when
     * srcPath is given and no entry under it succeeded, even if every entry was merely skipped.
     */
    public boolean extractTo(String destPath, String srcPath, int retryCount, boolean isUseFd, ProgressListener progressListener) {
        if (TextUtils.isEmpty(destPath)) {
            LogUtil.logWarn("HnUpdateService", "targetPath is empty");
            return false;
        }

        int scale = 4;
        int entryCount = getEntryCount();
        if (entryCount <= 0) {
            return false;
        }
        // Per-entry share of 100 rounded to four places, e.g. 8 entries give 12.5.
        float stepSize = new BigDecimal(100).divide(new BigDecimal(entryCount), scale, RoundingMode.HALF_UP)
                .floatValue();

        boolean isFileFind = false;
        float currentProgress = 0;
        int lastProgress = 0;
        initRootDir(destPath, isUseFd);
        Enumeration<? extends ZipEntry> unzipEntries = mZipFile.entries();
        while (unzipEntries.hasMoreElements()) {
            ZipEntry entry = unzipEntries.nextElement();
            int result = unzipEntry(entry, destPath, srcPath, retryCount, isUseFd);
            if (result == RESULT_FAILED) {
                return false;
            }
            // Skipped entries still advance progress, so it tracks entries walked rather than
            // files written.
            currentProgress += stepSize;
            // Truncates toward zero, so 8 entries report 12, 25, 37 and so on; the cap keeps
            // accumulated rounding from exceeding 100.
            int updateProgress = Math.min(new BigDecimal(currentProgress).intValue(), 100);
            // Notifies only when the whole percent grows, so the listener never sees repeats or
            // decreases.
            if (updateProgress > lastProgress) {
                lastProgress = updateProgress;
                if (progressListener != null) {
                    progressListener.onProgress(lastProgress);
                }
            }
            if (result == RESULT_SUCCESS) {
                isFileFind = true;
            }
        }
        if (!TextUtils.isEmpty(srcPath) && !isFileFind) {
            LogUtil.logWarn("HnUpdateService", "not find src dir");
            return false;
        }
        return true;
    }

    /**
     * Receives whole percentages from 1 to 100, each higher than the previous call; a null
     * listener simply gets no calls.
     */
    public interface ProgressListener {
        void onProgress(int progress);
    }
}
