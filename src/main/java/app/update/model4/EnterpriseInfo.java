/*
 * Gson-mapped holder of an enterprise id string and a long expiry value, built with both through
 * the constructor and changeable through setters.
 */
package app.update.model4;

import com.google.gson.annotations.SerializedName;

public class EnterpriseInfo {
    @SerializedName("enterpriseId")
    private String enterpriseId;
    /**
     * Primitive long, so unlike the id it cannot be null.
     */
    @SerializedName("enterpriseExpiredTime")
    private long enterpriseExpiredTime;

    public EnterpriseInfo(String id, long expiredTime) {
        this.enterpriseId = id;
        this.enterpriseExpiredTime = expiredTime;
    }

    public long getEnterpriseExpiredTime() {
        return enterpriseExpiredTime;
    }

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseExpiredTime(long enterpriseExpiredTime) {
        this.enterpriseExpiredTime = enterpriseExpiredTime;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }
}
