/*
 * Wraps the top-level reply to a BL upgrade query: an error code and message, a status code, and
 * the result body that Gson parses into CheckResult. The fields are plain get/set pairs with no
 * checks of their own; validation of the body is done in CheckResult.validate.
 */
package bl.check.response;

import com.google.gson.annotations.SerializedName;

/**
 * Response of query BL upgrades.
 */
public class CheckResponse {
    /**
     * Response result code.
     */
    @SerializedName("errCode")
    private String errCode;

    /**
     * Response error description.
     */
    @SerializedName("errMsg")
    private String errMsg;

    /**
     * Response status code.
     */
    @SerializedName("status")
    private int status;

    /**
     * Response result.
     */
    @SerializedName("result")
    private CheckResult result;

    public String getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    /**
     * This is null when the reply has no result key; this class does not check for that.
     */
    public CheckResult getResult() {
        return result;
    }

    public int getStatus() {
        return status;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public void setResult(CheckResult result) {
        this.result = result;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
