/*
 * Holds the tips-cards server response as a JSON-mapped bean: a list of groups, each carrying its
 * own list of cards. TipsCardLoader parses a reply body into this type, keeps only the first group
 * per language in preferences, and later downloads card icons using funNum as the file name stem
 * and hiImageName24 as the download address. The classes carry no logic; every field is filled by
 * JSON mapping or a setter, and a field absent from the JSON stays null, zero or false.
 */
package com.hihonor.basemodule.tips;

import androidx.annotation.Keep;

import java.util.Date;
import java.util.List;

@Keep
public class CardsRespBean {
    /**
     * Null when the response has no groups entry; TipsCardLoader checks the list is non-empty
     * before taking element 0.
     */
    private List<GroupBean> groups;

    public List<GroupBean> getGroups() {
        return groups;
    }

    public void setGroups(List<GroupBean> groups) {
        this.groups = groups;
    }

    /**
     * One tip card; when fetching icons TipsCardLoader reads only funNum and hiImageName24 from
     * it.
     */
    @Keep
    public static class CardBean {
        private String appName;

        private String cardId;

        private String cdnUrl;

        /**
         * Used by TipsCardLoader as the icon file name stem: a value v is saved as v plus ".png"
         * in the icon directory, and a card with an empty value gets no download.
         */
        private String funNum;

        /**
         * Passed to NetworkHelper as the address the icon is fetched from; an empty value means
         * the card is skipped.
         */
        private String hiImageName24;

        private String hiSubtitle;

        private String hiTitle;

        private String htmlZipPath;

        /**
         * Filled from the JSON by JsonUtils, so the accepted date format depends on that mapper,
         * not on this class.
         */
        private Date publishTime;

        private String title;

        private int weight;

        private String zipPath;

        public String getAppName() {
            return appName;
        }

        public String getCardId() {
            return cardId;
        }

        public String getCdnUrl() {
            return cdnUrl;
        }

        public String getFunNum() {
            return funNum;
        }

        public String getHiImageName24() {
            return hiImageName24;
        }

        public String getHiSubtitle() {
            return hiSubtitle;
        }

        public String getHiTitle() {
            return hiTitle;
        }

        public String getHtmlZipPath() {
            return htmlZipPath;
        }

        public Date getPublishTime() {
            return publishTime;
        }

        public String getTitle() {
            return title;
        }

        public int getWeight() {
            return weight;
        }

        public String getZipPath() {
            return zipPath;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public void setCardId(String cardId) {
            this.cardId = cardId;
        }

        public void setCdnUrl(String cdnUrl) {
            this.cdnUrl = cdnUrl;
        }

        public void setFunNum(String funNum) {
            this.funNum = funNum;
        }

        public void setHiImageName24(String hiImageName24) {
            this.hiImageName24 = hiImageName24;
        }

        public void setHiSubtitle(String hiSubtitle) {
            this.hiSubtitle = hiSubtitle;
        }

        public void setHiTitle(String hiTitle) {
            this.hiTitle = hiTitle;
        }

        public void setHtmlZipPath(String htmlZipPath) {
            this.htmlZipPath = htmlZipPath;
        }

        public void setPublishTime(Date publishTime) {
            this.publishTime = publishTime;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setWeight(int weight) {
            this.weight = weight;
        }

        public void setZipPath(String zipPath) {
            this.zipPath = zipPath;
        }
    }

    /**
     * A group of cards; TipsCardLoader stores one of these per language as JSON in preferences, so
     * every field here also round-trips through that cache.
     */
    @Keep
    public static class GroupBean {
        private List<CardBean> cards;

        private long groupId;

        private String groupNum;

        private String icon;

        private String subTitle;

        private String title;

        private int total;

        private int weight;

        public List<CardBean> getCards() {
            return cards;
        }

        public long getGroupId() {
            return groupId;
        }

        public String getGroupNum() {
            return groupNum;
        }

        public String getIcon() {
            return icon;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public String getTitle() {
            return title;
        }

        public int getTotal() {
            return total;
        }

        public int getWeight() {
            return weight;
        }

        public void setCards(List<CardBean> cards) {
            this.cards = cards;
        }

        public void setGroupId(long groupId) {
            this.groupId = groupId;
        }

        public void setGroupNum(String groupNum) {
            this.groupNum = groupNum;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public void setWeight(int weight) {
            this.weight = weight;
        }
    }
}
