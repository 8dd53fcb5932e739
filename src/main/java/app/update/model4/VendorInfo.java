/*
 * Gson-mapped holder of a vendor string, a country string and a long expiry value, with JSON names
 * matching the field names.
 */
package app.update.model4;

import com.google.gson.annotations.SerializedName;

public class VendorInfo {
    @SerializedName("vendorCota")
    private String vendorCota;
    @SerializedName("country")
    private String country;
    /**
     * Primitive long, so unlike the two strings it cannot be null.
     */
    @SerializedName("vendorExpiredTime")
    private long vendorExpiredTime;

    /**
     * Sets all three fields at once; no argument is checked.
     */
    public VendorInfo(String vendorCota, String country, long vendorExpiredTime) {
        this.vendorCota = vendorCota;
        this.country = country;
        this.vendorExpiredTime = vendorExpiredTime;
    }

    public String getCountry() {
        return country;
    }

    public String getVendorCota() {
        return vendorCota;
    }

    public long getVendorExpiredTime() {
        return vendorExpiredTime;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setVendorCota(String vendorCota) {
        this.vendorCota = vendorCota;
    }

    public void setVendorExpiredTime(long vendorExpiredTime) {
        this.vendorExpiredTime = vendorExpiredTime;
    }

}
