package app.update.model;

import com.google.gson.annotations.SerializedName;

/**
 * VendorCotaInfo
 */
public class VendorCotaInfo {
    @SerializedName("vendorCota")
    private String vendorCota;

    @SerializedName("country")
    private String country;

    /**
     * A primitive long, so a reply without this key leaves it at 0 rather than null.
     */
    @SerializedName("vendorExpiredTime")
    private long vendorExpiredTime;

    /**
     * The only constructor takes arguments, so Gson cannot call a no-arg constructor and creates
     * instances without running this one.
     */
    public VendorCotaInfo(String vendorCota, String country, long vendorExpiredTime) {
        this.vendorCota = vendorCota;
        this.country = country;
        this.vendorExpiredTime = vendorExpiredTime;
    }

    /**
     * Description: getter for country.
     *
     * @return country - country
     */
    public String getCountry() {
        return country;
    }

    /**
     * Description: getter for vendorCota.
     *
     * @return vendorCota - vendorCota
     */
    public String getVendorCota() {
        return vendorCota;
    }

    public long getVendorExpiredTime() {
        return vendorExpiredTime;
    }

    /**
     * Description: setter for country.
     *
     * @param country - country
     */
    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Description: setter for vendorCota.
     *
     * @param vendorCota - vendorCota
     */
    public void setVendorCota(String vendorCota) {
        this.vendorCota = vendorCota;
    }

    public void setVendorExpiredTime(long vendorExpiredTime) {
        this.vendorExpiredTime = vendorExpiredTime;
    }
}
