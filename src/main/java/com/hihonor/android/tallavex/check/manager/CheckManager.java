package com.hihonor.android.tallavex.check.manager;

import android.database.Cursor;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.check.auto.AutoCheckService;
import com.hihonor.android.tallavex.check.manager.mode.BaseCheckMode;
import com.hihonor.android.tallavex.check.manager.mode.CheckModeFactory;
import com.hihonor.android.tallavex.check.model.result.CheckResult;
import com.hihonor.android.tallavex.check.utils.CheckConstants;
import com.hihonor.android.tallavex.provider.DownloadContract;
import com.hihonor.android.tallavex.protocol.XmlManager;
import com.hihonor.android.tallavex.util.log.OucLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a check in a mode on a worker thread: the update server is asked, the mode filters and
 * keeps the results, and the caller gets them (status 2: a firmware version was found; an
 * empty list: nothing new or the server could not be asked).
 */
public class CheckManager {
    private static final String TAG = "CheckManager";

    /**
     * Gets the results of a check.
     */
    public interface CheckCallback {
        void onResult(ArrayList<CheckResult> results);
    }

    public void checkAsyncByMode(CheckCallback callback, CheckConstants.Mode mode) {
        checkAsync(callback, CheckModeFactory.create(mode));
    }

    public void checkAsync(CheckCallback callback, BaseCheckMode mode) {
        new Thread(() -> {
            ArrayList<CheckResult> results = check(mode);
            if (callback != null) {
                callback.onResult(results);
            }
        }, TAG).start();
    }

    /**
     * One check in the mode, on the calling thread.
     */
    public ArrayList<CheckResult> check(BaseCheckMode mode) {
        OucLog.info(TAG, "check, mode = " + mode.getName() + ", auto = " + mode.isAutoMode());
        int answer = AutoCheckService.checkNow(TallaVexApplication.getContext());
        ArrayList<CheckResult> found = new ArrayList<>();
        if (answer == AutoCheckService.RESULT_NEW_VERSION) {
            found.add(new CheckResult(2, 0, null));
            mode.addComponents(2, foundFirmware());
        } else if (answer == AutoCheckService.RESULT_FAILED) {
            OucLog.warn(TAG, "check failed, code " + XmlManager.NewVersionInfoXml.getStatusSystemError());
        }
        mode.setResults(found);
        mode.start();
        mode.finish();
        return new ArrayList<>(mode.getResults());
    }

    /**
     * The firmware versions the check stored, as the mode's packages of type 2.
     */
    private static List<XmlManager.NewVersionInfoXml.Component> foundFirmware() {
        List<XmlManager.NewVersionInfoXml.Component> components = new ArrayList<>();
        try (Cursor cursor = TallaVexApplication.getContext().getContentResolver()
                .query(DownloadContract.FirmwareColumns.CONTENT_URI, null, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                XmlManager.NewVersionInfoXml.Component component = new XmlManager.NewVersionInfoXml.Component();
                component.setVersionId(cursor.getString(cursor.getColumnIndexOrThrow("fw_version_id")));
                component.setVersion(cursor.getString(cursor.getColumnIndexOrThrow("fw_version")));
                component.setName(cursor.getString(cursor.getColumnIndexOrThrow("fw_name")));
                component.setPackageType(2);
                components.add(component);
            }
        }
        return components;
    }
}
