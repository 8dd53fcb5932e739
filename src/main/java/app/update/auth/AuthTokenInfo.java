/*
 * Holds an auth request's token, token HMAC and version array, and turns that array into a
 * comma-separated id list.
 */
package app.update.auth;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What an auth request carries besides its body: the update token, its HMAC (kept on the device)
 * and the versions it authorises.
 */
public class AuthTokenInfo {
    private String updateToken;

    private String tokenHmac;

    private JSONArray versions;

    public String getUpdateToken() {
        return updateToken;
    }

    public void setUpdateToken(String updateToken) {
        this.updateToken = updateToken;
    }

    public String getTokenHmac() {
        return tokenHmac;
    }

    public void setTokenHmac(String tokenHmac) {
        this.tokenHmac = tokenHmac;
    }

    /**
     * Stored by reference with no getter; only getVersionIds reads it.
     */
    public void setVersions(JSONArray versions) {
        this.versions = versions;
    }

    /** The "versionId" of each version, comma separated; empty when none. */
    public String getVersionIds() {
        StringBuilder ids = new StringBuilder();
        if (versions == null) {
            return "";
        }
        for (int i = 0; i < versions.length(); i++) {
            JSONObject version = versions.optJSONObject(i);
            if (version == null) {
                continue;
            }
            // A comma goes before every id but the first, so there is never a leading or trailing
            // comma. For [{versionId:a}, 7, {versionId:b}] the 7 is not an object and is skipped,
            // giving "a,b".
            if (ids.length() > 0) {
                ids.append(',');
            }
            // An object without versionId adds an empty id, since optString then returns "", so
            // the output may hold ",," between its neighbours.
            ids.append(version.optString("versionId"));
        }
        return ids.toString();
    }
}
