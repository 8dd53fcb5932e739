/*
 * Holds a JSON response envelope that Gson fills from the SerializedName keys: an error code, a
 * message, an integer status and a nested UpdateCheckResponse result, each with a plain getter and
 * setter.
 */
package app.update.model2;

import com.google.gson.annotations.SerializedName;

public class BlResponse2 {

    @SerializedName("errCode")
    private String errCode;

    @SerializedName("errMsg")
    private String errMsg;

    @SerializedName("result")
    private UpdateCheckResponse result;

    /**
     * Because status is a primitive, it stays 0 when the key is absent, so a 0 status can't be
     * told apart from a missing one.
     */
    @SerializedName("status")
    private int status;

    public String getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public UpdateCheckResponse getResult() {
        return result;
    }

    public int getStatus() {
        return status;
    }

    public void setErrCode(String s) {
        errCode = s;
    }

    public void setErrMsg(String s) {
        errMsg = s;
    }

    public void setResult(UpdateCheckResponse r) {
        result = r;
    }

    public void setStatus(int s) {
        status = s;
    }
}
