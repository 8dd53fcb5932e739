/*
 * Gson-mapped reply holding a code, a message and a list of per-package statuses under the JSON
 * keys "code", "message" and "data". Gson leaves a field null when its key is missing, so callers
 * must null-check, including the list.
 */
package app.attestation;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ApiResponse {
    @SerializedName("code")
    private String code;

    @SerializedName("message")
    private String message;

    @SerializedName("data")
    private List<AppStatus> data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<AppStatus> getData() {
        return data;
    }

    public void setData(List<AppStatus> data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * One entry of the "data" list, pairing a package name with its status string exactly as sent.
     */
    public static class AppStatus {
        @SerializedName("pkgName")
        private String pkgName;

        @SerializedName("status")
        private String status;

        public String getPkgName() {
            return pkgName;
        }

        public void setPkgName(String pkgName) {
            this.pkgName = pkgName;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
