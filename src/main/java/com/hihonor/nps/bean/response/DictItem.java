/*
 * A dictionary entry from a server response with a code, display name, sort order and check state,
 * mapped by GSON and passed between components as a Parcel. The accessors use shorter names than
 * the JSON keys, and the parcel holds the fields in a fixed order that the Parcel constructor
 * reads back.
 */
package com.hihonor.nps.bean.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DictItem implements Parcelable {
    @SerializedName("itemCode")
    private String itemCode;
    @SerializedName("itemName")
    private String itemName;
    /**
     * A primitive, so it reads as 0 when the JSON omits the key.
     */
    @SerializedName("order")
    private int order;
    /**
     * Kept as the raw string from the JSON; no conversion to boolean is done here.
     */
    @SerializedName("isChecked")
    private String isChecked;

    public DictItem() {
    }

    public String getCode() {
        return itemCode;
    }

    public String getIsChecked() {
        return isChecked;
    }

    public String getName() {
        return itemName;
    }

    public int getOrder() {
        return order;
    }

    public void setCode(String code) {
        this.itemCode = code;
    }

    public void setIsChecked(String isChecked) {
        this.isChecked = isChecked;
    }

    public void setName(String name) {
        this.itemName = name;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    // Parcelling part

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DictItem> CREATOR
            = new Parcelable.Creator<DictItem>() {
        public DictItem createFromParcel(Parcel in) {
            return new DictItem(in);
        }

        public DictItem[] newArray(int size) {
            return new DictItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.itemCode);
        dest.writeString(this.itemName);
        dest.writeInt(this.order);
        dest.writeString(this.isChecked);
    }

    /**
     * Mirrors writeToParcel as string, string, int, string; reading the int in another slot would
     * misalign the strings after it.
     */
    protected DictItem(Parcel in) {
        this.itemCode = in.readString();
        this.itemName = in.readString();
        this.order = in.readInt();
        this.isChecked = in.readString();
    }

}
