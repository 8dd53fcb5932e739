/*
 * Carries one device record from a server reply, with Gson binding each field to the JSON key in
 * its @SerializedName. Every field except dateTime and deviceBussCode is marked @Deprecated. That
 * annotation only makes the compiler warn about code that uses those members, so Gson still reads
 * and writes them and their getters and setters still work. The class is a plain holder with no
 * validation: each of the twelve fields is a string taken as received, and toString prints all of
 * them.
 */
package com.hihonor.nps.bean.response;

import com.google.gson.annotations.SerializedName;

public class DeviceRecord {

    /** 序列号 */
    @SerializedName("sn") @Deprecated private String sn;

    /** 设备业务型号（子型号） */
    @SerializedName("deviceBussType") @Deprecated private String deviceBussType;

    /** 国家编码 */
    @SerializedName("countryCode") @Deprecated private String countryCode;

    /** 国家名称 */
    @SerializedName("countryName") @Deprecated private String countryName;

    /** 城市 */
    @SerializedName("city") @Deprecated private String city;

    /** 购机日期 */
    @SerializedName("dateTime") private String dateTime;

    /** 渠道 */
    @SerializedName("retailCustom") @Deprecated private String retailCustom;

    /** 合作商 */
    @SerializedName("collabPartner") @Deprecated private String collabPartner;

    /** 备注 */
    @SerializedName("remarks") @Deprecated private String remarks;

    /** 序列号（或IMEI） */
    @SerializedName("relevaOddNum") @Deprecated private String relevaOddNum;

    /** 更新时间 */
    @SerializedName("updateTime") @Deprecated private String updateTime;

    /** 业务编码（产品名称） */
    @SerializedName("deviceBussCode")
    private String deviceBussCode;

    public String getCity() {
        return city;
    }

    public String getCollabPartner() {
        return collabPartner;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getDeviceBussCode() {
        return deviceBussCode;
    }

    public String getDeviceBussType() {
        return deviceBussType;
    }

    public String getRelevaOddNum() {
        return relevaOddNum;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getRetailCustom() {
        return retailCustom;
    }

    public String getSn() {
        return sn;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCollabPartner(String collabPartner) {
        this.collabPartner = collabPartner;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setDeviceBussCode(String deviceBussCode) {
        this.deviceBussCode = deviceBussCode;
    }

    public void setDeviceBussType(String deviceBussType) {
        this.deviceBussType = deviceBussType;
    }

    public void setRelevaOddNum(String relevaOddNum) {
        this.relevaOddNum = relevaOddNum;
    }

    /**
     * Prints the deprecated fields too, in declaration order, each wrapped in single quotes. A
     * null field therefore shows as 'null' in quotes, not as an empty value.
     */
    @Override
    public String toString() {
        return "DeviceRecord{" +
                "sn='" + sn + '\'' +
                ", deviceBussType='" + deviceBussType + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", countryName='" + countryName + '\'' +
                ", city='" + city + '\'' +
                ", dateTime='" + dateTime + '\'' +
                ", retailCustom='" + retailCustom + '\'' +
                ", collabPartner='" + collabPartner + '\'' +
                ", remarks='" + remarks + '\'' +
                ", relevaOddNum='" + relevaOddNum + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", deviceBussCode='" + deviceBussCode + '\'' +
                '}';
    }

    /**
     * The setters for remarks, retailCustom, sn and updateTime sit after toString but behave like
     * the others: a plain assignment with no checks.
     */
    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setRetailCustom(String retailCustom) {
        this.retailCustom = retailCustom;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
