/*
 * Carries the country, language and serial number for a device query, with dvcSource fixed to "2"
 * by the constructor. Without setters or getters, the values are fixed at construction while Gson
 * still reads the private fields, and toString prints all four.
 */
package app.survey.request;

import com.google.gson.annotations.SerializedName;

public class MyDeviceRequest {

    @SerializedName("countryCode")
    private String countryCode;
    @SerializedName("langCode")
    private String langCode;
    @SerializedName("sn")
    private String sn;
    @SerializedName("dvcSource")
    private String dvcSource;

    public MyDeviceRequest(String countryCode, String lang, String sn) {
        this.countryCode = countryCode;
        this.langCode = lang;
        this.sn = sn;
        this.dvcSource = "2";
    }

    @Override
    public String toString() {
        return "MyDeviceRequest{" +
                "countryCode='" + countryCode + '\'' +
                ", langCode='" + langCode + '\'' +
                ", sn='" + sn + '\'' +
                ", dvcSource='" + dvcSource + '\'' +
                '}';
    }
}
