package com.hihonor.basemodule.changelog;

import java.util.List;

/**
 * 每个版本的 Changelog 详细内容
 */
public class ChangeLogDetail {
    /**
     * 版本描述主体内容模块
     */
    public static final String TYPE_BODY = "body";
    /**
     * Module type that marks the header; its features supply the guide text.
     */
    public static final String TYPE_HEADER = "header";
    /**
     * Module type that marks the end; it is left out of content modules.
     */
    public static final String TYPE_END = "end";
    /**
     * 版本描述模块信息键
     */
    public static final String KEY_TYPE = "type";
    /**
     * 描述当前版本变更页面的标题
     */
    private String title;
    /**
     * 描述当前版本提升的文字
     */
    private String subtitle = null;
    /**
     * 当前版本的图标描述
     */
    private List<ChangeLogIcon> icons = null;
    /**
     * 当前版本的图标描述的暗黑版本
     */
    private List<ChangeLogIcon> darkIcons = null;
    /**
     * 当前版本的详细介绍的模块分组
     */
    private List<ChangeLogDetail.Section> sections = null;
    /**
     * 是否显示当前版本的整体描述部分 title + subTitle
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
     * 说明文字
     */
    public String guideText = null;
    /**
     * 最后一行文字
     */
    public String footerText = null;

    /**
     * Version name and package size shown above the changes, and "0" when the version is not new.
     */
    private String versionName = null;

    private String versionSize = null;

    private String newFlag = null;

    public String getVersionName() {
        return versionName;
    }

    public String getVersionSize() {
        return versionSize;
    }

    public String getNewFlag() {
        return newFlag;
    }

    /**
     * 获取subtitle
     *
     * @return subtitle
     */
    public String getSubtitle() {
        return subtitle;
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
     * 获取darkIcons
     *
     * @return darkIcons
     */
    public List<ChangeLogIcon> getDarkIcons() {
        return darkIcons;
    }

    /**
     * 获取sections
     *
     * @return sections
     */
    public List<Section> getSections() {
        return sections;
    }

    /**
     * 获取guideText
     *
     * @return guideText
     */
    public String getGuideText() {
        return guideText;
    }

    /**
     * 获取footerText
     *
     * @return footerText
     */
    public String getFooterText() {
        return footerText;
    }

    /**
     * 获取title
     *
     * @return title
     */
    public String getTitle() {
        return title;
    }

    /**
     * 获取showHeader
     *
     * @return showHeader
     */
    public boolean isShowHeader() {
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
     * 设置subtitle
     *
     * @param subtitle subtitle
     */
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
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
     * 设置darkIcons
     *
     * @param darkIcons darkIcons
     */
    public void setDarkIcons(List<ChangeLogIcon> darkIcons) {
        this.darkIcons = darkIcons;
    }

    /**
     * 设置sections
     *
     * @param sections sections
     */
    public void setSections(List<Section> sections) {
        this.sections = sections;
    }

    /**
     * 设置guideText
     *
     * @param guideText guideText
     */
    public void setGuideText(String guideText) {
        this.guideText = guideText;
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
     * 设置footerText
     *
     * @param footerText footerText
     */
    public void setFooterText(String footerText) {
        this.footerText = footerText;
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
     * 当前版本的所有详细介绍的模块，可以按照不同的需求划分模块
     */
    public static class Section {
        /**
         * 描述子模块的标题
         */
        private String title = null;

        /**
         * -1 means no position has been set.
         */
        private int position = -1;

        /**
         * 当前模块的所有元素
         */
        private List<FeatureModule> modules = null;

        private List<AppLinkInfo> links = null;

        /**
         * Section
         */
        public Section() {
            // 构造函数
        }

        /**
         * 获取links
         *
         * @return links
         */
        public List<AppLinkInfo> getLinks() {
            return links;
        }

        /**
         * 获取position
         *
         * @return position
         */
        public int getPosition() {
            return position;
        }

        /**
         * 获取modules
         *
         * @return modules
         */
        public List<FeatureModule> getModules() {
            return modules;
        }

        /**
         * 获取title
         *
         * @return title
         */
        public String getTitle() {
            return title;
        }

        /**
         * 设置links
         *
         * @param links links
         */
        public void setLinks(List<AppLinkInfo> links) {
            this.links = links;
        }

        /**
         * 设置position
         *
         * @param position position
         */
        public void setPosition(int position) {
            this.position = position;
        }

        /**
         * 设置modules
         *
         * @param modules modules
         */
        public void setModules(List<FeatureModule> modules) {
            this.modules = modules;
        }

        /**
         * 设置title
         *
         * @param title title
         */
        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * 应用链接信息
     */
    public static class AppLinkInfo {
        /**
         * AppLinkInfo 标签
         */
        public static final String APP_LINK_TAG = "[appLink]";
        /**
         * Both fields stay null until set.
         */
        private String name = null;

        private List<String> links = null;

        /**
         * AppLinkInfo
         */
        public AppLinkInfo() {
            // 构造函数
        }

        /**
         * 获取link
         *
         * @return link
         */
        public List<String> getLinks() {
            return links;
        }

        /**
         * 获取name
         *
         * @return name
         */
        public String getName() {
            return name;
        }

        /**
         * 设置link
         *
         * @param links links
         */
        public void setLinks(List<String> links) {
            this.links = links;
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
