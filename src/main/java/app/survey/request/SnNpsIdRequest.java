/*
 * Pairs a serial number with an npsId for a request body. npsId starts as "26", unlike the "80"
 * the survey requests use, and setNpsId replaces it.
 */
package app.survey.request;

import com.google.gson.annotations.SerializedName;

public class SnNpsIdRequest {

    @SerializedName("sn")
    private String sn;
    @SerializedName("npsId")
    private String npsId;

    public SnNpsIdRequest(String sn) {
        this.sn = sn;
        npsId = "26";
    }

    public String getSn() {
        return sn;
    }

    public String getNpsId() {
        return npsId;
    }

    public void setNpsId(String npsId) {
        this.npsId = npsId;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }
}
