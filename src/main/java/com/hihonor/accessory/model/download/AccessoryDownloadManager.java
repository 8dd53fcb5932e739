/*
 * startDownload runs download on a pool thread. download creates the parent folder, fetches the
 * URL from getRegion with OkHttp, and streams the body to the path from getModel, reporting
 * percent progress. It then checks the file with isValid. A volatile cancel flag is polled between
 * reads, and every path ends in one onResult carrying the target path. isDownloaded reuses isValid
 * for files already on disk; a null or empty getLanguage value skips the hash check.
 */
package com.hihonor.accessory.model.download;

import androidx.annotation.NonNull;

import com.hihonor.accessory.provider.model.FirmwareFile;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads the package of one firmware version (its download URL) to its file and checks the
 * file against the version's SHA-256.
 */
public class AccessoryDownloadManager {
    private static final String TAG = "ACC_OUC";

    /**
     * Bytes per read, so progress is reported at most once per chunk.
     */
    private static final int BUFFER_SIZE = 8192;

    private final FirmwareFile firmwareFile;

    /**
     * volatile because cancelDownload runs on a different thread from the read loop that polls it.
     */
    private volatile boolean isCancelled;

    public AccessoryDownloadManager(@NonNull FirmwareFile firmwareFile) {
        this.firmwareFile = firmwareFile;
    }

    /**
     * Starts the download on a worker thread.
     *
     * @return 0
     */
    public int startDownload(@NonNull DownloadListener listener) {
        // Clears an earlier cancel so the instance can be used again; a cancel made before this
        // call is forgotten.
        isCancelled = false;
        ThreadPoolManager.getInstance().execute(() -> download(listener));
        return 0;
    }

    public void cancelDownload() {
        isCancelled = true;
    }

    private void download(DownloadListener listener) {
        File target = new File(firmwareFile.getModel());
        File parent = target.getParentFile();
        // If a missing folder cannot be created, the download ends before any network call.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            listener.onResult(false, target.getPath());
            return;
        }
        // A URL the builder cannot parse throws IllegalArgumentException, which is caught below as
        // a failed download.
        Request request = new Request.Builder().url(firmwareFile.getRegion()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                OucLog.error(TAG, "download failed: " + response.code());
                listener.onResult(false, target.getPath());
                return;
            }
            // When the server gives no length, the size stored with the firmware is used instead;
            // if that is also 0, no progress is reported.
            long total = body.contentLength() > 0 ? body.contentLength() : firmwareFile.getFileSize();
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[BUFFER_SIZE];
                long done = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // Checked only after a read returns, so a cancel takes effect at the next
                    // chunk. The stream is closed before delete because the file is still open.
                    if (isCancelled) {
                        out.close();
                        if (!target.delete()) {
                            OucLog.error(TAG, "delete partial file failed");
                        }
                        listener.onResult(false, target.getPath());
                        return;
                    }
                    out.write(buffer, 0, read);
                    done += read;
                    if (total > 0) {
                        // For example, 4096 done of 8192 total gives 50. min caps the value at 100
                        // when the body is longer than the expected size.
                        listener.onProgress((int) Math.min(100, done * 100 / total));
                    }
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            OucLog.error(TAG, "download exception");
            listener.onResult(false, target.getPath());
            return;
        }
        // A complete download whose hash does not match still reports false.
        listener.onResult(isValid(target), target.getPath());
    }

    private boolean isValid(File file) {
        String expected = firmwareFile.getLanguage();
        // With no expected hash, any existing file passes.
        if (expected == null || expected.isEmpty()) {
            return true;
        }
        try {
            // Case is ignored because sha256 returns lowercase hex.
            return expected.equalsIgnoreCase(sha256(Files.readAllBytes(file.toPath())));
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns 64 lowercase hex characters. It returns an empty string only when SHA-256 is
     * unavailable, and that never matches a non-empty expected hash.
     */
    static String sha256(byte[] bytes) {
        try {
            byte[] digest = java.security.MessageDigest.getInstance("SHA-256").digest(bytes);
            StringBuilder hex = new StringBuilder();
            for (byte value : digest) {
                hex.append(String.format("%02x", value));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            return "";
        }
    }

    /**
     * Whether the file exists and matches the firmware's SHA-256 (no hash: it only has to exist).
     */
    public static boolean isDownloaded(FirmwareFile firmwareFile) {
        File file = new File(firmwareFile.getModel());
        // isFile is checked first, so a missing file or a folder fails without reading any bytes;
        // the throwaway instance exists only to call isValid.
        return file.isFile() && new AccessoryDownloadManager(firmwareFile).isValid(file);
    }
}
