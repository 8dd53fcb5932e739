/*
 * Carries one package's version id, file name and unzip directory into the tasks. Separate
 * instances, one per version, carry the success flag, message and error code back in the result
 * maps.
 */
package com.hihonor.accessory.model.unzip;

public class UnzipInfo {

    private String versionId;// 升级Id

    private boolean success; // 解压结果

    private String message; // 解压结果描述

    /**
     * UnzipTask stores the uncompress return code here, ENGINE_BUSY_ERROR when the engine is busy,
     * or -1 for validation and timeout failures; DeleteTask leaves it at zero.
     */
    private int errorCode; // 错误码

    private String fileName; // 升级包文件名

    private String unzipDir; // 解压目录

    public String getFileName() {
        return fileName;
    }

    public String getMessage() {
        return message;
    }

    public String getUnzipDir() {
        return unzipDir;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getVersionId() {
        return versionId;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setUnzipDir(String unzipDir) {
        this.unzipDir = unzipDir;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }
}
