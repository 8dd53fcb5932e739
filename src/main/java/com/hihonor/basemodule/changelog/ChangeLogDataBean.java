package com.hihonor.basemodule.changelog;

import android.view.View;

import androidx.annotation.Keep;

import java.util.List;

/**
 * changelog 数据
 */
@Keep
public class ChangeLogDataBean {
    /**
     * May stay null until setFeatureModuleList is called; callers get the same list instance back.
     */
    private List<FeatureModule> moduleList;

    private String mVersionNumber;

    /**
     * Holds a View reference, so the bean should not outlive the screen that owns it.
     */
    private View mView;

    private boolean mIsShowMagicOsLayout;

    /**
     * Defaults to true, so the arrow shows unless a caller turns it off.
     */
    private boolean mIsShowArrow = true;

    private boolean mIsShowHighlights;

    /**
     * Defaults to expanded.
     */
    private boolean mIsExpand = true;

    private boolean mIsTransitions = false;

    private boolean mIsNewVersionPage;

    /**
     * true 尾部显示终点标
     */
    private boolean isShowEndPoint = false;

    /**
     * 升级控件和升级记录距离顶部距离
     */
    private int updateTopDimen = -1;

    /**
     * 升级控件和最近的升级记录距离
     */
    private int updateBottomDimen = -1;

    /**
     * 版本控件和标题距离顶部距离
     */
    private int versionTopDimen = -1;

    /**
     * 版本日志控件和更新日志距离
     */
    private int versionBottomDimen = -1;

    /**
     * 获取mIsShowMagicOsLayout
     *
     * @return mIsShowMagicOsLayout
     */
    public boolean isIsShowMagicOsLayout() {
        return mIsShowMagicOsLayout;
    }

    /**
     * 设置mIsShowMagicOsLayout
     *
     * @param mIsShowMagicOsLayout mIsShowMagicOsLayout
     * @return ChangeLogDataBean
     */
    public ChangeLogDataBean setIsShowMagicOsLayout(boolean mIsShowMagicOsLayout) {
        // Returns this so the setters can be chained.
        this.mIsShowMagicOsLayout = mIsShowMagicOsLayout;
        return this;
    }

    /**
     * 获取mIsShowArrow
     *
     * @return mIsShowArrow
     */
    public boolean isIsShowArrow() {
        return mIsShowArrow;
    }

    /**
     * 设置是否显示向下箭头
     *
     * @param mIsShowArrow mIsShowArrow
     * @return ChangeLogDataBean
     */
    public ChangeLogDataBean setIsShowArrow(boolean mIsShowArrow) {
        this.mIsShowArrow = mIsShowArrow;
        return this;
    }

    /**
     * 获取mIsExpand
     *
     * @return mIsExpand
     */
    public boolean isIsExpand() {
        return mIsExpand;
    }

    /**
     * 设置是否expand
     *
     * @param mIsExpand mIsExpand
     * @return ChangeLogDataBean
     */
    public ChangeLogDataBean setIsExpand(boolean mIsExpand) {
        this.mIsExpand = mIsExpand;
        return this;
    }

    /**
     * 获取mIsTransitions
     *
     * @return mIsTransitions
     */
    public boolean isIsTransitions() {
        return mIsTransitions;
    }

    /**
     * 设置是否加载过渡动画
     *
     * @param mIsTransitions mIsTransitions
     * @return ChangeLogDataBean
     */
    public ChangeLogDataBean setIsTransitions(boolean mIsTransitions) {
        this.mIsTransitions = mIsTransitions;
        return this;
    }

    /**
     * 获取mIsNewVersionPage
     *
     * @return mIsNewVersionPage
     */
    public boolean isNewVersionPage() {
        return mIsNewVersionPage;
    }

    /**
     * 设置是否新版本页面
     *
     * @param mIsNewVersionPage mIsNewVersionPage
     * @return ChangeLogDataBean
     */
    public ChangeLogDataBean setNewVersionPage(boolean mIsNewVersionPage) {
        this.mIsNewVersionPage = mIsNewVersionPage;
        return this;
    }

    /**
     * 获取 updateBottomDimen
     *
     * @return updateBottomDimen
     */
    public int getUpdateBottomDimen() {
        return updateBottomDimen;
    }

    /**
     * 设置 updateBottomDimen
     *
     * @param updateBottomDimen updateBottomDimen
     * @return ChangeLogDataBean
     */
    public ChangeLogDataBean setUpdateBottomDimen(int updateBottomDimen) {
        this.updateBottomDimen = updateBottomDimen;
        return this;
    }

    /**
     * 获取updateTopDimen
     *
     * @return updateTopDimen
     */
    public int getUpdateTopDimen() {
        return updateTopDimen;
    }

    /**
     * 设置updateTopDimen
     *
     * @param updateTopDimen updateTopDimen
     * @return ChangeLogDataBean
     */
    public ChangeLogDataBean setUpdateTopDimen(int updateTopDimen) {
        this.updateTopDimen = updateTopDimen;
        return this;
    }

    /**
     * 获取 versionBottomDimen
     *
     * @return versionBottomDimen
     */
    public int getVersionBottomDimen() {
        return versionBottomDimen;
    }

    /**
     * 设置 versionBottomDimen
     *
     * @param versionBottomDimen versionBottomDimen
     * @return ChangeLogDataBean
     */
    public ChangeLogDataBean setVersionBottomDimen(int versionBottomDimen) {
        this.versionBottomDimen = versionBottomDimen;
        return this;
    }

    /**
     * 获取 versionTopDimen
     *
     * @return versionTopDimen
     */
    public int getVersionTopDimen() {
        return versionTopDimen;
    }

    /**
     * 设置 versionTopDimen
     *
     * @param versionTopDimen versionTopDimen
     * @return ChangeLogDataBean
     */
    public ChangeLogDataBean setVersionTopDimen(int versionTopDimen) {
        this.versionTopDimen = versionTopDimen;
        return this;
    }

    /**
     * 获取 isShowEndPoint
     *
     * @return isShowEndPoint
     */
    public boolean isShowEndPoint() {
        return isShowEndPoint;
    }

    /**
     * 设置 isShowEndPoint
     *
     * @param showEndPoint showEndPoint
     */
    public void setShowEndPoint(boolean showEndPoint) {
        // Unlike the other setters this one returns void, so it cannot be chained.
        isShowEndPoint = showEndPoint;
    }

    /**
     * 获取moduleList
     *
     * @return moduleList
     */
    public List<FeatureModule> getFeatureModuleList() {
        return moduleList;
    }

    /**
     * 设置moduleList
     *
     * @param featureModuleList featureModuleList
     * @return ChangeLogDataBean
     */
    public ChangeLogDataBean setFeatureModuleList(List<FeatureModule> featureModuleList) {
        this.moduleList = featureModuleList;
        return this;
    }

    /**
     * 获取mVersionNumber
     *
     * @return mVersionNumber
     */
    public String getVersionNumber() {
        return mVersionNumber;
    }

    /**
     * 设置mVersionNumber
     *
     * @param mVersionNumber mVersionNumber
     * @return ChangeLogDataBean
     */
    public ChangeLogDataBean setVersionNumber(String mVersionNumber) {
        this.mVersionNumber = mVersionNumber;
        return this;
    }

    /**
     * 获取mView
     *
     * @return mView
     */
    public View getView() {
        return mView;
    }

    /**
     * 设置mView
     *
     * @param mView mView
     * @return ChangeLogDataBean
     */
    public ChangeLogDataBean setView(View mView) {
        this.mView = mView;
        return this;
    }

    /**
     * 获取mIsShowHighlights
     *
     * @return mIsShowHighlights
     */
    public boolean ismIsShowHighlights() {
        // The getter name differs from the isIs... pattern used elsewhere; keep it when renaming,
        // since the class is kept by name under @Keep.
        return mIsShowHighlights;
    }

    /**
     * 设置mIsShowHighlights
     *
     * @param isShowsHighlights isShowsHighlights
     * @return ChangeLogDataBean
     */
    public ChangeLogDataBean setIsShowHighlights(boolean isShowsHighlights) {
        this.mIsShowHighlights = isShowsHighlights;
        return this;
    }
}
