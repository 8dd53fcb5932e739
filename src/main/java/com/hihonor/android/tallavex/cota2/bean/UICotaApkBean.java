/*
 * Mutable model for one row of the recommended app list screen. It carries display data such as
 * name, version, size and icon next to the row's selection state.
 */
package com.hihonor.android.tallavex.cota2.bean;

import android.graphics.drawable.Icon;

/**
 * One row of the recommended app list screen.
 */
public class UICotaApkBean {
    private String appId;

    /**
     * Null or empty makes isParentApk true; any other text makes it false.
     */
    private String parentId;

    private String packageName;

    private String appName;

    private String versionName;

    private long size;

    private Icon icon;

    private int appType;

    private int selectResult;

    /**
     * Kept apart from selectResult; setting one leaves the other as it was.
     */
    private boolean checkBoxSelect;

    private String developerName;

    private String contact;

    private String address;

    private String desc;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    /**
     * @return true for an app that other rows name as their parent (no parent of its own)
     */
    public boolean isParentApk() {
        // Both null and "" count as no parent, so a row whose parentId was never set is a parent:
        // parentId null gives true.
        return parentId == null || parentId.isEmpty();
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public int getAppType() {
        return appType;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public int getSelectResult() {
        return selectResult;
    }

    public void setSelectResult(int selectResult) {
        this.selectResult = selectResult;
    }

    public boolean isCheckBoxSelect() {
        return checkBoxSelect;
    }

    public void setCheckBoxSelect(boolean checkBoxSelect) {
        this.checkBoxSelect = checkBoxSelect;
    }

    public String getDeveloperName() {
        return developerName;
    }

    public String getContact() {
        return contact;
    }

    public String getAddress() {
        return address;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
