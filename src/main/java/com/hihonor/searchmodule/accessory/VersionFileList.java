/*
 * Ties a version ID to its filelist.xml URL and beta flag, which go into the download request.
 * After the download it holds the parsed FileList. fetchFileLists fills fileList and keys the
 * object by version ID, and the version builders then read it. fileList stays null until set, and
 * may be set to null when the XML had no root tag.
 */
package com.hihonor.searchmodule.accessory;

import androidx.annotation.NonNull;

/**
 * 版本id及其filelist.xml的地址，以及解析后的文件列表。其中fileList.xml文件记录了所有文件的hash及大小等信息。
 */
public class VersionFileList {
    private String versionId;
    private String url;
    /**
     * Passed to the filelist download; true only for components whose version type is beta.
     */
    private boolean beta;
    private FileList fileList;

    /**
     * FileList获取依赖版本id和url,beta
     */
    public VersionFileList(@NonNull String version, @NonNull String url, boolean beta) {
        this.versionId = version;
        this.url = url;
        this.beta = beta;
    }

    /**
     * 从filelist中解析出的信息封装，文件名、hash、大小等
     */
    public FileList getFileList() {
        return fileList;
    }

    public String getUrl() {
        return url;
    }

    public String getVersionId() {
        return versionId;
    }

    public boolean isBeta() {
        return beta;
    }

    public void setBeta(boolean isBeta) {
        this.beta = isBeta;
    }

    public void setFileList(FileList fileList) {
        this.fileList = fileList;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersionId(String version) {
        this.versionId = version;
    }
}
