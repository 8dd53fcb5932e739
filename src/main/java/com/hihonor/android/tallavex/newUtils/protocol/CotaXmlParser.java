/*
 * Parses three XML formats with XmlPullParser and defines the objects they fill: a file list from
 * a byte array, a list of update components from a stream, and a change log from an app-private
 * file. Each parser walks the events in one loop and matches tag names anywhere in the tree, not
 * only at fixed depths. The element being built lives in a local variable from its start tag and
 * is attached to its parent list at its end tag. ComponentInfo also converts itself to
 * ContentValues and back from a Cursor, storing its BlVerifyInfo as JSON in the "extends1" column.
 */
package com.hihonor.android.tallavex.newUtils.protocol;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.update.blverify.BlVerifyInfo;

import com.google.gson.annotations.SerializedName;
import com.hihonor.android.tallavex.adapter.JsonHelper;
import com.hihonor.android.tallavex.cota2.bean.AppList;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.basemodule.changelog.ChangeLogDetail;
import com.hihonor.basemodule.changelog.FeatureModule;
import com.hihonor.basemodule.utils.VendorFileUtils;

import ouc.update.UpdateServiceHelper;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * cota 协议XML 解析
 *
 */
public class CotaXmlParser {
    /**
     * Log tag used by every log call in this class except the empty-path error in parseChangeLog,
     * which uses its own literal.
     */
    private static final String TAG = "COTA_OUC";

    /**
     * 解析filelist.xml
     *
     * @param xml filelist.xml内容
     * @return FileList
     */
    @Nullable
    public static CotaXmlParser.FileList parseFileList(byte[] xml) {
        // fileList stays null until a root start tag is seen, so a document without root returns
        // null. A second root start tag replaces the FileList built so far.
        CotaXmlParser.FileList fileList = null;
        // These two locals hold the file entry and entry list under construction between their
        // start and end tags. They are attached to their parents only when the matching end tag
        // arrives.
        CotaXmlParser.FileList.FileEntry fileEntry = null;
        List<CotaXmlParser.FileList.FileEntry> fileEntryList = null;
        XmlPullParser pullParser;
        // The stream wraps the caller's array without copying the bytes and is closed in the
        // finally block whatever the outcome.
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(xml);
        String tagName;
        try {
            pullParser = XmlPullParserFactory.newInstance().newPullParser();
            // A null encoding lets the pull parser detect the encoding itself, for example from
            // the XML declaration.
            pullParser.setInput(byteArrayInputStream, null);
            int eventType = pullParser.getEventType();
            // Each pass handles the current event and then advances with next() at the bottom, so
            // the first event handled is START_DOCUMENT, which no case below matches.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName() returns null for text and document events; every comparison below
                // calls equals on the string constant, so a null name simply matches nothing.
                tagName = pullParser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // The root start tag is the only thing that creates the FileList; all
                        // property tags below are ignored until it has been seen.
                        if ("root".equalsIgnoreCase(tagName)) {
                            fileList = new CotaXmlParser.FileList();
                        }
                        // Property tags are matched by name alone, so one nested at any depth
                        // after root still fills its field. A repeated tag overwrites the earlier
                        // value.
                        if (fileList != null) {
                            if ("logo".equalsIgnoreCase(tagName)) {
                                // nextText() returns the element's text and leaves the parser on
                                // that element's end tag. The next() at the bottom of the loop
                                // then steps past it, so end tags of leaf elements are never
                                // handled below, and only container end tags matter.
                                fileList.logo = pullParser.nextText();
                            }
                            if ("dataFreeOpkeyList".equalsIgnoreCase(tagName)) {
                                fileList.dataFreeOpkeyList = pullParser.nextText();
                            }
                            // The tag name "customVersionNumer" is matched exactly as spelled,
                            // even though the field is named customVersionNumber.
                            if ("customVersionNumer".equalsIgnoreCase(tagName)) {
                                fileList.customVersionNumber = pullParser.nextText();
                            }

                            if ("nextInstallRemindTimes".equalsIgnoreCase(tagName)) {
                                fileList.nextInstallRemindTimes = pullParser.nextText();
                            }

                            if ("cotaAutoCheckNotificationTime".equalsIgnoreCase(tagName)) {
                                fileList.cotaAutoCheckNotificationTime = pullParser.nextText();
                                // Logs the notification time value right after it is read; the
                                // value is kept as raw text, not converted to a number.
                                OucLog.info(TAG,
                                        " fileList.COTA_AUTO_CHECK_NOTIFICATION_TIME:"
                                                + fileList
                                                        .cotaAutoCheckNotificationTime);
                            }
                            if ("cotaApkInstallType".equalsIgnoreCase(tagName)) {
                                fileList.cotaApkInstallType = pullParser.nextText();
                                OucLog.info(TAG,
                                        " fileList.COTA_APK_INSTALL_TYPE_FOR_PAI:"
                                                + fileList.cotaApkInstallType);
                            }
                            if ("cotaForceInstall".equalsIgnoreCase(tagName)) {
                                fileList.cotaForceInstall = pullParser.nextText();
                            }
                            if ("cotaOperatorName".equalsIgnoreCase(tagName)) {
                                fileList.cotaOperatorName = pullParser.nextText();
                            }
                            if ("allowWifiContinueDownload".equalsIgnoreCase(tagName)) {
                                fileList.allowWifiContinueDownload = pullParser.nextText();
                            }
                            if ("secondCotaUpgrade".equalsIgnoreCase(tagName)) {
                                fileList.secondCotaUpgrade = pullParser.nextText();
                            }

                            if ("cotaInstallType".equalsIgnoreCase(tagName)) {
                                fileList.cotaInstallType = pullParser.nextText();
                            }

                            // Property-style tag names containing dots are ordinary element names
                            // to the pull parser and are matched like any other tag.
                            if ("ro.config.cota.opkey".equalsIgnoreCase(tagName)) {
                                fileList.opkey = pullParser.nextText();
                            }
                            if ("ro.product.CotaVersion".equalsIgnoreCase(tagName)) {
                                fileList.cotaVersion = pullParser.nextText();
                            }
                            if ("ro.build.target_operator".equalsIgnoreCase(tagName)) {
                                fileList.targetOperator = pullParser.nextText();
                            }
                            if ("ro.product.brand1".equalsIgnoreCase(tagName)) {
                                fileList.brand = pullParser.nextText();
                            }
                            if ("maxDownloadLimitSizeCota".equalsIgnoreCase(tagName)) {
                                fileList.maxDownloadLimitSizeCota = pullParser.nextText();
                            }
                            if ("isEmptyCota".equalsIgnoreCase(tagName)) {
                                fileList.isEmptyCota = pullParser.nextText();
                            }
                            if ("updateEngineTimeout".equalsIgnoreCase(tagName)) {
                                fileList.updateEngineTimeout = pullParser.nextText();
                            }
                            if ("propResultRetryTimes".equalsIgnoreCase(tagName)) {
                                fileList.propResultRetryTimes = pullParser.nextText();
                            }
                            if ("pmsResultTimeout".equalsIgnoreCase(tagName)) {
                                fileList.pmsResultTimeout = pullParser.nextText();
                            }
                            if ("cotaResultRetryTimes".equalsIgnoreCase(tagName)) {
                                fileList.cotaResultRetryTimes = pullParser.nextText();
                            }
                            if ("notifyPhoneToRestart".equalsIgnoreCase(tagName)) {
                                fileList.notifyPhoneToRestart = pullParser.nextText();
                            }
                            // Unlike the other tags, this one and the next use case-sensitive
                            // equals, so "cota_download_limit_2G" and "isAllowCotaCancel" must
                            // appear with exactly this letter case.
                            if ("cota_download_limit_2G".equals(tagName)) {
                                fileList.cotaDownloadLimit2G = pullParser.nextText();
                            }
                            if ("isAllowCotaCancel".equals(tagName)) {
                                // Boolean.parseBoolean yields true only for "true" in any case.
                                // "TRUE" gives true, while "yes", "1" or an empty element give
                                // false. Without the tag, the field keeps its default of true.
                                fileList.allowCotaCancel = Boolean.parseBoolean(pullParser.nextText());
                            }
                        }
                        // files and file are handled outside the fileList check. Entries can
                        // therefore be collected before root, but the list is attached only at
                        // </files> when a FileList exists.
                        if ("files".equalsIgnoreCase(tagName)) {
                            fileEntryList = new ArrayList<>();
                        }
                        if ("file".equalsIgnoreCase(tagName)) {
                            fileEntry = new CotaXmlParser.FileList.FileEntry();
                        }
                        // Child tags of a file are recorded only while an entry is open; elsewhere
                        // they are ignored.
                        if ("spath".equalsIgnoreCase(tagName) && fileEntry != null) {
                            fileEntry.sourcePath = pullParser.nextText();
                        }
                        if ("dpath".equalsIgnoreCase(tagName) && fileEntry != null) {
                            fileEntry.destPath = pullParser.nextText();
                        }
                        if ("operation".equalsIgnoreCase(tagName) && fileEntry != null) {
                            fileEntry.operation = pullParser.nextText();
                        }
                        if ("sha256".equalsIgnoreCase(tagName) && fileEntry != null) {
                            fileEntry.sha256 = pullParser.nextText();
                        }
                        if ("size".equalsIgnoreCase(tagName) && fileEntry != null) {
                            // nextText() returns "" for an empty element, and Long.parseLong("")
                            // throws. So "1024" gives 1024, while "", "1.5" or "1k" throw
                            // NumberFormatException, which ends the whole parse in the catch block
                            // below.
                            String s = pullParser.nextText();
                            // fileSize keeps its default of -1 in any entry that has no size tag.
                            fileEntry.fileSize = Long.parseLong(s);
                        }
                        if ("packageName".equalsIgnoreCase(tagName) && fileEntry != null) {
                            fileEntry.packageName = pullParser.nextText();
                        }
                        if ("versionName".equalsIgnoreCase(tagName) && fileEntry != null) {
                            fileEntry.versionName = pullParser.nextText();
                        }
                        if ("versionCode".equalsIgnoreCase(tagName) && fileEntry != null) {
                            fileEntry.versionCode = pullParser.nextText();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // At </files> the list is handed to the FileList and cleared, so a later
                        // <files> block starts a new list that replaces this one when it closes.
                        if ("files".equalsIgnoreCase(tagName)) {
                            if ((fileList != null)) {
                                fileList.files = fileEntryList;
                                fileEntryList = null;
                            }
                        }
                        if ("file".equalsIgnoreCase(tagName)) {
                            if (fileEntryList != null) {
                                fileEntryList.add(fileEntry);
                                fileEntry = null;
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Advances past the current event, including past the end tag that nextText() left
                // the parser on.
                eventType = pullParser.next();
            }
        } catch (XmlPullParserException | IOException | NumberFormatException exception) {
            // Any parse, I/O or number error stops reading at that point. A FileList already
            // created is still returned, with whatever was read so far and valid set to false.
            OucLog.error(TAG, "buildFileListXml Exception in IO or NumberFormat or XmlPullParser");
            // 解析filelist出现异常，认为是无效数据
            if (fileList != null) {
                fileList.valid = false;
            }
        } finally {
            // Runs after both the normal end and the catch path, so the array stream is closed in
            // every case.
            CommonUtils.closeStream(byteArrayInputStream, "buildFileListXml");
        }

        // Null when no root start tag was seen; otherwise the FileList, whose files is null unless
        // a </files> was reached after root.
        return fileList;
    }

    /**
     * filelist.xml解析为类对象
     *
     */
    public static class FileList {
        /**
         * valid，是否有效
         */
        public boolean valid = true;

        /**
         * files
         */
        public List<CotaXmlParser.FileList.FileEntry> files = null;

        /**
         * logo
         */
        public String logo = null;

        /**
         * CustomVersionNumer
         */
        public String customVersionNumber = null;

        /**
         * dataFreeOpkeyList opkey
         */
        public String dataFreeOpkeyList = null;

        /**
         * 下次提醒时间
         */
        public String nextInstallRemindTimes = null;

        /**
         * 自动检测通知的时间
         */
        public String cotaAutoCheckNotificationTime = null;

        /**
         * cotaApkInstallType
         */
        public String cotaApkInstallType = null;

        /**
         * cotaForceInstall
         */
        public String cotaForceInstall = null;

        /**
         * cotaOperatorName
         */
        public String cotaOperatorName = null;

        /**
         * WiFi恢复后是否继续下载
         */
        public String allowWifiContinueDownload = null;

        /**
         * secondCotaUpgrade
         */
        public String secondCotaUpgrade = null;

        /**
         * cotaInstallType
         */
        public String cotaInstallType = null;

        /**
         * opkey
         */
        public String opkey = null;

        /**
         * CotaVersion
         */
        public String cotaVersion = null;

        /**
         * targetOperator
         */
        public String targetOperator = null;

        /**
         * brand
         */
        public String brand = null;

        /**
         * maxDownloadLimitSizeCota
         */
        public String maxDownloadLimitSizeCota = null;

        /**
         * isEmptyCota
         */
        public String isEmptyCota = null;

        /**
         * update engine超时时间配置项
         */
        public String updateEngineTimeout = null;

        /**
         * prop文件检测次数
         */
        public String propResultRetryTimes = null;

        /**
         * package manager service超时时间
         */
        public String pmsResultTimeout = null;

        /**
         * cota下载.prop次数
         */
        public String cotaResultRetryTimes = null;

        /**
         * 是否需要在cota安装后通知手机重启
         */
        public String notifyPhoneToRestart = null;

        /**
         * cota下载2G网络文件大小限制
         */
        public String cotaDownloadLimit2G = null;

        /**
         * 是否允许用户手动取消Cota升级
         */
        public boolean allowCotaCancel = true;

        /**
         * 构造函数
         */
        public FileList() {
        }

        /**
         * toString
         *
         * @return String 包含file的dpath和size以及hash
         */
        @Override
        public String toString() {
            // One line per entry in file order, with destination path, hash and size. For example,
            // an entry with destPath "/a", sha256 "ab" and size 5 gives " dpath:/a hash:ab size:5"
            // followed by the line separator. When files is null the result is the empty string.
            StringBuffer sb = new StringBuffer(256);
            if (null != files) {
                for (CotaXmlParser.FileList.FileEntry file : files) {
                    sb.append(" dpath:").append(file.destPath).append(" hash:").append(file.sha256)
                            .append(" size:").append(file.fileSize);
                    sb.append(System.lineSeparator());
                }
            }
            return sb.toString();
        }

        /**
         * filelist内部的文件结构
         *
         */
        public static class FileEntry {
            /**
             * sourcePath
             */
            public String sourcePath = null;

            /**
             * destPath
             */
            public String destPath = null;

            /**
             * operation
             */
            public String operation = null;

            /**
             * sha256
             */
            public String sha256 = null;

            /**
             * fileSize
             */
            public long fileSize = -1;

            /**
             * 应用包名
             */
            public String packageName = null;

            /**
             * 应用versionCode
             */
            public String versionCode = null;

            /**
             * 应用versionName
             */
            public String versionName = null;
        }
    }

    /**
     * 解析auto_newversion_info.xml
     *
     * @param xmlStream auto_newversion_info.xml 数据流
     * @return List<CotaXmlParser.AutoVersionInfo.ComponentInfo>
     */
    public static List<CotaXmlParser.AutoVersionInfo.ComponentInfo> parseAutoNewVersionInfo(
            InputStream xmlStream) {
        // A local holder used only to carry the components list to the return statement; its other
        // fields stay at their defaults.
        AutoVersionInfo autoVersionInfo = new AutoVersionInfo();

        XmlPullParser pullParser;
        // componentInfo starts non-null, so child tags met before the first <component> fill this
        // throwaway object, which the first <component> replaces.
        CotaXmlParser.AutoVersionInfo.ComponentInfo componentInfo = new CotaXmlParser.AutoVersionInfo.ComponentInfo();
        List<CotaXmlParser.AutoVersionInfo.ComponentInfo> componentInfoList = null;
        try {
            pullParser = XmlPullParserFactory.newInstance().newPullParser();
            // The stream is handed to the parser and is not closed in this method, even on error.
            pullParser.setInput(xmlStream, null);
            int eventType = pullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagName = pullParser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // The root element is only logged; no object depends on it.
                        if ("root".equalsIgnoreCase(tagName)) {
                            OucLog.debug(TAG, "buildAutoNewVersionInfoXML root node");
                        }
                        // Each <components> start discards any list still open and begins an empty
                        // one.
                        if ("components".equalsIgnoreCase(tagName)) {
                            componentInfoList = new ArrayList<>();
                        }

                        if ("component".equalsIgnoreCase(tagName)) {
                            componentInfo = new CotaXmlParser.AutoVersionInfo.ComponentInfo();
                        }
                        // After a </component> the current object is null, so stray child tags are
                        // ignored until the next <component>.
                        if (componentInfo != null) {
                            if ("name".equalsIgnoreCase(tagName)) {
                                // As in parseFileList, nextText() leaves the parser on the
                                // element's end tag, and the loop's next() moves past it.
                                componentInfo.name = pullParser.nextText();
                                OucLog.debug(TAG, "name:" + componentInfo.getName());
                            }
                            if ("version".equalsIgnoreCase(tagName)) {
                                componentInfo.version = pullParser.nextText();
                            }
                            if ("versionID".equalsIgnoreCase(tagName)) {
                                componentInfo.versionId = pullParser.nextText();
                            }
                            if ("description".equalsIgnoreCase(tagName)) {
                                componentInfo.description = pullParser.nextText();
                            }
                            if ("createtime".equalsIgnoreCase(tagName)) {
                                componentInfo.createTime = pullParser.nextText();
                            }
                            if ("filesize".equalsIgnoreCase(tagName)) {
                                componentInfo.fileSize = pullParser.nextText();
                            }
                            if ("bytesize".equalsIgnoreCase(tagName)) {
                                // bytesize is parsed as an int and widened into the long field. A
                                // value above 2147483647, or non-numeric or empty text, throws
                                // NumberFormatException and stops the parse.
                                componentInfo.byteSize = Integer.parseInt(pullParser.nextText());
                            }
                            if ("newbytesize".equalsIgnoreCase(tagName)) {
                                componentInfo.newByteSize = Integer.parseInt(pullParser.nextText());
                            }
                            if ("filename".equalsIgnoreCase(tagName)) {
                                componentInfo.fileName = pullParser.nextText();
                            }
                            // Matching ignores case, so "versioncode" here and "versionID" above
                            // both accept any capitalisation of those names.
                            if ("versioncode".equalsIgnoreCase(tagName)) {
                                componentInfo.versionCode = pullParser.nextText();
                            }
                            if ("versionname".equalsIgnoreCase(tagName)) {
                                componentInfo.versionName = pullParser.nextText();
                            }
                            if ("packagename".equalsIgnoreCase(tagName)) {
                                componentInfo.packageName = pullParser.nextText();
                                OucLog.debug(TAG,
                                        "packagename:" + componentInfo.getPackageName());
                            }
                            if ("sha256".equalsIgnoreCase(tagName)) {
                                componentInfo.sha256 = pullParser.nextText();
                            }
                            if ("downloadurl".equalsIgnoreCase(tagName)) {
                                componentInfo.downloadUrl = pullParser.nextText();
                            }
                            // downloadurl and url are separate elements filling separate fields;
                            // neither falls back to the other.
                            if ("url".equalsIgnoreCase(tagName)) {
                                componentInfo.url = pullParser.nextText();
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // A finished component is kept only when it sits inside an open components
                        // list; either way the current object is cleared.
                        if ("component".equalsIgnoreCase(tagName)) {
                            if (componentInfoList != null) {
                                componentInfoList.add(componentInfo);
                            }
                            componentInfo = null;
                        }
                        // </components> publishes the list, so when several components blocks
                        // exist, the last one to close wins.
                        if ("components".equalsIgnoreCase(tagName)) {
                            autoVersionInfo.components = componentInfoList;
                            componentInfoList = null;
                        }

                        break;
                    default:
                        break;
                }
                eventType = pullParser.next();
            }
        } catch (NumberFormatException | XmlPullParserException | IOException exception) {
            OucLog.error(TAG,
                    "buildAutoNewVersionInfoXML Exception in IO or NumberFormat or XmlPullParser");
        }
        // Null when no </components> was reached; an empty list for <components></components>,
        // because the start tag creates the list and the end tag publishes it.
        return autoVersionInfo.getComponents();
    }

    /**
     * 自动下载升级的信息，文件就是auto_newversion_info.xml
     */
    public static class AutoVersionInfo {
        /**
         * updateState starts at STATE_NONE (-1); the other three values run from 0 to 2.
         */
        public static final int STATE_NONE = -1;

        public static final int STATE_IDLE = 0;

        public static final int STATE_READY = 1;

        public static final int STATE_DONE = 2;

        public List<CotaXmlParser.AutoVersionInfo.ComponentGroup> groups = null;

        /**
         * updateState
         */
        public int updateState = STATE_NONE;

        /**
         * errorCode
         */
        public int errorCode = -1;

        /**
         * errorMessage
         */
        public String errorMessage = "";

        /**
         * installType
         */
        public String installType = "DEFAULT";

        /**
         * currentVersion
         */
        public String currentVersion = "0";

        /**
         * appList
         */
        public AppList appList;


        /**
         * 更新组件的集合信息
         */
        public List<ComponentInfo> components;

        /**
         * 获取更新组件的集合信息
         */
        public List<ComponentInfo> getComponents() {
            // Returns the stored list object itself, so changes through it are visible to this
            // holder.
            return components;
        }

        /**
         * 设置更新组件的集合信息
         */
        public void setComponents(List<ComponentInfo> components) {
            this.components = components;
        }

        /**
         * 升级文件信息
         */
        public static class ComponentInfo {
            /**
             * dispatch 服务下载 url
             */
            @SerializedName("dispatchUrl")
            private String dispatchUrl;

            /**
             * dispatch url 下载
             */
            @SerializedName("dispatchDownloadUrl")
            private String dispatchDownloadUrl;

            private FileList fileList;

            private int progress;

            /**
             * 扩展信息
             */
            private BlVerifyInfo extendInfo;

            /**
             * name
             */
            private String name = null;

            /**
             * version
             */
            private String version = null;

            /**
             * versionID
             */
            private String versionId = null;

            /**
             * description
             */
            private String description = null;

            /**
             * url
             */
            private String url = null;

            /**
             * groupName
             */
            private String groupName = null;

            /**
             * createTime
             */
            private String createTime = null;

            /**
             * packageName
             */
            private String packageName = null;

            /**
             * fileSize
             */
            private String fileSize = null;

            /**
             * fileName
             */
            private String fileName = null;

            /**
             * downloadUrl
             */
            private String downloadUrl = null;

            /**
             * newByteSize
             */
            private long newByteSize = 0;

            /**
             * byteSize
             */
            private long byteSize = 0;

            /**
             * sha256
             */
            private String sha256 = null;

            /**
             * versionCode
             */
            private String versionCode = null;

            /**
             * versionName
             */
            private String versionName = null;

            /**
             * operation
             */
            private String operation = null;

            /**
             * destPath
             */
            private String destPath = null;

            /**
             * sourcePath
             */
            private String sourcePath = null;

            /**
             * storePath
             */
            private String storePath = null;

            /**
             * rowId
             */
            private int rowId = -1;

            /**
             * state
             */
            private int state = -1;

            /**
             * extra
             */
            private String extra = "";

            /**
             * 构造函数
             */
            public ComponentInfo() {
            }

            /**
             * Every instance hashes to 42. This agrees with equals, which compares only versionId:
             * any two equal objects share a hash code, as hash-based collections require.
             */
            @Override
            public int hashCode() {
                return 42;
            }

            /**
             * getDispatchUrl
             *
             * @return destPath
             */
            public String getDispatchUrl() {
                return this.destPath;
            }

            /**
             * getFileList
             *
             * @return FileList
             */
            public FileList getFileList() {
                return fileList;
            }

            /**
             * getFileName
             *
             * @return String
             */
            public String getFileName() {
                return fileName;
            }

            /**
             * getFileSize
             *
             * @return fileSize
             */
            public String getFileSize() {
                return fileSize;
            }

            /**
             * 获取id
             *
             * @return int 主键id
             */
            public int getRowId() {
                return rowId;
            }

            /**
             * get name
             *
             * @return name
             */
            public String getName() {
                return name;
            }

            /**
             * getNewByteSize
             *
             * @return long
             */
            public long getNewByteSize() {
                return newByteSize;
            }

            /*
             * getExtra
             */
            public String getExtra() {
                return extra;
            }

            /**
             * getOperation
             *
             * @return String
             */
            public String getOperation() {
                return operation;
            }

            /**
             * getPackageName
             *
             * @return String
             */
            public String getPackageName() {
                return packageName;
            }

            /**
             * getGroupName
             *
             * @return String
             */
            public String getGroupName() {
                return groupName;
            }

            /**
             * getSha256
             *
             * @return String
             */
            public String getSha256() {
                return sha256;
            }

            /**
             * getSourcePath
             *
             * @return String
             */
            public String getSourcePath() {
                return sourcePath;
            }

            /**
             * getUrl
             *
             * @return String
             */
            public String getUrl() {
                return url;
            }

            /**
             * getVersion
             *
             * @return String
             */
            public String getVersion() {
                return version;
            }

            /**
             * getCreateTime
             *
             * @return String
             */
            public String getCreateTime() {
                return createTime;
            }

            /**
             * getDescription
             *
             * @return String
             */
            public String getDescription() {
                return description;
            }

            /**
             * getStorePath
             *
             * @return String
             */
            public String getStorePath() {
                return storePath;
            }

            /**
             * getVersionCode
             *
             * @return String
             */
            public String getVersionCode() {
                return versionCode;
            }

            /**
             * getVersionId
             *
             * @return String
             */
            public String getVersionId() {
                return versionId;
            }

            /**
             * getVersionName
             *
             * @return String
             */
            public String getVersionName() {
                return versionName;
            }

            /**
             * getState
             *
             * @return int
             */
            public int getState() {
                return state;
            }

            /**
             * isEquals
             *
             * @param componentInfo : ComponentInfo
             * @return boolean
             */
            @Override
            public boolean equals(Object componentInfo) {
                // Two ComponentInfo objects are equal when their versionId strings match.
                // TextUtils.equals treats two nulls as equal, so two components without a
                // versionId also compare equal.
                if (componentInfo instanceof ComponentInfo) {
                    return TextUtils.equals(((ComponentInfo) componentInfo).versionId, this.versionId);
                } else {
                    // For any object that is not a ComponentInfo, including null, this falls back
                    // to Object identity, which returns false.
                    return super.equals(componentInfo);
                }
            }

            /**
             * getDispatchUrl2
             *
             * @return String
             */
            public String getDispatchUrl2() {
                // Returns the value set through setDispatchUrl, which Gson also maps from the JSON
                // key "dispatchUrl".
                return this.dispatchUrl;
            }

            /**
             * getDownloadUrl
             *
             * @return String
             */
            public String getDownloadUrl() {
                return this.downloadUrl;
            }

            /**
             * setRowId 设置主键id
             *
             * @param rowId id
             */
            public void setRowId(int rowId) {
                this.rowId = rowId;
            }

            /**
             * setState
             *
             * @param state int
             */
            public void setState(int state) {
                this.state = state;
            }

            /**
             * set the dispatch url
             *
             * @param url dispatch URL
             */
            public void setDispatchUrl(String url) {
                this.dispatchUrl = url;
            }

            /*
             * set the download url
             *
             * @param downloadUrl download URL
             */
            public void setDownloadUrl(String downloadUrl) {
                this.downloadUrl = downloadUrl;
            }

            /**
             * set name
             *
             * @param name name
             */
            public void setName(String name) {
                this.name = name;
            }

            /**
             * setUrl
             *
             * @param url url
             */
            public void setUrl(String url) {
                this.url = url;
            }

            /**
             * setFileList
             *
             * @param fileList fileList
             */
            public void setFileList(FileList fileList) {
                this.fileList = fileList;
            }

            /**
             * setFileName
             *
             * @param fileName fileName
             */
            public void setFileName(String fileName) {
                this.fileName = fileName;
            }

            /**
             * set the dispatch download url
             *
             * @param dispatchDownloadUrl download URL
             */
            public void setDispatchDownloadUrl(String dispatchDownloadUrl) {
                this.dispatchDownloadUrl = dispatchDownloadUrl;
            }

            /*
             * get the dispatch dispatchDownloadUrl
             *
             * @return String
             */
            public String getDispatchDownloadUrl() {
                // Holds the value Gson maps from the JSON key "dispatchDownloadUrl"; database rows
                // store it in the "extends2" column.
                return dispatchDownloadUrl;
            }

            /**
             * setNewByteSize
             *
             * @param newByteSize newByteSize
             */
            public void setNewByteSize(long newByteSize) {
                this.newByteSize = newByteSize;
            }

            /**
             * setByteSize
             *
             * @param byteSize byteSize
             */
            public void setByteSize(long byteSize) {
                this.byteSize = byteSize;
            }

            /**
             * setProgress
             *
             * @param progress progress
             */
            public void setProgress(int progress) {
                // Progress is held only in memory; neither toContentValues nor readFromCursor
                // stores or restores it.
                this.progress = progress;
            }

            /**
             * getProgress
             *
             * @return int
             */
            public int getProgress() {
                return progress;
            }

            /**
             * getByteSize
             *
             * @return long
             */
            public long getByteSize() {
                return byteSize;
            }

            /**
             * setSha256
             *
             * @param sha256 sha256
             */
            public void setSha256(String sha256) {
                this.sha256 = sha256;
            }

            /**
             * setFileSize
             *
             * @param fileSize fileSize
             */
            public void setFileSize(String fileSize) {
                this.fileSize = fileSize;
            }

            /**
             * setGroupName
             *
             * @param groupName groupName
             */
            public void setGroupName(String groupName) {
                this.groupName = groupName;
            }

            /**
             * setCreateTime
             *
             * @param createTime createTime
             */
            public void setCreateTime(String createTime) {
                this.createTime = createTime;
            }

            /**
             * setPackageName
             *
             * @param packageName packageName
             */
            public void setPackageName(String packageName) {
                this.packageName = packageName;
            }

            /**
             * setDescription
             *
             * @param description description
             */
            public void setDescription(String description) {
                this.description = description;
            }

            /**
             * setVersionCode
             *
             * @param versionCode versionCode
             */
            public void setVersionCode(String versionCode) {
                this.versionCode = versionCode;
            }

            /**
             * setVersionId
             *
             * @param versionId versionId
             */
            public void setVersionId(String versionId) {
                this.versionId = versionId;
            }

            /**
             * setVersionName
             *
             * @param VersionName VersionName
             */
            public void setVersionName(String VersionName) {
                this.versionName = VersionName;
            }

            /**
             * setDestPath
             *
             * @param destPath destPath
             */
            public void setDestPath(String destPath) {
                this.destPath = destPath;
            }

            /**
             * setVersion
             *
             * @param version version
             */
            public void setVersion(String version) {
                this.version = version;
            }

            /**
             * setOperation
             *
             * @param operation operation
             */
            public void setOperation(String operation) {
                this.operation = operation;
            }

            /**
             * setSourcePath
             *
             * @param sourcePath sourcePath
             */
            public void setSourcePath(String sourcePath) {
                this.sourcePath = sourcePath;
            }

            /**
             * setStorePath
             *
             * @param storePath storePath
             */
            public void setStorePath(String storePath) {
                this.storePath = storePath;
            }

            /**
             * setExtra
             *
             * @param extra extra
             */
            public void setExtra(String extra) {
                this.extra = extra;
            }

            /**
             * setExtendInfo 设置扩展信息
             *
             * @param extendInfo 扩展信息
             */
            public void setExtendInfo(BlVerifyInfo extendInfo) {
                this.extendInfo = extendInfo;
            }

            /**
             * 获取扩展信息
             *
             * @return 扩展信息
             */
            public BlVerifyInfo getExtendInfo() {
                return extendInfo;
            }

            /**
             * readFromCursor
             *
             * @param cursor db Cursor
             */
            public void readFromCursor(Cursor cursor) {
                // The base fields are read first. Every column used here must exist in the cursor,
                // because getColumnIndexOrThrow throws IllegalArgumentException for a missing
                // column, and that exception is not caught.
                readBaseFromCursor(cursor);
                this.version = cursor.getString(cursor.getColumnIndexOrThrow("version"));
                this.description =
                        cursor.getString(cursor.getColumnIndexOrThrow("description"));
                this.createTime =
                        cursor.getString(cursor.getColumnIndexOrThrow("createTime"));
                this.operation = cursor.getString(cursor.getColumnIndexOrThrow("operation"));
                // The hash is stored in the "md5" column, the same key toContentValues writes it
                // to, so the two methods round-trip it.
                this.sha256 = cursor.getString(cursor.getColumnIndexOrThrow("md5"));
                // byte_size is read with getInt into the long field.
                this.byteSize = cursor.getInt(cursor.getColumnIndexOrThrow("byte_size"));
                this.fileSize = cursor.getString(cursor.getColumnIndexOrThrow("size"));
                // Assigns the "extends2" column to dispatchDownloadUrl again, the same column
                // readBaseFromCursor reads, so this field is set even when the base read stopped
                // early.
                this.dispatchDownloadUrl =
                        cursor.getString(cursor.getColumnIndexOrThrow("extends2"));
                String extendInfoStr =
                        cursor.getString(cursor.getColumnIndexOrThrow("extends1"));
                // When "extends1" is null or empty, extendInfo keeps whatever value the object
                // already had.
                if (!TextUtils.isEmpty(extendInfoStr)) {
                    JsonHelper jsonHelper = new JsonHelper();
                    BlVerifyInfo blVerifyInfo = jsonHelper.fromJson2(extendInfoStr, BlVerifyInfo.class);
                    // Non-empty JSON replaces extendInfo with the parsed BlVerifyInfo only if
                    // isFieldsLegal() accepts it; otherwise extendInfo becomes null.
                    if (blVerifyInfo != null && blVerifyInfo.isFieldsLegal()) {
                        extendInfo = blVerifyInfo;
                    } else {
                        extendInfo = null;
                    }
                }
            }

            /**
             * 读取基础字段
             *
             * @param cursor db Cursor
             */
            private void readBaseFromCursor(Cursor cursor) {
                try {
                    this.storePath =
                            cursor.getString(cursor.getColumnIndexOrThrow("storePath"));
                    this.versionId =
                            cursor.getString(cursor.getColumnIndexOrThrow("version_id"));
                    // state is stored as text and parsed. A null or non-numeric value throws
                    // NumberFormatException, which is caught below. In that case storePath and
                    // versionId are already set, but name, downloadUrl, url, rowId and
                    // dispatchDownloadUrl keep their previous values.
                    this.state =
                            Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("state")));
                    this.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                    this.downloadUrl =
                            cursor.getString(cursor.getColumnIndexOrThrow("download_url"));
                    this.url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
                    // rowId comes from the "_id" column and is the value getRowId later returns.
                    this.rowId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                    this.dispatchDownloadUrl =
                            cursor.getString(cursor.getColumnIndexOrThrow("extends2"));
                } catch (NumberFormatException exception) {
                    OucLog.error(TAG, "initComponentNotInitState NumberFormatException");
                }
            }

            /**
             * toContentValues 添加到ContentValues
             *
             * @param componentInfo ComponentInfo
             * @return ContentValues
             */
            public ContentValues toContentValues(ComponentInfo componentInfo) {
                // Reads all values from the argument, not from this object. rowId, storePath,
                // progress and extra are not written.
                ContentValues cv = new ContentValues();
                cv.put("name", componentInfo.name);
                cv.put("version", componentInfo.version);
                cv.put("version_id", componentInfo.versionId);
                cv.put("description", componentInfo.description);
                cv.put("createTime", componentInfo.createTime);
                // fileSize is text and byteSize a number; they go to the "size" and "byte_size"
                // columns respectively.
                cv.put("size", componentInfo.fileSize);
                cv.put("byte_size", componentInfo.byteSize);
                cv.put("spath", componentInfo.sourcePath);
                cv.put("dpath", componentInfo.destPath);
                cv.put("operation", componentInfo.operation);
                cv.put("md5", componentInfo.sha256);
                // state is always written as 0, whatever the component's own state field holds.
                cv.put("state", 0);
                cv.put("download_url", componentInfo.downloadUrl);
                cv.put("url", componentInfo.url);
                cv.put("extends2", componentInfo.dispatchDownloadUrl);
                // "extends1" is put only for a present extendInfo that passes isFieldsLegal().
                // Otherwise the key is absent, and an update built from these values leaves that
                // column unchanged.
                if (componentInfo.getExtendInfo() != null && componentInfo.getExtendInfo().isFieldsLegal()) {
                    JsonHelper jsonHelper = new JsonHelper();
                    // The JSON written here is the text readFromCursor later parses back into a
                    // BlVerifyInfo.
                    cv.put("extends1", jsonHelper.toJson2(componentInfo.getExtendInfo()));
                }
                return cv;
            }
        }

        /**
         * COMPONENT组
         */
        public static class ComponentGroup {
            /**
             * Plain holder: each field is set only through its setter and returned unchanged by
             * its getter.
             */
            private AppList appList;
            private int count;

            /**
             * components
             */
            private List<CotaXmlParser.AutoVersionInfo.ComponentInfo> components = null;

            private int category;
            private int priority;
            private int total;

            /**
             * 返回组挂载的参数信息
             *
             * @return AppList
             */
            public AppList getAppList() {
                return appList;
            }

            /**
             * size
             *
             * @return int
             */
            public int getCount() {
                return count;
            }

            /**
             * getComponents
             *
             * @return List<CotaXmlParser.AutoVersionInfo.ComponentInfo>
             */
            public List<CotaXmlParser.AutoVersionInfo.ComponentInfo> getComponents() {
                return components;
            }

            /**
             * get Total
             *
             * @return int
             */
            public int getTotal() {
                return total;
            }

            /**
             * get Priority
             *
             * @return int
             */
            public int getPriority() {
                return priority;
            }

            /**
             * get Category
             *
             * @return int
             */
            public int getCategory() {
                return category;
            }

            /**
             * setAppList
             *
             * @param appList appList
             */
            public void setAppList(AppList appList) {
                this.appList = appList;
            }

            /**
             * setCount
             *
             * @param count count
             */
            public void setCount(int count) {
                this.count = count;
            }

            /**
             * setComponents
             *
             * @param components : List<CotaXmlParser.AutoVersionInfo.ComponentInfo>
             */
            public void setComponents(List<CotaXmlParser.AutoVersionInfo.ComponentInfo> components) {
                this.components = components;
            }

            /**
             * set the total
             *
             * @param total int
             */
            public void setTotal(int total) {
                this.total = total;
            }

            /**
             * set the priority
             *
             * @param priority int
             */
            public void setPriority(int priority) {
                this.priority = priority;
            }

            /**
             * set the category
             *
             * @param category int
             */
            public void setCategory(int category) {
                this.category = category;
            }
        }
    }

    /**
     * 解析changelog文件，注意：标签中语言标签已转小写，若后续需要获取语言标签需再转一次
     *
     * @param pathname changeLogFile
     * @return ChangeLogDetail
     */
    @Nullable
    public static ChangeLogDetail parseChangeLog(String pathname) {
        // changeLog is created inside the try block but is returned only if the root end tag was
        // reached.
        ChangeLogDetail changeLog = null;
        // section is the language block being built; it is added to sectionList at </language>.
        ChangeLogDetail.Section section = null;

        XmlPullParser pullParser;
        // Holds the text of the cleardata-flag element between its start tag and end tag, where it
        // is applied to the change log.
        boolean cleardataFlag = false;

        // contentFeature joins the texts of all feature elements in the current features block;
        // appLink does the same for character elements.
        String contentFeature = "";
        List<ChangeLogDetail.Section> sectionList = null;
        List<String> featureList = null;
        ChangeLogDetail.AppLinkInfo appLinkInfo = null;
        List<String> appLinkInfoS = null;
        String appLink = "";

        // Set only at </root>. Without it the method returns null, so a file cut short or failing
        // before </root> yields no result at all.
        boolean hasRootTag = false;
        FeatureModule featureModule = null;
        FileInputStream fileInputStream = null;
        // An empty or null name returns null before any file is opened or parser created.
        if (TextUtils.isEmpty(pathname)) {
            OucLog.error("TallaVex", "buildChangeLogXml is null");
            return null;
        }
        try {
            changeLog = new ChangeLogDetail();
            OucLog.debug(TAG, "buildChangeLogXml begin");

            pullParser = XmlPullParserFactory.newInstance().newPullParser();
            // Guards against a factory that returns no parser, returning null before the file is
            // opened.
            if (pullParser == null) {
                OucLog.debug(TAG, "pullParser is null");
                return null;
            }

            // Context.openFileInput opens a file by plain name in the app's private files
            // directory and rejects names containing a path separator. A missing file throws
            // FileNotFoundException, an IOException, which is caught below and leads to null.
            fileInputStream = UpdateServiceHelper.getApplication().openFileInput(pathname);
            pullParser.setInput(fileInputStream, null);
            int eventType = pullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagName = pullParser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:

                        // The component element's name attribute becomes guideText and its version
                        // attribute becomes footerText; each is null when its attribute is absent.
                        if ("component".equalsIgnoreCase(tagName)) {
                            OucLog.debug(TAG, "component");
                            changeLog.guideText = readChangeLogName(pullParser, changeLog);
                            changeLog.footerText = readChangeLogVersion(pullParser, changeLog);
                        }
                        // cleardata-flag 的文本决定是否显示头文本
                        if ("cleardata-flag".equalsIgnoreCase(tagName)) {
                            OucLog.debug(TAG, "cleardata start,pullParser.getText()=" + pullParser.getText());
                            // Moves from the start tag onto the element's text event. For an empty
                            // element this lands on the end tag instead, which the loop's next()
                            // then skips, so the end-tag handler below does not run and
                            // setShowHeader is not called.
                            pullParser.next();
                            OucLog.debug(TAG, "cleardata start,pullParser.nextText()=" + pullParser.getText());
                            // Only the text "true", in any case, turns the flag on; any other text
                            // turns it off.
                            cleardataFlag = "true".equalsIgnoreCase(pullParser.getText());
                            OucLog.debug(TAG, "cleardata-flag start,cleardata-flag=" + cleardataFlag);
                        }
                        if ("default-language".equalsIgnoreCase(tagName)) {
                            OucLog.debug(TAG, "default-language");
                            // The name attribute, lowercased, becomes the change log subtitle.
                            String defaultLanguageCode = readDefaultLanguage(pullParser);
                            // The element's text must be an integer. Otherwise
                            // NumberFormatException ends the whole parse, </root> is never
                            // reached, and the method returns null.
                            int code = Integer.parseInt(pullParser.nextText());
                            changeLog.setSubtitle(defaultLanguageCode);
                            OucLog.debug(TAG, "default-language,defaultLanguageCode=" + code);

                        }
                        if ("language".equalsIgnoreCase(tagName)) {
                            OucLog.debug(TAG, "language");
                            // Each language starts a fresh Section whose modules and links lists
                            // exist up front, so the features and characters end-tag handlers can
                            // append to them.
                            section = new ChangeLogDetail.Section();
                            section.setModules(new ArrayList<>());
                            section.setLinks(new ArrayList<>());
                            String sectionTitle = readLanguageName(pullParser, section);
                            section.setTitle(sectionTitle);
                            // The position is the code attribute as an int, or -1 when it is
                            // absent or not a number.
                            section.setPosition(readLanguageCode(pullParser, section));

                        }
                        // A features block starts a new module and feature list, takes its name
                        // from a leading module attribute, and resets the joined text.
                        if ("features".equalsIgnoreCase(tagName)) {
                            featureList = new ArrayList<>();
                            featureModule = new FeatureModule();
                            String module = readFeatureModule(pullParser, section);
                            featureModule.setModule(module);
                            contentFeature = "";
                        }
                        if ("feature".equalsIgnoreCase(tagName)) {
                            // Texts are joined with newlines. For example,
                            // <feature>A</feature><feature>B</feature> builds "A\nB", with no
                            // leading newline before the first text.
                            if (!TextUtils.isEmpty(contentFeature)) {
                                contentFeature += "\n" + pullParser.nextText();
                            } else {
                                contentFeature += pullParser.nextText();
                            }
                        }
                        if ("characters".equalsIgnoreCase(tagName)) {
                            // Mirrors the features handling: a characters block starts a new link
                            // info named by its leading module attribute and resets the joined
                            // link text.
                            appLinkInfoS = new ArrayList<>();
                            appLinkInfo = new ChangeLogDetail.AppLinkInfo();
                            String links = readCharactersModule(pullParser, section);
                            appLinkInfo.setName(links);
                            appLink = "";
                        }
                        if ("character".equalsIgnoreCase(tagName)) {
                            if (!TextUtils.isEmpty(appLink)) {
                                appLink += "\n" + pullParser.nextText();
                            } else {
                                appLink += pullParser.nextText();
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("root".equalsIgnoreCase(tagName)) {
                            // sections stays null when no language block was closed before
                            // </root>.
                            changeLog.setSections(sectionList);
                            hasRootTag = true;
                        }
                        if ("language".equalsIgnoreCase(tagName)) {
                            // The section list is created lazily at the first </language>, so it
                            // stays null when the file has no language element.
                            if (sectionList == null) {
                                sectionList = new ArrayList<>();
                            }
                            if (section != null) {
                                sectionList.add(section);
                            }

                        }
                        if ("cleardata-flag".equalsIgnoreCase(tagName)) {
                            changeLog.setShowHeader(cleardataFlag);
                        }
                        // A module is attached only inside a language section. Its feature list
                        // receives the whole joined text as one element, so "A\nB" gives a
                        // one-item list, not two items.
                        if ("features".equalsIgnoreCase(tagName) && (section != null
                                && featureModule != null && featureList != null)) {
                            section.getModules().add(featureModule);
                            // featureList was created empty at <features>, so after this add it
                            // always holds exactly one string.
                            featureList.add(contentFeature);
                            featureModule.setFeatures(featureList);
                        }
                        // Same pattern for links: the joined character text becomes the single
                        // entry of the link info's list.
                        if ("characters".equalsIgnoreCase(tagName) && (section != null
                                && appLinkInfo != null && appLinkInfoS != null)) {
                            section.getLinks().add(appLinkInfo);
                            appLinkInfoS.add(appLink);
                            appLinkInfo.setLinks(appLinkInfoS);
                        }
                        break;
                    default:
                        break;
                }
                eventType = pullParser.next();
            }
        } catch (NumberFormatException | XmlPullParserException | IOException e) {
            // After any error, hasRootTag is still false unless </root> had already been handled,
            // so the method returns null.
            OucLog.error(TAG, "buildChangeLogXml Exception in IO or NumberFormat or XmlPullParser");
        } finally {
            VendorFileUtils.closeQuietly(fileInputStream, "buildChangeLogXml closeInputStream");
        }

        // Returning null here makes a missing or unclosed root indistinguishable from a read
        // failure.
        if (!hasRootTag) {
            return null;
        }

        return changeLog;
    }

    private static String readCharactersModule(XmlPullParser pullParser, ChangeLogDetail.Section section) {
        String links;
        // Only the first attribute is inspected. <characters module="x"> gives "x", but
        // <characters id="1" module="x"> gives "". Without a current section the result is also
        // "".
        if (pullParser.getAttributeCount() > 0 && "module".equals(pullParser.getAttributeName(0))) {
            links = section != null ? pullParser.getAttributeValue(0) : "";
        } else {
            links = "";
        }
        return links;
    }

    @Nullable
    private static String readChangeLogName(XmlPullParser pullParser, ChangeLogDetail changeLog) {
        String name = null;
        // Every attribute is scanned without stopping early, so the last name attribute wins. A
        // null changeLog makes the result null.
        for (int i = 0; i < pullParser.getAttributeCount(); i++) {
            if ("name".equals(pullParser.getAttributeName(i)) && changeLog != null) {
                name = pullParser.getAttributeValue(i);
                OucLog.debug(TAG, "changeLog.name is " + changeLog.guideText);
            }
        }
        return name;
    }

    @Nullable
    private static String readChangeLogVersion(XmlPullParser pullParser, ChangeLogDetail changeLog) {
        String version = null;
        for (int i = 0; i < pullParser.getAttributeCount(); i++) {
            if ("version".equals(pullParser.getAttributeName(i)) && changeLog != null) {
                // Writes footerText directly as well as returning it, and parseChangeLog assigns
                // the returned value again. With no version attribute, the return is null and
                // footerText ends up null.
                changeLog.footerText = pullParser.getAttributeValue(i);
                version = changeLog.footerText;
                OucLog.debug(TAG, "changeLog.VERSION is " + changeLog.footerText);
            }
        }
        return version;
    }

    @Nullable
    private static String readDefaultLanguage(XmlPullParser pullParser) {
        String languageCode = null;
        for (int i = 0; i < pullParser.getAttributeCount(); i++) {
            if ("name".equals(pullParser.getAttributeName(i))) {
                // Lowercasing with Locale.ENGLISH gives the same result on any device language;
                // "zh-CN" becomes "zh-cn".
                languageCode = pullParser.getAttributeValue(i).toLowerCase(Locale.ENGLISH);
            }
        }
        return languageCode;
    }

    private static String readFeatureModule(XmlPullParser pullParser, ChangeLogDetail.Section section) {
        // Same first-attribute rule as readCharactersModule: a value is returned only when
        // attribute 0 is named module and a section exists; otherwise the result is "".
        String module = pullParser.getAttributeCount() > 0 && "module"
                .equals(pullParser.getAttributeName(0)) && section != null ? pullParser
                .getAttributeValue(0) : "";
        return module;
    }

    private static int readLanguageCode(XmlPullParser pullParser, ChangeLogDetail.Section section) {
        int code = -1;
        // A code attribute that parses replaces the previous value, and one that does not parse is
        // logged and ignored. code="7" gives 7; code="x" alone leaves -1.
        for (int i = 0; i < pullParser.getAttributeCount(); i++) {
            if ("code".equals(pullParser.getAttributeName(i)) && section != null) {
                try {
                    code = Integer.parseInt(pullParser.getAttributeValue(i));
                } catch (NumberFormatException e) {
                    OucLog.error(TAG, "parseLanguageCode NumberFormatException");
                }
            }
        }
        return code;
    }

    @Nullable
    private static String readLanguageName(XmlPullParser pullParser, ChangeLogDetail.Section section) {
        String title = null;
        for (int i = 0; i < pullParser.getAttributeCount(); i++) {
            if ("name".equals(pullParser.getAttributeName(i)) && section != null) {
                // The title is the language name lowercased with Locale.ENGLISH, so callers
                // comparing it with a language tag must lowercase that tag too.
                title = pullParser.getAttributeValue(i).toLowerCase(Locale.ENGLISH);
            }
        }
        return title;
    }
}
