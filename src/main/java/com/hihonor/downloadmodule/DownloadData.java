/*
 * Describes one file to download and moves it across binder. The Parcel constructor and
 * writeToParcel walk the same thirteen fields in the same order; the boolean is sent as an int.
 * isNeedSegmentsDownload compares the size against DownloadTaskConstants.SEGMENT_SIZE to choose
 * between a single fetch and a segmented one. The remaining methods are plain getters and setters
 * with no checks.
 */
package com.hihonor.downloadmodule;

import android.os.Parcel;
import android.os.Parcelable;

import com.hihonor.downloadmodule.bean.DownloadTaskConstants;

/**
 * One file to download, as a client hands it over (IDownloadCallback.getDownloadList) and as the
 * download table keeps it: id, target file, digest, main, spare and dispatch URLs, size, beta
 * request body and headers, retry count and whether a switch from Wi-Fi to mobile pauses it.
 */
public class DownloadData implements Parcelable {
    public static final Parcelable.Creator<DownloadData> CREATOR = new Parcelable.Creator<DownloadData>() {
        @Override
        public DownloadData createFromParcel(Parcel in) {
            return new DownloadData(in);
        }

        @Override
        public DownloadData[] newArray(int size) {
            return new DownloadData[size];
        }
    };

    private String versionId;

    private String versionType;

    private String fullfileName;

    private String checkSum;

    private String downloadUrl;

    private String spareDownloadUrl;

    private String dispatchDownloadUrl;

    private long size;

    private String betaPostEntity;

    private String betaBlHeader;

    private int retryCount;

    private int downloadType;

    private boolean needWifiToMobilePaused;

    public DownloadData() {
    }

    protected DownloadData(Parcel in) {
        versionId = in.readString();
        versionType = in.readString();
        fullfileName = in.readString();
        checkSum = in.readString();
        downloadUrl = in.readString();
        spareDownloadUrl = in.readString();
        dispatchDownloadUrl = in.readString();
        // The size is read as a long, matching writeLong, so it must stay between the URL strings
        // and the beta strings.
        size = in.readLong();
        betaPostEntity = in.readString();
        betaBlHeader = in.readString();
        retryCount = in.readInt();
        downloadType = in.readInt();
        // Any non-zero int reads back as true.
        needWifiToMobilePaused = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(versionId);
        dest.writeString(versionType);
        dest.writeString(fullfileName);
        dest.writeString(checkSum);
        dest.writeString(downloadUrl);
        dest.writeString(spareDownloadUrl);
        dest.writeString(dispatchDownloadUrl);
        dest.writeLong(size);
        dest.writeString(betaPostEntity);
        dest.writeString(betaBlHeader);
        dest.writeInt(retryCount);
        dest.writeInt(downloadType);
        dest.writeInt(needWifiToMobilePaused ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Files larger than one segment are fetched in segments. */
    public boolean isNeedSegmentsDownload() {
        // Strictly greater: a file exactly SEGMENT_SIZE bytes long is fetched whole, while one
        // byte more makes it segmented. A size of 0 or a negative size never segments.
        return size > DownloadTaskConstants.SEGMENT_SIZE;
    }

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public String getVersionType() {
        return versionType;
    }

    public void setVersionType(String versionType) {
        this.versionType = versionType;
    }

    public String getFullfileName() {
        return fullfileName;
    }

    public void setFullfileName(String fullfileName) {
        this.fullfileName = fullfileName;
    }

    public String getCheckSum() {
        return checkSum;
    }

    public void setCheckSum(String checkSum) {
        this.checkSum = checkSum;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getSpareDownloadUrl() {
        return spareDownloadUrl;
    }

    public void setSpareDownloadUrl(String spareDownloadUrl) {
        this.spareDownloadUrl = spareDownloadUrl;
    }

    public String getDispatchDownloadUrl() {
        return dispatchDownloadUrl;
    }

    public void setDispatchDownloadUrl(String dispatchDownloadUrl) {
        this.dispatchDownloadUrl = dispatchDownloadUrl;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getBetaPostEntity() {
        return betaPostEntity;
    }

    public void setBetaPostEntity(String betaPostEntity) {
        this.betaPostEntity = betaPostEntity;
    }

    public String getBetaBlHeader() {
        return betaBlHeader;
    }

    public void setBetaBlHeader(String betaBlHeader) {
        this.betaBlHeader = betaBlHeader;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(int downloadType) {
        this.downloadType = downloadType;
    }

    public boolean isNeedWifiToMobilePaused() {
        return needWifiToMobilePaused;
    }

    public void setNeedWifiToMobilePaused(boolean needWifiToMobilePaused) {
        this.needWifiToMobilePaused = needWifiToMobilePaused;
    }
}
