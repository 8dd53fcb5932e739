/*
 * Base body for update-authentication requests, which Gson serializes under the keys ver,
 * TokenHmac and updateToken. DeviceIdRequest, DeviceTokenRequest and UpdateAuthRequest extend it,
 * so their JSON carries these keys beside their own.
 */
package app.update.auth;

import com.google.gson.annotations.SerializedName;

/**
 * Parameters of update authentication request.
 */
public class AuthToken {
    @SerializedName("ver")
    private String versionCode;

    @SerializedName("TokenHmac")
    private String tokenHmac;

    @SerializedName("updateToken")
    private String updateToken;

    public String getTokenHmac() {
        return this.tokenHmac;
    }

    public String getUpdateToken() {
        return this.updateToken;
    }

    public String getVersionCode() {
        return this.versionCode;
    }

    public void setTokenHmac(String str) {
        this.tokenHmac = str;
    }

    public void setUpdateToken(String str) {
        this.updateToken = str;
    }

    /**
     * True stores FLAG_ON ("2") and false stores FLAG_OFF ("1"); the field stays null until this
     * runs.
     */
    public void setVersionCode(boolean z) {
        if (z) {
            this.versionCode = UpdateAuthConstants.FLAG_ON;
        } else {
            this.versionCode = UpdateAuthConstants.FLAG_OFF;
        }
    }
}
