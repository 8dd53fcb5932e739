/*
 * Holds an update-authentication reply that Gson fills from JSON; each string field is bound to a
 * fixed key by @SerializedName, so renaming a Java field leaves the wire format unchanged.
 */
package app.update.auth;

import com.google.gson.annotations.SerializedName;

/**
 * Update authentication response.
 */
public class AuthResponse {
    @SerializedName("response")
    private String response;

    /**
     * The key is spelled with a capital T, and Gson matches keys exactly.
     */
    @SerializedName("TokenHmac")
    private String tokenHmac;

    @SerializedName("versionIds")
    private String versionIds;

    public String getResponse() {
        return this.response;
    }

    public String getTokenHmac() {
        return this.tokenHmac;
    }

    public String getVersionIds() {
        return this.versionIds;
    }

    public void setResponse(String str) {
        this.response = str;
    }

    public void setTokenHmac(String str) {
        this.tokenHmac = str;
    }

    public void setVersionIds(String str) {
        this.versionIds = str;
    }
}
