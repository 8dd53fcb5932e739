/*
 * Runs parameter-package downloads, one background thread per component, tracked in a shared map
 * from item id to its HTTP call. startDownload marks the row as downloading (state 2). The thread
 * then writes the body to the store path while hashing it, reports progress per chunk, and ends in
 * state 5 or 4. A cancelled call ends with no state written, because cancel and pause handle the
 * state themselves. After each finished transfer the stored rows are checked, and once none is
 * left in state 0, 1 or 2 the install dispatch runs.
 */
package melvanex;

import android.text.TextUtils;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.para.ParaComponent;
import com.hihonor.android.tallavex.para.database.ParaInfoManager;
import com.hihonor.android.tallavex.para.ui.DownloadProgressManager;
import com.hihonor.android.tallavex.util.log.OucLog;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import torvano.ParaNoticeDispatcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads parameter packages: one HTTP transfer per component into its store path, checked
 * against its sha256. The stored state goes 2 (downloading) to 5 (downloaded) or 4 (failed), 10
 * when paused; once no component is still downloading, the install is dispatched.
 */
public final class MelvaNexUtils {
    /**
     * One client is shared by all transfers, so its connection pool and threads are reused.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * Maps item id to its running call. Its presence blocks a second start and lets cancel and
     * pause reach the call from other threads.
     */
    private static final Map<String, Call> RUNNING = new ConcurrentHashMap<>();

    private MelvaNexUtils() {
    }

    /**
     * Starts the download of a component in the background; a running one is not started twice.
     */
    public static void startDownload(ParaComponent component) {
        if (component == null || RUNNING.containsKey(component.getItemId())) {
            return;
        }
        // The direct download URL wins; the dispatch URL is used only when the direct one is
        // empty.
        String url = TextUtils.isEmpty(component.getDataDownloadUrl())
                ? component.getDataDispatchDownloadUrl() : component.getDataDownloadUrl();
        // With no URL or no store path, the component fails at once with state 4, and finish may
        // still trigger the install dispatch on the caller's thread.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(component.getStorePath())) {
            finish(component, 4);
            return;
        }
        Call call = CLIENT.newCall(new Request.Builder().url(url).build());
        // Registered before the state is written and the thread starts, so cancel or pause can
        // reach the call from this point on.
        RUNNING.put(component.getItemId(), call);
        updateState(component, 2);
        new Thread(() -> {
            int state = transfer(call, component);
            // The two-argument remove drops the entry only if it still holds this call, so a newer
            // download of the same item keeps its slot.
            RUNNING.remove(component.getItemId(), call);
            finish(component, state);
        }, "para-download").start();
    }

    /**
     * Stops the component's transfer and deletes its file.
     */
    public static void cancelDownload(ParaComponent component) {
        if (component == null) {
            return;
        }
        Call call = RUNNING.remove(component.getItemId());
        if (call != null) {
            call.cancel();
        }
        if (!TextUtils.isEmpty(component.getStorePath())) {
            File file = new File(component.getStorePath());
            if (file.exists() && !file.delete()) {
                OucLog.warn("PARA_OUC", "cancelDownload delete failed");
            }
        }
    }

    /**
     * Stops every running transfer; the components stay in state 10 until resumed.
     */
    public static void pauseAllDownloads() {
        for (Map.Entry<String, Call> entry : RUNNING.entrySet()) {
            RUNNING.remove(entry.getKey());
            entry.getValue().cancel();
            // Each paused row gets state 10. Its thread then sees the cancelled call and writes
            // nothing more.
            ParaInfoManager.getInstance().updateStateByItemId(entry.getKey(), 10, TallaVexApplication.getInstance());
        }
    }

    private static int transfer(Call call, ParaComponent component) {
        File file = new File(component.getStorePath());
        File dir = file.getParentFile();
        // Parent folders are created on demand; if that fails, the download fails with state 4
        // before any request is sent.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return 4;
        }
        try (Response response = call.execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                OucLog.warn("PARA_OUC", "download http " + response.code() + " itemId:" + component.getItemId());
                return 4;
            }
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The running byte count is reported after every chunk of up to 8192 bytes, with state
            // 2 and the final flag false.
            long size = 0L;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    digest.update(buffer, 0, read);
                    size += read;
                    DownloadProgressManager.getInstance().callbackDownload(component.getItemId(), 2, size, false);
                }
            }
            String hash = toHex(digest.digest());
            // Hashes are compared case-insensitively. An empty expected hash skips the check and
            // accepts the file.
            if (!TextUtils.isEmpty(component.getHash()) && !component.getHash().equalsIgnoreCase(hash)) {
                OucLog.warn("PARA_OUC", "download hash mismatch itemId:" + component.getItemId());
                return 4;
            }
            return 5;
        } catch (IOException | NoSuchAlgorithmException e) {
            // A cancelled call (pause) ends here too; its state was already set by the pauser.
            OucLog.warn("PARA_OUC", "download failed itemId:" + component.getItemId() + " " + e.getMessage());
            // -1 marks a cancelled call: finish then leaves the row and the install dispatch
            // untouched.
            return call.isCanceled() ? -1 : 4;
        }
    }

    private static void finish(ParaComponent component, int state) {
        // A negative state is the cancel marker from transfer.
        if (state < 0) {
            return;
        }
        updateState(component, state);
        // The final report carries the expected byte size rather than the counted bytes, with the
        // final flag true.
        DownloadProgressManager.getInstance().callbackDownload(component.getItemId(), state,
                component.getByteSize(), true);
        // The last transfer to end hands the batch to the install dispatch.
        if (RUNNING.isEmpty() && ParaInfoManager.getInstance().getComponentsByStates(new int[]{0, 1, 2}).isEmpty()) {
            // Failed rows (4) and paused rows (10) do not hold the dispatch back; only rows still
            // in state 0, 1 or 2 do.
            new ParaNoticeDispatcher().dispatchInstall(true, null);
        }
    }

    private static void updateState(ParaComponent component, int state) {
        // The in-memory component is updated along with its row, so callers holding it see the new
        // state.
        component.setDownloadState(state);
        ParaInfoManager.getInstance().updateStateByItemId(component.getItemId(), state,
                TallaVexApplication.getInstance());
    }

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // Two lowercase hex digits per byte; for example, byte -1 gives "ff" and 10 gives
            // "0a", so a SHA-256 digest yields 64 characters.
            builder.append(String.format(Locale.ROOT, "%02x", b));
        }
        return builder.toString();
    }
}
