package com.hihonor.basemodule.changelog;

import java.util.List;

/**
 * 初始页面版本描述
 */
public class ChangeLogPage {
    /**
     * 版本描述模块信息键
     */
    public static final String KEY_TYPE = "type";
    /**
     * 描述当前版本变更页面的标题
     */
    private String title = null;

    /**
     * 当前版本的图标描述
     */
    private List<ChangeLogIcon> icons = null;

    /**
     * 当前版本的详细介绍的模块分组
     */
    private List<ChangeLogPage.ModuleGroup> groups = null;
    /**
     * 是否显示当前版本的整体描述部分
     */
    private boolean showHeader = false;
    /**
     * 是否显示尾部
     */
    private boolean showFooter = false;
    /**
     * 是否显示说明文字
     */
    private boolean showGuide = false;

    /**
     * 获取title
     *
     * @return title
     */
    public String getTitle() {
        // Title stays null until set.
        return title;
    }

    /**
     * 获取icons
     *
     * @return icons
     */
    public List<ChangeLogIcon> getIcons() {
        return icons;
    }

    /**
     * 获取groups
     *
     * @return groups
     */
    public List<ChangeLogPage.ModuleGroup> getGroups() {
        // Groups hold FeatureModuleRes, while ChangeLogDetail sections hold FeatureModule.
        return groups;
    }

    /**
     * 获取showHeader
     *
     * @return showHeader
     */
    public boolean isShowHeader() {
        // Header, footer and guide flags all default to false.
        return showHeader;
    }

    /**
     * 获取showGuide
     *
     * @return showGuide
     */
    public boolean isShowGuide() {
        return showGuide;
    }

    /**
     * 获取showFooter
     *
     * @return showFooter
     */
    public boolean isShowFooter() {
        return showFooter;
    }

    /**
     * 设置showHeader
     *
     * @param showHeader showHeader
     */
    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    /**
     * 设置title
     *
     * @param title title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 设置icons
     *
     * @param icons icons
     */
    public void setIcons(List<ChangeLogIcon> icons) {
        this.icons = icons;
    }

    /**
     * 设置groups
     *
     * @param groups groups
     */
    public void setGroups(List<ChangeLogPage.ModuleGroup> groups) {
        this.groups = groups;
    }

    /**
     * 设置showGuide
     *
     * @param showGuide showGuide
     */
    public void setShowGuide(boolean showGuide) {
        this.showGuide = showGuide;
    }

    /**
     * 设置showFooter
     *
     * @param showFooter showFooter
     */
    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    /**
     * 当前版本的所有详细介绍的模块，可以按照不同的需求划分模块
     */
    public static class ModuleGroup {
        /**
         * 描述子模块的标题
         */
        private String name = null;

        /**
         * 当前模块的所有元素
         */
        private List<FeatureModuleRes> modules = null;

        /**
         * ModuleGroup
         */
        public ModuleGroup() {
            // 构造函数
        }

        /**
         * 获取modules
         *
         * @return modules
         */
        public List<FeatureModuleRes> getModules() {
            // Null until setModules is called.
            return modules;
        }

        /**
         * 获取name
         *
         * @return name
         */
        public String getName() {
            // Name stays null until set.
            return name;
        }

        /**
         * 设置modules
         *
         * @param modules modules
         */
        public void setModules(List<FeatureModuleRes> modules) {
            this.modules = modules;
        }

        /**
         * 设置name
         *
         * @param name name
         */
        public void setName(String name) {
            this.name = name;
        }
    }
}
