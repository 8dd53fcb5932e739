/*
 * Every member is a plain getter or setter over one field, with no validation, no derived values
 * and no synchronization. Instances are passed by reference, so a change made through one holder
 * is seen by every other holder. Callers that share an instance across threads must coordinate
 * their own access. The @Keep annotation keeps the class and its members from being stripped or
 * renamed by code shrinking.
 */
package com.hihonor.android.tallavex.cloudrom.bean;

import androidx.annotation.Keep;

import com.hihonor.android.tallavex.check.model.result.CheckResult;
import com.hihonor.android.tallavex.cloudrom.constant.Constant;
import com.hihonor.android.tallavex.cloudrom.manager.mode.ExtCallback;
import com.hihonor.android.tallavex.cloudrom.manager.mode.ExtMode;
import com.hihonor.android.tallavex.download.taskmanager.DownloadRequest;

import java.util.ArrayList;

/**
 * 轻量化信息体
 *
 */
@Keep
public class CloudRomExtInfo {
    /**
     * Mutable state for one request, carried across checking, downloading and callbacks. Unset
     * object fields are null, except currentAction, which starts at DEFAULT.
     */
    private boolean isCloudRomExt;

    /**
     * taskId reads 0 until set, and nothing here checks that ids are unique.
     */
    private int taskId;

    private int extType;

    private String packageName;

    private String callerPackageName;

    private String downloadEndReason;

    private ExtCallback callback;

    private ArrayList<CheckResult> checkResults;

    private ArrayList<DownloadRequest> downloadRequests;

    private Constant.ExtAction currentAction = Constant.ExtAction.DEFAULT;

    private CloudRomCheckInfo checkInfo;

    private ExtMode extMode;

    // 轻量化状态
    private int extStatus = 0;

    // 下载状态
    private int downloadStatus;

    // 下载进度
    private int downloadProgress = 0;

    /**
     * currentBytes and totalBytes are kept separately from downloadProgress. Nothing here derives
     * one from the others, so each must be updated by whoever changes the download.
     */
    private long currentBytes;

    /**
     * totalBytes starts at 0, so a caller that divides currentBytes by it must guard against zero
     * before any size is set.
     */
    private long totalBytes;

    /**
     * Returns null until setCallback runs, so calls made on the result need a null check first.
     */
    public ExtCallback getCallback() {
        return callback;
    }

    public String getCallerPackageName() {
        return callerPackageName;
    }

    public CloudRomCheckInfo getCheckInfo() {
        return checkInfo;
    }

    /**
     * Returns null until setCheckResults runs; the same holds for getDownloadRequests and
     * getCheckInfo.
     */
    public ArrayList<CheckResult> getCheckResults() {
        return checkResults;
    }

    /**
     * Returns DEFAULT until setCurrentAction runs; passing null to the setter makes this return
     * null instead.
     */
    public Constant.ExtAction getCurrentAction() {
        return currentAction;
    }

    public long getCurrentBytes() {
        return currentBytes;
    }

    public String getDownloadEndReason() {
        return downloadEndReason;
    }

    /**
     * The value is returned exactly as stored, with no clamping, so any range such as 0 to 100
     * holds only if the writers keep it.
     */
    public int getDownloadProgress() {
        return downloadProgress;
    }

    /**
     * The list getters hand out the held lists, so callers share and can modify the same lists.
     */
    public ArrayList<DownloadRequest> getDownloadRequests() {
        return downloadRequests;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public ExtMode getExtMode() {
        return extMode;
    }

    public int getExtStatus() {
        return extStatus;
    }

    public int getExtType() {
        return extType;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getTaskId() {
        return taskId;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    /**
     * Reads false until setCloudRomExt(true) runs.
     */
    public boolean isCloudRomExt() {
        return isCloudRomExt;
    }

    public void setCallback(ExtCallback callback) {
        this.callback = callback;
    }

    public void setCallerPackageName(String callerPackageName) {
        this.callerPackageName = callerPackageName;
    }

    public void setCheckInfo(CloudRomCheckInfo checkInfo) {
        this.checkInfo = checkInfo;
    }

    public void setCheckResults(ArrayList<CheckResult> checkResults) {
        this.checkResults = checkResults;
    }

    public void setCloudRomExt(boolean isCloudRomExt) {
        this.isCloudRomExt = isCloudRomExt;
    }

    public void setCurrentAction(Constant.ExtAction currentAction) {
        this.currentAction = currentAction;
    }

    /**
     * Byte counts are longs, so sizes beyond 2 GB, such as 3000000000, fit without overflow.
     */
    public void setCurrentBytes(long currentBytes) {
        this.currentBytes = currentBytes;
    }

    public void setDownloadEndReason(String downloadEndReason) {
        this.downloadEndReason = downloadEndReason;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    /**
     * Stores the caller's list itself, not a copy, so later edits to that list show through this
     * object.
     */
    public void setDownloadRequests(ArrayList<DownloadRequest> downloadRequests) {
        this.downloadRequests = downloadRequests;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public void setExtMode(ExtMode extMode) {
        this.extMode = extMode;
    }

    /**
     * extStatus starts at 0, the same value downloadStatus gets by default; no check ties either
     * field to known values.
     */
    public void setExtStatus(int extStatus) {
        this.extStatus = extStatus;
    }

    public void setExtType(int extType) {
        this.extType = extType;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    /**
     * Includes ids, status, progress and byte counts, but leaves out callback, caller package,
     * request lists and check info, so logging this never prints those objects.
     */
    @Override
    public String toString() {
        // String concatenation turns null fields into the text null, so an unset packageName
        // appears as "packageName is null" rather than throwing.
        return "taskId is " + taskId + "; extType is " + extType + "; packageName is " + packageName
            + "; currentAction is " + currentAction + "; extStatus is " + extStatus + "; downloadProgress is "
            + downloadProgress + "; downloadStatus is " + downloadStatus + "; downloadEndReason is " + downloadEndReason
            + "; currentBytes is " + currentBytes + "; totalBytes is " + totalBytes;
    }
}
