/*
 * Runs an update authorisation item by item against the install module's server client.
 * buildAuthActions turns the saved, comma-joined version ids into at most one firmware item.
 * systemUpdateAuth sends the items one after another on the calling thread and stops at the first
 * refusal. The result goes to every registered callback plus the one passed to the call, each
 * exactly once, using a snapshot taken when the result is delivered.
 */
package com.hihonor.android.tallavex.updateauth.manager;

import android.content.Context;

import com.hihonor.android.tallavex.updateauth.impl.BaseAuthAction;
import com.hihonor.android.tallavex.updateauth.impl.UpdateAuthCallback;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.basemodule.utils.DeviceInfoUtils;
import com.hihonor.installmodule.updateauth.utils.AuthErrorCode;

import app.update.auth.AuthState;
import update.auth.UpdateAuthUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Authorises a firmware install with the update server: each auth item is sent with its
 * versions, and the registered callbacks hear the result.
 */
public class UpdateAuthManager {
    /**
     * Auth type of the firmware versions.
     */
    public static final String AUTH_TYPE_FIRMWARE = "firmware";

    /**
     * Copy-on-write, so callbacks can be added or removed while a result is being delivered.
     */
    private final List<UpdateAuthCallback> callbacks = new CopyOnWriteArrayList<>();

    /**
     * The items of the pending firmware update: its versions as one firmware item.
     */
    public ArrayList<BaseAuthAction> buildAuthActions() {
        ArrayList<BaseAuthAction> actions = new ArrayList<>();
        String versionIds = CommonUtils.getVersionIds(com.hihonor.android.tallavex.TallaVexApplication.getContext());
        // No saved ids means no item at all. With "a,b", the single firmware item holds ["a",
        // "b"]. The ArrayList copy makes that list resizable, unlike the fixed-size view that
        // Arrays.asList returns.
        if (!versionIds.isEmpty()) {
            actions.add(new BaseAuthAction(AUTH_TYPE_FIRMWARE, new ArrayList<>(Arrays.asList(versionIds.split(",")))));
        }
        return actions;
    }

    public void addCallback(UpdateAuthCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(UpdateAuthCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * Authorises every item in turn; the first refusal ends it with its code.
     *
     * @param isSkipOemCheck true to leave the device certificate check out of the request
     */
    public void systemUpdateAuth(Context context, UpdateAuthCallback callback, boolean isSkipOemCheck,
            ArrayList<BaseAuthAction> actions) {
        // Fully qualified because the install module's client has the same simple name as this
        // class.
        com.hihonor.installmodule.updateauth.UpdateAuthManager server =
            new com.hihonor.installmodule.updateauth.UpdateAuthManager();
        // An empty list sends nothing and goes straight to onSuccess.
        for (BaseAuthAction action : actions) {
            AuthState state = new AuthState();
            state.setDeviceId(action.getAuthType());
            state.setDeviceToken(DeviceInfoUtils.getDeviceIdentifier());
            // The token is built from isSkipOemCheck and the item's version ids, with an empty
            // list for the last argument.
            state.setToken(UpdateAuthUtils.getBlUpdateAuthHttpParam(isSkipOemCheck, action.getVersionIds(),
                Collections.emptyList()));
            state.setVersionIds(action.getVersionIds());
            // The count is taken from the same list that is sent, so the two always agree.
            state.setVersionCount(action.getVersionIds().size());
            AuthErrorCode result = server.authenticate(state);
            // The first result other than SUCCESS ends the loop. Later items are never sent and
            // onSuccess is not called.
            if (result != AuthErrorCode.SUCCESS) {
                notifyFailed(callback, result.getCode());
                return;
            }
        }
        for (UpdateAuthCallback target : targets(callback)) {
            target.onSuccess();
        }
    }

    private void notifyFailed(UpdateAuthCallback callback, int code) {
        for (UpdateAuthCallback target : targets(callback)) {
            target.onFailed(code);
        }
    }

    /**
     * The registered callbacks and the given one, each once.
     */
    private List<UpdateAuthCallback> targets(UpdateAuthCallback callback) {
        // Takes a snapshot of the registered callbacks and appends the call's own callback, unless
        // it is null or already registered. This way no callback hears a result twice.
        List<UpdateAuthCallback> targets = new ArrayList<>(callbacks);
        if (callback != null && !targets.contains(callback)) {
            targets.add(callback);
        }
        return targets;
    }
}
