/*
 * Keeps one notification tip (order, color, default language and per-language texts) cached in
 * memory and stored as an XML file in the app's private files directory. saveTip first wipes every
 * stored tip file and the cache. It then picks the Tip from a NotifyTip whose order matches the
 * given id, stamps it with the version list, writes it to XML and caches it. getColor and
 * getCurrentLanguage read through getTip. getTip reuses the cache only while its version list
 * equals the current notify-rule key; otherwise it re-parses through TipXmlParser.
 */
package com.hihonor.android.tallavex.notify.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import androidx.annotation.Nullable;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.notify.bean.NotifyTip;
import com.hihonor.android.tallavex.notify.bean.Tip;
import com.hihonor.android.tallavex.notify.bean.TipLanguage;
import com.hihonor.android.tallavex.notify.parse.TipXmlParser;
import com.hihonor.android.tallavex.notify.utils.NotifyRuleHelper;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.FirmwareChangeLogPresenter;
import com.hihonor.android.tallavex.util.log.OucLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * 管理凭据提示的单例
 */
public class NotifyTipManager {
    /**
     * Created lazily by getInstance, which holds the class lock; getTip and saveTip lock on this
     * instance instead.
     */
    private static NotifyTipManager instance = null;
    /**
     * Cached tip, or null when nothing is loaded or it was just cleared; its version list decides
     * whether getTip may reuse it.
     */
    private Tip tip = null;

    private NotifyTipManager() {
    }

    /**
     * Deletes every regular file in the files directory whose name ends with the tip suffix,
     * whatever key prefix it has, so files written under earlier rule keys go too. A failed delete
     * is only logged; an IOException from getCanonicalPath ends the whole loop.
     */
    private void deleteLocalTipFiles() {
        try {
            String dirPath = TallaVexApplication.getInstance().getFilesDir().getCanonicalPath();
            if (TextUtils.isEmpty(dirPath)) {
                OucLog.error("NOTI_OUC", "clearLocalTipXML dirPath is empty");
                return;
            }
            File dir = new File(dirPath);
            if (!dir.exists()) {
                OucLog.error("NOTI_OUC", "clearLocalTipXML dirPath is not exists");
                return;
            }
            File[] files = dir.listFiles();
            if (files == null) {
                OucLog.error("NOTI_OUC", "clearLocalTipXML files is null");
                return;
            }
            for (File file : files) {
                if (file == null) {
                    continue;
                }
                if (file.isFile() && file.exists() && file.getName().endsWith("_notifyTip.xml")) {
                    boolean isDelete = file.delete();
                    OucLog.info("NOTI_OUC",
                            "deleteFile path is " + file.getCanonicalPath() + " -- isDelete: " + isDelete);
                }
            }
        } catch (IOException e) {
            OucLog.error("NOTI_OUC", "clearLocalTipXML IOException");
        }
    }

    /**
     * Files are removed before the cache is dropped, and saveTip calls this first, so even a
     * rejected save leaves neither a stale file nor a stale cached tip.
     */
    private void clearTip() {
        deleteLocalTipFiles();
        tip = null;
    }

    /**
     * 获取此类的单例实例
     *
     * @return 此类实例
     */
    public synchronized static NotifyTipManager getInstance() {
        if (instance == null) {
            instance = new NotifyTipManager();
        }
        return instance;
    }

    /**
     * 获得凭据提示实例。 如果全局变量初始化过且版本匹配,则直接返回该变量；否则先从本地xml文件获取凭据提示信息并返回。
     *
     * @return 凭据提示实例
     */
    @Nullable
    private synchronized Tip getTip() {
        // The same rule key is used for validity here and for the file name in getTipFileName.
        String versionIdList = NotifyRuleHelper.getNotifyRuleKey();
        // Fast path: the cached tip is returned only when the key is non-empty and matches the
        // tip's version list.
        if (tip != null && !TextUtils.isEmpty(versionIdList) && !needsReload(versionIdList)) {
            OucLog.debug("NOTI_OUC", "getTip:tip has been initialized");
            return tip;
        }
        // An empty key yields null even if a tip is cached.
        if (TextUtils.isEmpty(versionIdList)) {
            OucLog.info("NOTI_OUC", "getTip versionIdList is empty");
            return null;
        }
        if (needsReload(versionIdList)) {
            // The parser's result replaces the cache, whether or not it is null.
            tip = TipXmlParser.parseTipFromXml();
            OucLog.info("NOTI_OUC", "getTip parse local tip xml");
            return tip;
        }
        return tip;
    }

    /**
     * Maps both null and empty input to "", so the serializer's text and attribute calls never get
     * null.
     */
    private String nullToEmpty(String data) {
        return (TextUtils.isEmpty(data)) ? "" : data;
    }

    /**
     * The comparison ignores case: a cached version list "ab" with key "AB" needs no reload, while
     * a null tip always does.
     */
    private boolean needsReload(String versionIdList) {
        return tip == null || !versionIdList.equalsIgnoreCase(tip.getVersionList());
    }

    /**
     * Writes nothing when the tip has no languages, yet saveTip still caches that tip. The
     * document is built fully in memory first, so a serializer failure happens before any file is
     * opened.
     */
    private void saveTipToXml(Tip tip) {
        OucLog.info("NOTI_OUC", "saveTip to xml start");
        List<TipLanguage> languages = tip.getLanguages();
        if (languages == null || languages.isEmpty()) {
            OucLog.info("NOTI_OUC", "languages is empty");
            return;
        }
        XmlSerializer xmlSerializer = Xml.newSerializer();
        ByteArrayOutputStream byteArrayOutputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            xmlSerializer.setOutput(byteArrayOutputStream, "UTF-8");
            xmlSerializer.startDocument("UTF-8", true);
            // These element names define the stored layout: a tip root holding order, color and
            // default, then one language element per non-null entry, with a name attribute and
            // five text children.
            xmlSerializer.startTag(null, "tip");
            xmlSerializer.startTag(null, "order");
            xmlSerializer.text(nullToEmpty(tip.getOrder()));
            xmlSerializer.endTag(null, "order");
            xmlSerializer.startTag(null, "color");
            xmlSerializer.text(nullToEmpty(tip.getColor()));
            xmlSerializer.endTag(null, "color");
            xmlSerializer.startTag(null, "default");
            xmlSerializer.text(nullToEmpty(tip.getDefaultLanguage()));
            xmlSerializer.endTag(null, "default");
            for (TipLanguage tipLanguage : languages) {
                if (tipLanguage == null) {
                    OucLog.info("NOTI_OUC", "tipLanguage is null continue");
                    continue;
                }
                xmlSerializer.startTag(null, "language");
                xmlSerializer.attribute(null, "name", nullToEmpty(tipLanguage.getLanguageName()));
                xmlSerializer.startTag(null, "downloadtip");
                xmlSerializer.text(nullToEmpty(tipLanguage.getDownloadTip()));
                xmlSerializer.endTag(null, "downloadtip");
                xmlSerializer.startTag(null, "downloadtip-detail");
                xmlSerializer.text(nullToEmpty(tipLanguage.getDownloadTipDetail()));
                xmlSerializer.endTag(null, "downloadtip-detail");
                xmlSerializer.startTag(null, "installtip");
                xmlSerializer.text(nullToEmpty(tipLanguage.getInstallTip()));
                xmlSerializer.endTag(null, "installtip");
                xmlSerializer.startTag(null, "installtip-detail");
                xmlSerializer.text(nullToEmpty(tipLanguage.getInstallTipDetail()));
                xmlSerializer.endTag(null, "installtip-detail");
                xmlSerializer.startTag(null, "checktip");
                xmlSerializer.text(nullToEmpty(tipLanguage.getCheckTip()));
                xmlSerializer.endTag(null, "checktip");
                xmlSerializer.endTag(null, "language");
            }
            xmlSerializer.endTag(null, "tip");
            xmlSerializer.endDocument();
            // The file name comes from the current rule key at write time, not from the version
            // list stamped on the tip.
            String fileName = getTipFileName();
            // With MODE_PRIVATE, openFileOutput replaces any existing file of the same name.
            fileOutputStream = TallaVexApplication.getInstance().openFileOutput(fileName, Context.MODE_PRIVATE);
            fileOutputStream.write(byteArrayOutputStream.toByteArray());
            fileOutputStream.flush();
        } catch (IOException e) {
            OucLog.error("NOTI_OUC", "saveTipToXML Exception");
        } finally {
            // Both streams are closed in finally, so the file handle is released even when a write
            // throws.
            CommonUtils.closeStream(byteArrayOutputStream, "saveTipToXML");
            CommonUtils.closeStream(fileOutputStream, "saveTipToXML");
        }
    }

    /**
     * 根据凭据提示实例返回提示信息颜色
     *
     * @return String
     */
    public String getColor() {
        // Returns "" when no tip is available for the current key.
        Tip tip = getTip();
        if (tip == null) {
            return "";
        }
        return tip.getColor();
    }

    /**
     * 取得当前语言下的凭据提示实例
     *
     * @return TipLanguage
     */
    @Nullable
    public TipLanguage getCurrentLanguage() {
        Tip tip = getTip();
        if (tip == null) {
            return null;
        }
        List<TipLanguage> languages = tip.getLanguages();
        TipLanguage currentTipLanguage = null;
        if (languages == null || languages.isEmpty()) {
            OucLog.error("NOTI_OUC", "getCurrentTipLanguage is empty");
            return null;
        }
        // Selection rule: the first entry whose name matches the device language wins at once.
        // Otherwise the last entry matching the default language is kept. Example: entries [en,
        // zh] with default en; a device choosing zh gets zh, fr gets en, and if default were de,
        // fr would get null.
        String defaultLanguage = tip.getDefaultLanguage();
        String myLanguage = FirmwareChangeLogPresenter.getInstance().chooseLanguage();
        for (TipLanguage elem : languages) {
            if (elem == null) {
                continue;
            }
            String languageName = elem.getLanguageName();
            // Entries with no name can match neither language, so they are skipped.
            if (TextUtils.isEmpty(languageName)) {
                continue;
            }
            if (languageName.equalsIgnoreCase(myLanguage)) {
                OucLog.info("NOTI_OUC", "getCurrentTipLanguage languages is " + languageName);
                return elem;
            }
            if (languageName.equalsIgnoreCase(defaultLanguage)) {
                OucLog.info("NOTI_OUC", "getCurrentTipLanguage defaultLanguage is " + defaultLanguage);
                currentTipLanguage = elem;
            }
        }
        return currentTipLanguage;
    }

    /**
     * 凭据xml文件名字
     *
     * @return 文件名字
     */
    public String getTipFileName() {
        // Uses the same suffix that deleteLocalTipFiles matches, so every file written here is
        // removed by the next clear.
        return NotifyRuleHelper.getNotifyRuleKey() + "_notifyTip.xml";
    }

    /**
     * 保存已发布的凭据信息。 首先删除本地凭据xml文件和全局变量，然后保存凭据信息到xml文件和全局变量中。
     *
     * @param versionIdList 版本id列表
     * @param tipId         tip id
     * @param notifyTip     notifyTip
     */
    public synchronized void saveTip(String versionIdList, String tipId, @Nullable NotifyTip notifyTip) {
        // Clearing runs before validation, so a call with null or empty arguments still erases the
        // stored and cached tip.
        clearTip();
        if (notifyTip == null || TextUtils.isEmpty(versionIdList) || TextUtils.isEmpty(tipId)) {
            OucLog.error("NOTI_OUC", "saveTip notifyTip or versionIdList or tipId is empty");
            return;
        }
        List<Tip> tips = notifyTip.getTips();
        if (tips == null || tips.isEmpty()) {
            OucLog.info("NOTI_OUC", "saveTip tips is empty");
            return;
        }
        for (Tip tipElem : tips) {
            if (tipElem == null) {
                OucLog.info("NOTI_OUC", "saveTip tip is null");
                continue;
            }
            // Only the first tip whose order equals tipId, ignoring case, is saved; if none match,
            // the manager stays empty.
            if (tipId.equalsIgnoreCase(tipElem.getOrder())) {
                // Stamping the version list lets needsReload accept this tip while the rule key
                // equals versionIdList.
                tipElem.setVersionList(versionIdList);
                saveTipToXml(tipElem);
                // The tip is cached even when the XML write failed or was skipped.
                tip = tipElem;
                return;
            }
        }
    }
}
