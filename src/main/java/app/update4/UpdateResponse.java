/*
 * Plain holder for the answer to an app update check. data is null and errorCode is 0 until set,
 * so a caller must check data for null before iterating it.
 */
package app.update4;

import java.util.List;

/**
 * The server answer to an app update check: an error code and message, and the apps with a new version.
 */
public class UpdateResponse {
    private List<UpdateInfo> data;

    private int errorCode;

    private String errorMessage;

    public List<UpdateInfo> getData() {
        return data;
    }

    public void setData(List<UpdateInfo> data) {
        this.data = data;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
