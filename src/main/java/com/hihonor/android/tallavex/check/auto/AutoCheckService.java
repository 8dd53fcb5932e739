/*
 * Runs one background firmware check per start intent. onStartCommand filters the action, refuses
 * to start while another check is flagged in progress, and moves the work to a named thread. That
 * thread runs the COTA step, the normal check mode and, when a firmware version was kept, the
 * new-version notification. requestVersions, parseCheckResult, readFileList and pullChangelog form
 * the server side: they send the request, turn the JSON answer into firmware rows, keep only newer
 * versions whose file list and changelog can be fetched, and record the time and result in
 * ConfigStore. The in-progress flag in AppUtils is the state shared with other checks.
 */
package com.hihonor.android.tallavex.check.auto;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Xml;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.check.manager.CheckManager;
import com.hihonor.android.tallavex.check.manager.mode.BaseCheckMode;
import com.hihonor.android.tallavex.check.manager.mode.CheckModeFactory;
import com.hihonor.android.tallavex.check.manager.request.ServerRequest;
import com.hihonor.android.tallavex.check.model.checkinfo.DependCheckInfo;
import com.hihonor.android.tallavex.check.model.checkinfo.Request;
import com.hihonor.android.tallavex.check.model.result.CheckResult;
import com.hihonor.android.tallavex.check.utils.CheckConstants;
import com.hihonor.android.tallavex.check.utils.UpgradeCheckUtils;
import com.hihonor.android.tallavex.newUtils.protocol.CotaNetworkHelper;
import com.hihonor.android.tallavex.protocol.XmlManager;
import com.hihonor.android.tallavex.provider.DownloadContract;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.basemodule.changelog.ChangeLogDetail;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.ouc.R;
import com.hihonor.searchmodule.changelog.ChangelogFetcher;
import com.hihonor.tallavex.mvp.activity.FirmwareNewVersionActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import update.response.DownloadResponse;

/**
 * The background firmware check (action AUTO_CHECK_FOR_NEW_VERSION, extra auto_check_reason):
 * a check in the normal mode (CheckManager), which asks the update server for a version newer than
 * the device's, reads the file list and changelog of each package found and keeps them in the
 * firmware table; the user is told with a notification. The end of each check is broadcast
 * locally (ACTION_CHECK_DONE).
 */
public class AutoCheckService extends Service {
    /**
     * Only intents with exactly this action run a check; any other start stops the service at
     * once.
     */
    public static final String ACTION_AUTO_CHECK = "hihonor.android.intent.action.AUTO_CHECK_FOR_NEW_VERSION";

    /**
     * Local broadcast of a check that ended; EXTRA_FOUND tells whether it kept a firmware version.
     */
    public static final String ACTION_CHECK_DONE = "com.hihonor.android.tallavex.action.CHECK_DONE";

    /**
     * Boolean extra; it is also false when the check failed or was skipped by the COTA step.
     */
    public static final String EXTRA_FOUND = "found";

    /**
     * Path of the version check on the update server.
     */
    public static final String CHECK_PATH = "/blversion/v1/version/check";

    /**
     * ConfigStore keys of the last check: its time and its result (RESULT_*).
     */
    public static final String KEY_LAST_CHECK_TIME = "last_auto_check_time";

    public static final String KEY_LAST_CHECK_RESULT = "last_auto_check_result";

    /**
     * Values stored under KEY_LAST_CHECK_RESULT by requestVersions.
     */
    public static final int RESULT_NEW_VERSION = 0;

    public static final int RESULT_NO_VERSION = 1;

    public static final int RESULT_FAILED = 2;

    private static final String TAG = "AutoCheckService";

    private static final String CHANNEL_ID = "tallavex_new_version";

    /**
     * Fixed id, so a new notification replaces an earlier one instead of stacking.
     */
    private static final int NOTIFICATION_ID = 1001;

    /**
     * Appended directly to fw_url, so that url must end with a path separator.
     */
    private static final String FULL_DIR = "full/";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or another action ends this start without a check; START_NOT_STICKY keeps
        // the system from restarting the service after it is killed.
        if (intent == null || !ACTION_AUTO_CHECK.equals(intent.getAction())) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        String reason = intent.getStringExtra("auto_check_reason");
        OucLog.info(TAG, "auto check, reason = " + reason);
        // The flag lives in AppUtils, so a second start while a check runs is dropped, not queued.
        if (TallaVexApplication.getAppUtils().isCheckInProgress()) {
            OucLog.info(TAG, "a check is running");
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        TallaVexApplication.getAppUtils().setCheckInProgress(true);
        // The network work cannot run on the main thread, where onStartCommand is called.
        new Thread(() -> {
            boolean isFound = false;
            try {
                // COTA first: a finished COTA install is reported, a pending COTA download carried on
                // (the check waits for it).
                if (!CotaNetworkHelper.beforeAutoCheck(getApplicationContext())) {
                    // A false COTA result skips the check; the finally block still clears the flag
                    // and broadcasts false.
                    return;
                }
                BaseCheckMode mode = CheckModeFactory.create(CheckConstants.Mode.NORMAL);
                // Reasons starting with "manual" run as a user-started check; a null reason or any
                // other value counts as automatic.
                mode.setAutoMode(reason == null || !reason.startsWith("manual"));
                isFound = hasFirmware(new CheckManager().check(mode));
                if (isFound) {
                    // The name is read from the firmware table after the check, taking the first
                    // row by _id.
                    notifyNewVersion(getApplicationContext(), foundName(getApplicationContext()));
                }
            } finally {
                // Runs on every exit, including the early COTA return and exceptions, so the flag
                // is never left set and listeners always receive ACTION_CHECK_DONE.
                TallaVexApplication.getAppUtils().setCheckInProgress(false);
                LocalBroadcastManager.getInstance(getApplicationContext())
                        .sendBroadcast(new Intent(ACTION_CHECK_DONE).putExtra(EXTRA_FOUND, isFound));
                // stopSelf with this startId stops the service only if no newer start has arrived
                // since.
                stopSelf(startId);
            }
        }, TAG).start();
        return START_NOT_STICKY;
    }

    /**
     * Asks the update server with the request the check info makes (the facts its mode set) and
     * gives the system packages of the version found, with their file and changelog; an empty
     * list when nothing is newer, null when the check failed. The result is recorded (RESULT_*);
     * what is kept of the packages is the mode's choice.
     */
    public static List<XmlManager.NewVersionInfoXml.Component> requestVersions(DependCheckInfo checkInfo) {
        String current = TallaVexApplication.getSettings().getFirmwareVersion();
        String serverUrl = TallaVexApplication.getSettings().getServerUrl();
        // Sends the check info's request body, as UTF-8 bytes, to the server URL from
        // UpdateSettings with CHECK_PATH appended.
        DownloadResponse response = ServerRequest.sendXml(serverUrl + CHECK_PATH, null,
                new Request(checkInfo).buildPayload().getBytes(StandardCharsets.UTF_8), true);
        List<ContentValues> packages = null;
        // Any status other than 200 leaves packages null, which is recorded as RESULT_FAILED; so
        // is a 200 whose JSON cannot be read or reports a failure.
        if (response.getStatusCode() == 200) {
            packages = parseCheckResult(new String(response.getContent(), StandardCharsets.UTF_8));
        }
        int result;
        List<XmlManager.NewVersionInfoXml.Component> found = null;
        if (packages == null) {
            OucLog.warn(TAG, "check failed, http " + response.getStatusCode());
            result = RESULT_FAILED;
        } else {
            found = new ArrayList<>();
            for (ContentValues item : packages) {
                // Short-circuit order matters. The file list is fetched only for versions newer
                // than the current firmware (a positive compareVersion), and the changelog only
                // once the file list was read, so a failed step drops just that package.
                // readFileList also fills the file fields that toComponent reads.
                if (CommonUtils.compareVersion(item.getAsString("fw_version"), current) > 0
                        && readFileList(item) && pullChangelog(item)) {
                    found.add(toComponent(item));
                }
            }
            // A successful answer with no qualifying package, including server status 1, gives an
            // empty list and RESULT_NO_VERSION; null is returned only on failure.
            result = found.isEmpty() ? RESULT_NO_VERSION : RESULT_NEW_VERSION;
        }
        // Time and result are stored on every call, failures included.
        TallaVexApplication.getConfig().putLong(KEY_LAST_CHECK_TIME, System.currentTimeMillis());
        TallaVexApplication.getConfig().putInt(KEY_LAST_CHECK_RESULT, result);
        OucLog.info(TAG, "check result = " + result);
        return found;
    }

    /**
     * A firmware package of the row, as the modes keep them (package type 2, the result type).
     */
    private static XmlManager.NewVersionInfoXml.Component toComponent(ContentValues row) {
        XmlManager.NewVersionInfoXml.Component component = new XmlManager.NewVersionInfoXml.Component();
        component.setVersionId(row.getAsString("fw_version_id"));
        component.setVersion(row.getAsString("fw_version"));
        component.setName(row.getAsString("fw_name"));
        component.setUrl(row.getAsString("fw_url"));
        component.setPackageName(row.getAsString("fw_spath"));
        component.setDownloadUrl(row.getAsString("fw_download_url"));
        component.setMd5(row.getAsString("fw_md5"));
        component.setByteSize(row.getAsLong("fw_byte_size"));
        component.setPackageType(2);
        return component;
    }

    /**
     * Fetches the version's changelog (url + full/changelog.xml) through the changelog fetcher,
     * which keeps it in the app's files as {versionId}.xml; false when there is none, reported as
     * the check flow reports a changelog it could not pull.
     */
    static boolean pullChangelog(ContentValues row) {
        com.hihonor.searchmodule.changelog.Request request = new com.hihonor.searchmodule.changelog.Request();
        request.setVersinId(row.getAsString("fw_version_id"));
        // With fw_url ending in a separator, this builds that url followed by full/changelog.xml.
        request.setChangelogUrl(row.getAsString("fw_url") + FULL_DIR + "changelog.xml");
        request.setLanguage(SystemInfoUtils.chooseLanguage());
        request.setRequestBody("{}");
        List<ChangeLogDetail> detail = ChangelogFetcher.parseChangelogs(Collections.singletonList(request));
        // The fetcher's empty list is taken as failure: the fixed report codes are posted and
        // requestVersions then drops the package.
        if (detail.isEmpty()) {
            OucLog.warn(TAG, "pull changelog failed " + row.getAsString("fw_version_id"));
            UpgradeCheckUtils.postBizReport(4004, "", -1, "400320");
            return false;
        }
        return true;
    }

    /**
     * The check kept a firmware version.
     */
    private static boolean hasFirmware(List<CheckResult> results) {
        for (CheckResult result : results) {
            // One result with status 2 is enough; the other results are not inspected further.
            if (result.getStatus() == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * The name of the version the check kept (the first firmware row).
     */
    private static String foundName(Context context) {
        try (android.database.Cursor cursor = context.getContentResolver().query(
                DownloadContract.FirmwareColumns.CONTENT_URI, new String[] {"fw_name"}, null, null, "_id")) {
            // No row or a null cursor gives an empty name; try-with-resources closes the cursor
            // and skips a null one.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : "";
        }
    }

    /**
     * Reads a check answer into firmware rows (fw_version_id, fw_version, fw_name, fw_url): one
     * for each system package (type 2) of a top-level result with status 0 whose version is in
     * the version list. Status 1 gives no rows; a bad or failed answer gives null.
     */
    public static List<ContentValues> parseCheckResult(String json) {
        List<ContentValues> rows = new ArrayList<>();
        try {
            JSONObject answer = new JSONObject(json);
            // getInt throws JSONException when status is missing or not a number; that is caught
            // below and gives null.
            int status = answer.getInt("status");
            if (status == 1) {
                return rows;
            }
            if (status != 0) {
                return null;
            }
            JSONObject result = answer.getJSONObject("result");
            JSONArray versions = result.getJSONArray("versionList");
            JSONArray checkResults = result.getJSONArray("blVersionCheckResults");
            // Each top-level result is read on its own; one whose status is not 0, or is missing
            // (read as -1), adds nothing.
            for (int i = 0; i < checkResults.length(); i++) {
                JSONObject checkResult = checkResults.getJSONObject(i);
                if (checkResult.optInt("status", -1) != 0) {
                    continue;
                }
                JSONArray packages = checkResult.optJSONArray("updatePackages");
                // A missing updatePackages array adds no rows for that result instead of raising
                // an error.
                for (int j = 0; packages != null && j < packages.length(); j++) {
                    JSONObject pkg = packages.getJSONObject(j);
                    JSONObject version = findVersion(versions, pkg.optString("versionId"));
                    // optInt gives 0 when versionPackageType is missing, so such a package is
                    // skipped like any type other than 2; a package whose versionId is not in
                    // versionList is skipped too.
                    if (pkg.optInt("versionPackageType") != 2 || version == null) {
                        continue;
                    }
                    ContentValues row = new ContentValues();
                    // getString throws when the matched version lacks versionId, versionNumber or
                    // url, which makes the whole answer null, not just this row.
                    row.put("fw_version_id", version.getString("versionId"));
                    row.put("fw_version", version.getString("versionNumber"));
                    row.put("fw_name", displayName(checkResult, version.getString("versionNumber")));
                    row.put("fw_url", version.getString("url"));
                    // Fixed values written into every row; the file columns are added later by
                    // readFileList.
                    row.put("fw_package_type", 13);
                    row.put("fw_state", 0);
                    rows.add(row);
                }
            }
            return rows;
        } catch (JSONException e) {
            OucLog.error(TAG, "parseCheckResult " + e.getMessage());
            return null;
        }
    }

    /**
     * Linear search that returns the first entry with a matching versionId; a null or empty id
     * never matches.
     */
    private static JSONObject findVersion(JSONArray versions, String versionId) throws JSONException {
        for (int i = 0; i < versions.length(); i++) {
            JSONObject version = versions.getJSONObject(i);
            if (!TextUtils.isEmpty(versionId) && versionId.equals(version.optString("versionId"))) {
                return version;
            }
        }
        return null;
    }

    /**
     * The first target of package type 2 decides the name: its displayVersionNumber, or the
     * fallback version number when that key is missing. With no such target, the fallback is used.
     */
    private static String displayName(JSONObject checkResult, String fallback) throws JSONException {
        JSONArray targets = checkResult.optJSONArray("targetBlComponents");
        for (int i = 0; targets != null && i < targets.length(); i++) {
            JSONObject target = targets.getJSONObject(i);
            if (target.optInt("versionPackageType") == 2) {
                return target.optString("displayVersionNumber", fallback);
            }
        }
        return fallback;
    }

    /**
     * Fetches the package's file list (url + full/filelist.xml) and puts its file into the row:
     * fw_spath, fw_md5, fw_byte_size, fw_download_url. False when the list cannot be read.
     */
    static boolean readFileList(ContentValues row) {
        String base = row.getAsString("fw_url");
        // The list is fetched from the version's full directory; any status other than 200 makes
        // the package unusable.
        DownloadResponse response = ServerRequest.fetchXmlSimple(base + FULL_DIR + "filelist.xml", false, null, true);
        if (response.getStatusCode() != 200) {
            return false;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(new String(response.getContent(), StandardCharsets.UTF_8)));
            // tag holds the element whose text is being read and is cleared at each end tag, so
            // text between elements is never attributed to the element before it.
            String tag = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                } else if (event == XmlPullParser.TEXT && tag != null) {
                    String text = parser.getText().trim();
                    // A tag that appears twice keeps its last value; the download url joins the
                    // same directory with the file name, for example spath "update.zip" gives
                    // fw_url + "full/update.zip".
                    if ("spath".equals(tag)) {
                        row.put("fw_spath", text);
                        row.put("fw_download_url", base + FULL_DIR + text);
                    } else if ("md5".equals(tag)) {
                        row.put("fw_md5", text);
                    } else if ("size".equals(tag)) {
                        // A size that is not a number throws NumberFormatException, which is
                        // caught below and rejects the list; the size is kept both as a number and
                        // as text.
                        row.put("fw_byte_size", Long.parseLong(text));
                        row.put("fw_size", text);
                    }
                }
            }
        } catch (XmlPullParserException | IOException | NumberFormatException e) {
            OucLog.error(TAG, "readFileList " + e.getMessage());
            return false;
        }
        // Only fw_spath is required; a list without md5 or size still returns true.
        return row.containsKey("fw_spath");
    }

    private static void notifyNewVersion(Context context, String name) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager == null) {
            return;
        }
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.firmware_new_version_title), NotificationManager.IMPORTANCE_DEFAULT));
        // A new task is needed because the activity is started from outside any activity; the
        // PendingIntent uses request code 0 and is immutable.
        Intent open = new Intent(context, FirmwareNewVersionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Auto-cancel removes the notification once it is tapped.
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(context.getString(R.string.firmware_new_version_title))
                .setContentText(name)
                .setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true)
                .build();
        manager.notify(NOTIFICATION_ID, notification);
    }
}
