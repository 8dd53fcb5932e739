/*
 * Carries a device record from a server JSON response. GSON fills the fields from the key in each
 * @SerializedName, callers read them through getters and set a subset through setters, and the
 * object moves between Android components as a Parcel. Every value except recordList is a string,
 * flags and dates included, kept exactly as received. writeToParcel and the Parcel constructor
 * walk the same fixed sequence of strings, so the two must always change together.
 */
package com.hihonor.nps.bean.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Device implements Parcelable {
    @SerializedName("snimei")
    private String snimei;
    @SerializedName("imei")
    private String imei;
    @SerializedName("outstockDate")
    @Deprecated
    private String outstockDate;
    @SerializedName("productOffering")
    private String productOffering;
    @SerializedName("productType")
    private String productType;

    private String lv2Name;
    @SerializedName("prodOfferDesc")
    @Deprecated
    private String prodOfferDesc;
    @SerializedName("lv3Code")
    @Deprecated
    private String lv3Code;
    @SerializedName("lv1Code")
    @Deprecated
    private String lv1Code;
    /**
     * itemCode has both a getter and a setter, while among the deprecated description fields
     * around it itemSummDescr only has a getter and itemDescr has no accessor at all.
     */
    @SerializedName("itemCode")
    private String itemCode;
    @SerializedName("itemSummDescr")
    @Deprecated
    private String itemSummDescr;//this is deprecated
    @SerializedName("itemDescr")
    @Deprecated
    private String itemDescr;
    @SerializedName("deviceType")
    @Deprecated
    private String deviceType;

    /**
     * mainteModeCode has a getter, but mainteMode is visible only through toString and the parcel.
     */
    @SerializedName("mainteModeCode")
    private String mainteModeCode;
    @SerializedName("mainteMode")
    private String mainteMode;
    /**
     * Warranty status and dates stay raw strings; this class does no date or enum parsing.
     */
    @SerializedName("warrStatus")
    private String warrStatus;
    @SerializedName("warrStartDate")
    private String warrStartDate;
    @SerializedName("warrEndDate")
    private String warrEndDate;
    @SerializedName("contract")
    private String contract;
    /**
     * The sign and warranty-judge fields have no accessors, so their values reach other code only
     * through toString or a parcelled copy.
     */
    @SerializedName("signCustomerCode")
    private String signCustomerCode;
    @SerializedName("signCountryCode")
    private String signCountryCode;
    @SerializedName("warrantyJudge")
    private String warrantyJudge;
    /**
     * Flag fields such as this one hold whatever string the server sends; callers compare the text
     * themselves, since no conversion to boolean happens here.
     */
    @SerializedName("isQualityProducts")
    private String isQualityProducts;
    @SerializedName("isGuaranteeFlag")
    private String isGuaranteeFlag;
    @SerializedName("isChangeFlag")
    private String isChangeFlag;
    @Deprecated
    @SerializedName("isReturnFlag")
    private String isReturnFlag;
    @Deprecated
    @SerializedName("isBind")
    private String isBind;
    @Deprecated
    @SerializedName("missingFlag")
    private String missingFlag;
    @Deprecated
    @SerializedName("signAccountCN")
    private String signAccountCN;
    @Deprecated
    @SerializedName("signAccountEn")
    private String signAccountEn;
    @SerializedName("lifeCycleFlag")
    private String lifeCycleFlag;
    /**
     * GSON builds this list of DeviceRecord from the JSON array; it stays null when the key is
     * absent.
     */
    @SerializedName("recordList")
    private List<DeviceRecord> recordList;

    @SerializedName("skuItemCode")
    private String skuItemCode;
    @SerializedName("skuName")
    private String skuName;

    /**
     * Package-private rather than private, so classes in this package can read it without the
     * getter.
     */
    @SerializedName("warrantyStartdateSource")
    String warrantyStartdateSource;

    /**
     * GSON can create instances through this constructor, leaving every field null until the
     * matching keys are read.
     */
    public Device() {
    }


    public String getContract() {
        return contract;
    }

    public String getDeviceType() {
        return deviceType;
    }


    public String getImei() {
        return imei;
    }

    public String getIsBind() {
        return isBind;
    }

    public String getIsChangeFlag() {
        return isChangeFlag;
    }

    public String getIsGuaranteeFlag() {
        return isGuaranteeFlag;
    }

    public String getItemCode() {
        return itemCode;
    }

    public String getItemSummDescr() {
        return itemSummDescr;
    }

    public String getLifeCycleFlag() {
        return lifeCycleFlag;
    }

    public String getLv2Name() {
        return lv2Name;
    }

    public String getMainteModeCode() {
        return mainteModeCode;
    }

    public String getProdOfferDesc() {
        return prodOfferDesc;
    }

    public String getProductOffering() {
        return productOffering;
    }

    public String getProductType() {
        return productType;
    }

    /**
     * Returns the stored list itself, so callers share it with this object and can modify it.
     */
    public List<DeviceRecord> getRecordList() {
        return recordList;
    }

    public String getSkuItemCode() {
        return skuItemCode;
    }

    public String getSkuName() {
        return skuName;
    }

    public String getSnimei() {
        return snimei;
    }

    public String getWarrEndDate() {
        return warrEndDate;
    }

    public String getWarrStartDate() {
        return warrStartDate;
    }

    public String getWarrStatus() {
        return warrStatus;
    }

    public String getWarrantyStartdateSource() {
        return warrantyStartdateSource;
    }

    /**
     * Only some fields have setters; the rest change only through GSON parsing or the Parcel
     * constructor.
     */
    public void setContract(String contract) {
        this.contract = contract;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }


    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }


    public void setLv2Name(String lv2Name) {
        this.lv2Name = lv2Name;
    }

    public void setProdOfferDesc(String prodOfferDesc) {
        this.prodOfferDesc = prodOfferDesc;
    }

    public void setProductOffering(String productOffering) {
        this.productOffering = productOffering;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }


    public void setSkuItemCode(String skuItemCode) {
        this.skuItemCode = skuItemCode;
    }

    public void setSkuName(String skuName) {
        this.skuName = skuName;
    }

    public void setSnimei(String snimei) {
        this.snimei = snimei;
    }


    /**
     * There is no setter for warrEndDate, so only parsing or unparcelling sets it.
     */
    public void setWarrStartDate(String warrStartDate) {
        this.warrStartDate = warrStartDate;
    }

    public void setWarrStatus(String warrStatus) {
        this.warrStatus = warrStatus;
    }

    public void setWarrantyStartdateSource(String warrantyStartdateSource) {
        this.warrantyStartdateSource = warrantyStartdateSource;
    }

    @Override
    public String toString() {
        // Prints fields in parcel order, with a null shown as the text null, e.g. imei='null';
        // skuItemCode and skuName print without quotes and recordList uses the list's own
        // toString.
        return "Device{" +
                "snimei='" + snimei + '\'' +
                ", imei='" + imei + '\'' +
                ", outstockDate='" + outstockDate + '\'' +
                ", productOffering='" + productOffering + '\'' +
                ", productType='" + productType + '\'' +
                ", prodOfferDesc='" + prodOfferDesc + '\'' +
                ", lv3Code='" + lv3Code + '\'' +
                ", lv1Code='" + lv1Code + '\'' +
                ", itemCode='" + itemCode + '\'' +
                ", itemSummDescr='" + itemSummDescr + '\'' +
                ", itemDescr='" + itemDescr + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", mainteModeCode='" + mainteModeCode + '\'' +
                ", mainteMode='" + mainteMode + '\'' +
                ", warrStatus='" + warrStatus + '\'' +
                ", warrStartDate='" + warrStartDate + '\'' +
                ", warrEndDate='" + warrEndDate + '\'' +
                ", contract='" + contract + '\'' +
                ", signCustomerCode='" + signCustomerCode + '\'' +
                ", signCountryCode='" + signCountryCode + '\'' +
                ", warrantyJudge='" + warrantyJudge + '\'' +
                ", isQualityProducts='" + isQualityProducts + '\'' +
                ", isGuaranteeFlag='" + isGuaranteeFlag + '\'' +
                ", isChangeFlag='" + isChangeFlag + '\'' +
                ", isReturnFlag='" + isReturnFlag + '\'' +
                ", isBind='" + isBind + '\'' +
                ", missingFlag='" + missingFlag + '\'' +
                ", signAccountCN='" + signAccountCN + '\'' +
                ", signAccountEn='" + signAccountEn + '\'' +
                ", lifeCycleFlag='" + lifeCycleFlag + '\'' +
                ", recordList=" + recordList +
                ", skuItemCode=" + skuItemCode +
                ", skuName=" + skuName +
                '}';
    }

    // Parcelling part

    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor.
        return 0;
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild Device objects from a
     * Parcel.
     */
    public static final Parcelable.Creator<Device> CREATOR
            = new Parcelable.Creator<Device>() {
        public Device createFromParcel(Parcel in) {
            return new Device(in);
        }

        // newArray only allocates the array; its slots stay null until filled by createFromParcel.
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    /**
     * Writes 33 strings in a fixed order; writeString accepts null, so unset fields come back as
     * null after the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.snimei);
        dest.writeString(this.imei);
        dest.writeString(this.outstockDate);
        dest.writeString(this.productOffering);
        dest.writeString(this.productType);
        dest.writeString(this.prodOfferDesc);
        dest.writeString(this.lv3Code);
        dest.writeString(this.lv1Code);
        dest.writeString(this.itemCode);
        dest.writeString(this.itemSummDescr);
        dest.writeString(this.itemDescr);
        dest.writeString(this.deviceType);
        dest.writeString(this.mainteModeCode);
        dest.writeString(this.mainteMode);
        dest.writeString(this.warrStatus);
        dest.writeString(this.warrStartDate);
        dest.writeString(this.warrEndDate);
        dest.writeString(this.contract);
        dest.writeString(this.signCustomerCode);
        dest.writeString(this.signCountryCode);
        dest.writeString(this.warrantyJudge);
        dest.writeString(this.isQualityProducts);
        dest.writeString(this.isGuaranteeFlag);
        dest.writeString(this.isChangeFlag);
        dest.writeString(this.isReturnFlag);
        dest.writeString(this.isBind);
        dest.writeString(this.missingFlag);
        dest.writeString(this.signAccountCN);
        dest.writeString(this.signAccountEn);
        dest.writeString(this.lifeCycleFlag);
        dest.writeString(this.skuItemCode);
        dest.writeString(this.skuName);

        // Appended after skuName; the constructor reads it at the same position, last.
        dest.writeString(this.warrantyStartdateSource);

    }

    /**
     * Reads in exactly the order of writeToParcel; reading one field out of place shifts every
     * later field, e.g. swapping the first two reads would store the imei value in snimei and the
     * reverse.
     */
    protected Device(Parcel in) {
        this.snimei = in.readString();
        this.imei = in.readString();
        // outstockDate is read here even though it has no accessor, which keeps every later read
        // aligned.
        this.outstockDate = in.readString();
        this.productOffering = in.readString();
        this.productType = in.readString();
        this.prodOfferDesc = in.readString();
        this.lv3Code = in.readString();
        this.lv1Code = in.readString();
        this.itemCode = in.readString();
        this.itemSummDescr = in.readString();
        this.itemDescr = in.readString();
        this.deviceType = in.readString();
        this.mainteModeCode = in.readString();
        this.mainteMode = in.readString();
        this.warrStatus = in.readString();
        this.warrStartDate = in.readString();
        this.warrEndDate = in.readString();
        this.contract = in.readString();
        this.signCustomerCode = in.readString();
        this.signCountryCode = in.readString();
        this.warrantyJudge = in.readString();
        this.isQualityProducts = in.readString();
        this.isGuaranteeFlag = in.readString();
        this.isChangeFlag = in.readString();
        this.isReturnFlag = in.readString();
        this.isBind = in.readString();
        this.missingFlag = in.readString();
        this.signAccountCN = in.readString();
        this.signAccountEn = in.readString();
        this.lifeCycleFlag = in.readString();
        this.skuItemCode = in.readString();
        this.skuName = in.readString();

        this.warrantyStartdateSource = in.readString();
    }
}
