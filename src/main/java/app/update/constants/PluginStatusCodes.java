/*
 * Groups the stored status codes into unmodifiable lists that callers test with contains. The
 * groups overlap, so one code can answer several questions: 303 is allowed to install, cancelable,
 * updatable and a status change all at once. BLOCKED_STATUS_CODES is the union of
 * DOWNLOADING_STATUS_CODES and INSTALLING_STATUSES. Changing one list changes no other, so related
 * lists must be edited together.
 */
package app.update.constants;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Groups of the version status codes stored for resources and para packages: 0 found,
 * 200 downloading, 201 paused, 202 download failed, 210 downloaded, 211 verify failed,
 * 212 verified (ready to install), 300 installing, 301 installed, 302 install failed,
 * 303 install aborted.
 */
public final class PluginStatusCodes {
    /** a download is running */
    public static final List<Integer> DOWNLOADING_STATUS_CODES = list(200, 210);

    /** downloaded and verified, or an install that was stopped: may be installed */
    public static final List<Integer> INSTALL_ALLOW_STATUS_CODES = list(212, 303);

    /** para packages that may be installed */
    public static final List<Integer> INSTALLABLE_STATUSES = list(303);

    /** an install is running */
    public static final List<Integer> INSTALLING_STATUSES = list(300);

    /** statuses a pending update may still be cancelled from */
    public static final List<Integer> CANCELABLE_STATUSES = list(200, 201, 202, 210, 211, 303);

    /**
     * a started download may resume: paused, failed or failed to verify (a found version, 0, is
     * not one: the manual download takes the queue's current item or the first found one)
     */
    public static final List<Integer> ALLOW_DOWNLOAD_STATUSES = list(201, 202, 211);

    /** an item the user can still pick for update */
    public static final List<Integer> UPDATABLE_STATUS = list(201, 202, 211, 302, 303);

    /** running work that keeps another update from starting */
    public static final List<Integer> BLOCKED_STATUS_CODES = list(200, 210, 300);

    /** statuses whose arrival changes the list's buttons and dialogs */
    public static final List<Integer> STATUS_CHANGE_CODES = list(0, 201, 202, 211, 212, 301, 302, 303);

    private PluginStatusCodes() {
    }

    private static List<Integer> list(Integer... codes) {
        // Arrays.asList wraps the varargs array without copying it, and the unmodifiable wrapper
        // keeps callers from changing any group.
        return Collections.unmodifiableList(Arrays.asList(codes));
    }
}
