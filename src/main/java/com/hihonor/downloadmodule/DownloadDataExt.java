/*
 * Carries optional URL-refresh parameters across Binder. writeToParcel and CREATOR agree on a
 * presence int followed, when it is 1, by four strings in field order.
 */
package com.hihonor.downloadmodule;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Extra information a client gives for a download when it starts: how to refresh an expiring
 * download URL (null when the URL needs no refresh).
 */
public class DownloadDataExt implements Parcelable {
    /**
     * Reads in exactly the order writeToParcel writes. Any nonzero flag means the four strings
     * follow, and a 0 leaves refreshDownloadUrlParams null.
     */
    public static final Parcelable.Creator<DownloadDataExt> CREATOR = new Parcelable.Creator<DownloadDataExt>() {
        @Override
        public DownloadDataExt createFromParcel(Parcel in) {
            DownloadDataExt ext = new DownloadDataExt();
            if (in.readInt() != 0) {
                RefreshDownloadUrlParams params = new RefreshDownloadUrlParams();
                params.actionType = in.readString();
                params.url = in.readString();
                params.headerParam = in.readString();
                params.requestBody = in.readString();
                ext.refreshDownloadUrlParams = params;
            }
            return ext;
        }

        @Override
        public DownloadDataExt[] newArray(int size) {
            return new DownloadDataExt[size];
        }
    };

    public RefreshDownloadUrlParams refreshDownloadUrlParams;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        RefreshDownloadUrlParams params = refreshDownloadUrlParams;
        // Example: with params present the parcel holds 1 and then four strings, and otherwise it
        // holds only 0.
        dest.writeInt(params != null ? 1 : 0);
        if (params != null) {
            dest.writeString(params.actionType);
            dest.writeString(params.url);
            dest.writeString(params.headerParam);
            dest.writeString(params.requestBody);
        }
    }

    @Override
    public int describeContents() {
        // Returning 0 means the parcel carries no file descriptors.
        return 0;
    }
}
