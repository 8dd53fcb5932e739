/*
 * Carries four public string fields as a Parcelable, with no getters or setters. writeToParcel and
 * the Parcel constructor both use the order srNumber, srChannelCode, npsId, srCountryCode, and
 * NpsInfo nests the object with writeParcelable.
 */
package com.hihonor.nps.bean.response;

import android.os.Parcel;
import android.os.Parcelable;

public class SatisfactionMessage implements Parcelable {

    public String srNumber;
    public String srChannelCode;
    public String npsId;
    public String srCountryCode;

    protected SatisfactionMessage(Parcel in) {
        srNumber = in.readString();
        srChannelCode = in.readString();
        npsId = in.readString();
        srCountryCode = in.readString();
    }

    /**
     * Leaves all four fields null; because they are public, they are assigned directly.
     */
    public SatisfactionMessage() {}

    public static final Creator<SatisfactionMessage> CREATOR = new Creator<SatisfactionMessage>() {
        @Override
        public SatisfactionMessage createFromParcel(Parcel in) {
            return new SatisfactionMessage(in);
        }

        @Override
        public SatisfactionMessage[] newArray(int size) {
            return new SatisfactionMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Changing this order without changing the constructor to match would mix the values up on
     * read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(srNumber);
        dest.writeString(srChannelCode);
        dest.writeString(npsId);
        dest.writeString(srCountryCode);
    }
}
