/*
 * Builds switch flags for a request as "Y"/"N" strings under the keys verNum, hwInit, hota, data
 * and payCenter. Each setter takes booleans and stores the matching letter, and setHota joins
 * three flags with '|'. The getters return the stored strings, which stay null until the matching
 * setter runs.
 */
package app.update.info;

import com.google.gson.annotations.SerializedName;

/**
 * Switch flags, each stored as "Y" or "N".
 */
public class SwitchStatus {
    /**
     * The letters written for true and false; both ends of the wire must agree on them.
     */
    private static final String FLAG_YES = "Y";
    private static final String FLAG_NO = "N";

    /**
     * Held as strings, so the JSON carries the letters rather than true/false.
     */
    @SerializedName("verNum")
    private String verNum;
    @SerializedName("hwInit")
    private String hwInit;
    @SerializedName("hota")
    private String hota;
    @SerializedName("data")
    private String data;
    @SerializedName("payCenter")
    private String payCenter;

    public String getData() {
        return this.data;
    }

    public String getHota() {
        return this.hota;
    }

    public String getHwInit() {
        return this.hwInit;
    }

    public String getPayCenter() {
        return this.payCenter;
    }

    public String getVerNum() {
        return this.verNum;
    }

    /**
     * Unlike setHota, this stores a single letter.
     */
    public void setData(boolean z) {
        if (z) {
            this.data = FLAG_YES;
        } else {
            this.data = FLAG_NO;
        }
    }

    /**
     * The arguments map left to right into the result; for example (true, false, true) gives
     * "Y|N|Y". The string is always five characters long.
     */
    public void setHota(boolean z, boolean z2, boolean z3) {
        StringBuilder stringBuilder = new StringBuilder();
        if (z) {
            stringBuilder.append(FLAG_YES);
        } else {
            stringBuilder.append(FLAG_NO);
        }
        stringBuilder.append("|");
        if (z2) {
            stringBuilder.append(FLAG_YES);
        } else {
            stringBuilder.append(FLAG_NO);
        }
        stringBuilder.append("|");
        if (z3) {
            stringBuilder.append(FLAG_YES);
        } else {
            stringBuilder.append(FLAG_NO);
        }
        this.hota = stringBuilder.toString();
    }

    public void setHwInit(boolean z) {
        if (z) {
            this.hwInit = FLAG_YES;
        } else {
            this.hwInit = FLAG_NO;
        }
    }

    public void setPayCenter(boolean z) {
        if (z) {
            this.payCenter = FLAG_YES;
        } else {
            this.payCenter = FLAG_NO;
        }
    }

    public void setVerNum(boolean z) {
        if (z) {
            this.verNum = FLAG_YES;
        } else {
            this.verNum = FLAG_NO;
        }
    }
}
