/*
 * Mutable holder for one update-authentication session: the request token, the device token and
 * id, and the version ids with a separate count. The getters hand back the stored references, so a
 * caller that changes the returned list also changes this state.
 */
package app.update.auth;

import java.util.List;

public class AuthState {
    private AuthToken token;
    private String deviceToken;
    private String deviceId;
    /**
     * Set on its own and not derived from versionIds, so callers must keep the two consistent.
     */
    private int versionCount;
    private List<String> versionIds;

    public AuthToken getToken() {
        return this.token;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getDeviceToken() {
        return this.deviceToken;
    }

    public int getVersionCount() {
        return this.versionCount;
    }

    public List<String> getVersionIds() {
        return this.versionIds;
    }

    public void setToken(AuthToken authToken) {
        this.token = authToken;
    }

    public void setDeviceId(String str) {
        this.deviceId = str;
    }

    public void setDeviceToken(String str) {
        this.deviceToken = str;
    }

    public void setVersionCount(int i) {
        this.versionCount = i;
    }

    public void setVersionIds(List<String> list) {
        this.versionIds = list;
    }

    /** The auth server's address, under the app's server URL setting. */
    public String getUpdateAuthUrl() {
        // Reads the settings on every call, so a changed server URL applies at once.
        // UPDATE_AUTH_PATH starts with '/', so the setting should not end with a slash.
        return com.hihonor.android.tallavex.TallaVexApplication.getSettings().getServerUrl()
                + UpdateAuthConstants.UPDATE_AUTH_PATH;
    }
}
