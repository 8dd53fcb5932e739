/*
 * Holds one byte-range fragment of a download: the inherited version and URL data plus a range, a
 * chunk key, a status and a count of bytes already fetched, all kept in plain fields behind
 * accessors.
 */
package com.hihonor.downloadmodule.bean;

import com.hihonor.downloadmodule.DownloadData;

public class DownloadDataInfo extends DownloadData {
    /**
     * Filled by DownloadDataDao.buildFragmentList as the version id, an underscore and a
     * zero-based counter, such as "v1_2".
     */
    private String chunkIndex;
    /**
     * Start is inclusive and end exclusive: each fragment begins exactly where the previous one
     * ended.
     */
    private long downloadStart;
    private long downloadEnd;
    private int downloadStatus;
    private long downloadedSize;

    public String getChunkIndex() {
        return chunkIndex;
    }

    public void setChunkIndex(String chunkIndex) {
        this.chunkIndex = chunkIndex;
    }

    public long getDownloadStart() {
        return downloadStart;
    }

    public void setDownloadStart(long downloadStart) {
        this.downloadStart = downloadStart;
    }

    public long getDownloadEnd() {
        return downloadEnd;
    }

    public void setDownloadEnd(long downloadEnd) {
        this.downloadEnd = downloadEnd;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }
}
