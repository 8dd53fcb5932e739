/*
 * Checks and requests the runtime permissions in the fixed NEEDED list. getMissingPermissions
 * keeps only those that the app's manifest declares and that are not yet granted. shouldShowDialog
 * lets a caller decide whether to open this screen at all. The screen finishes at once when
 * nothing is missing. Otherwise it shows the system request and finishes as soon as the user
 * answers, whatever the answer.
 */
package com.hihonor.android.tallavex.ui.activities;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.hihonor.android.tallavex.util.log.OucLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks the user for the runtime permissions the update flows need (the phone state, for the
 * carrier updates); the flows wait while one is missing.
 */
public class RequestPermissionsActivity extends BaseOucActivity {
    private static final String TAG = "RequestPermissionsActivity";

    /**
     * A permission added to this array counts only if the manifest declares it too.
     */
    private static final String[] NEEDED = {Manifest.permission.READ_PHONE_STATE};

    /**
     * There is only one request, so the request code is fixed.
     */
    private static final int REQUEST_CODE = 1;

    /**
     * The permissions the app declares and the user has not granted yet.
     */
    static List<String> getMissingPermissions(Context context) {
        List<String> missing = new ArrayList<>();
        List<String> declared = new ArrayList<>();
        try {
            // GET_PERMISSIONS fills requestedPermissions with the permissions the manifest
            // declares; without that flag the field would be null.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                declared.addAll(Arrays.asList(info.requestedPermissions));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package cannot be read, the declared list stays empty. Then no
            // permission is reported missing and no dialog is asked for.
            OucLog.error(TAG, "own package not found");
        }
        for (String permission : NEEDED) {
            // A permission that the manifest does not declare is skipped, because the platform
            // never grants an undeclared runtime permission.
            if (declared.contains(permission)
                    && context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    /**
     * A needed permission is missing, so the permission dialog must come first.
     */
    public static boolean shouldShowDialog(Context context) {
        return !getMissingPermissions(context).isEmpty();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> missing = getMissingPermissions(this);
        // Nothing is left to ask, because it was granted meanwhile or the screen was opened
        // needlessly, so it closes without showing anything.
        if (missing.isEmpty()) {
            finish();
            return;
        }
        requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is not checked, since this screen makes only one request. The screen
        // closes on a grant or a denial alike, and the log records how many permissions are still
        // missing.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        OucLog.info(TAG, "permissions answered, missing now " + getMissingPermissions(this).size());
        finish();
    }
}
