/*
 * Builds a Tip from a multi-language tip XML kept in the app's private files directory, whose name
 * comes from NotifyTipManager. The method first checks that the file exists, sets the version list
 * from NotifyRuleHelper, then streams through the document. It fills the top-level order, color
 * and default language, plus one TipLanguage per language element. A Tip is returned in every
 * case: empty if the file is absent, and filled only as far as parsing got if an exception occurs.
 */
package com.hihonor.android.tallavex.notify.parse;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.notify.bean.Tip;
import com.hihonor.android.tallavex.notify.bean.TipLanguage;
import com.hihonor.android.tallavex.notify.manager.NotifyTipManager;
import com.hihonor.android.tallavex.notify.utils.NotifyRuleHelper;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.log.OucLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 解析xml文件
 */
public final class TipXmlParser {
    private static final String TAG = "NOTI_OUC";

    private static final String TAG_TIP = "tip";

    private static final String TAG_ORDER = "order";

    private static final String TAG_COLOR = "color";

    private static final String TAG_DEFAULT = "default";

    private static final String TAG_LANGUAGE = "language";

    private static final String TAG_DOWNLOADTIP = "downloadtip";

    private static final String TAG_DOWNLOADTIP_DETAIL = "downloadtip-detail";

    private static final String TAG_INSTALLTIP = "installtip";

    private static final String TAG_INSTALLTIP_DETAIL = "installtip-detail";

    private static final String TAG_CHECKTIP = "checktip";

    /**
     * Holds only static methods, so instances are never created.
     */
    private TipXmlParser() {

    }

    /**
     * Joins the canonical files-directory path with fileName and checks that the file exists. An
     * IOException from resolving the path is logged and reported as false.
     */
    private static boolean isTipXmlPresent(final String fileName) {
        String dirPath;
        Context appContext = TallaVexApplication.getInstance();
        try {
            dirPath = appContext.getFilesDir().getCanonicalPath();
            if (TextUtils.isEmpty(dirPath)) {
                OucLog.debug(TAG, "isExistTipXml xml is not exist, not support HM, dirPath is empty or null");
                return false;
            }
            File file = new File(dirPath + File.separator + fileName);
            if (file.exists()) {
                OucLog.debug(TAG, "isExistTipXml xml is exist localTipPath : " + file.getCanonicalPath());
                return true;
            }
        } catch (IOException e) {
            OucLog.error(TAG, "isExistTipXml exception");
        }
        OucLog.debug(TAG, "isExistTipXml xml is not exist, not support HM");
        return false;
    }

    /**
     * 解析多语言的xml文件
     *
     * @return tip
     */
    public static Tip parseTipFromXml() {
        Tip tipInfo = new Tip();
        String fileName = NotifyTipManager.getInstance().getTipFileName();
        OucLog.debug(TAG, "parseTipFromXml fileName is " + fileName);
        boolean exists = isTipXmlPresent(fileName);
        // An absent file gives a fresh Tip with no version list set.
        if (!exists) {
            OucLog.info(TAG, "parseTipFromXml path is empty");
            return tipInfo;
        }
        OucLog.info(TAG, "parseTipFromXml begin");
        // Set before parsing, so the version list is present even if parsing later fails.
        tipInfo.setVersionList(NotifyRuleHelper.getNotifyRuleKey());
        FileInputStream fr = null;
        List<TipLanguage> languages = new ArrayList<>();
        TipLanguage language = null;
        try {
            // openFileInput reads from the same files directory the existence check used; it
            // rejects names that contain a path separator.
            fr = TallaVexApplication.getInstance().openFileInput(fileName);
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            if (parser == null) {
                return tipInfo;
            }
            parser.setInput(fr, null);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagName = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (TAG_ORDER.equalsIgnoreCase(tagName)) {
                            tipInfo.setOrder(parser.nextText());
                        } else if (TAG_COLOR.equalsIgnoreCase(tagName)) {
                            tipInfo.setColor(parser.nextText());
                        } else if (TAG_DEFAULT.equalsIgnoreCase(tagName)) {
                            tipInfo.setDefaultLanguage(parser.nextText());
                        } else if (TAG_LANGUAGE.equalsIgnoreCase(tagName)) {
                            language = new TipLanguage();
                            language.setLanguageName(parser.getAttributeValue(null, "name"));
                        } else if (TAG_DOWNLOADTIP.equalsIgnoreCase(tagName)) {
                            // Tip texts that appear outside any language element are ignored.
                            if (language != null) {
                                language.setDownloadTip(parser.nextText());
                            }
                        } else if (TAG_DOWNLOADTIP_DETAIL.equalsIgnoreCase(tagName)) {
                            if (language != null) {
                                language.setDownloadTipDetail(parser.nextText());
                            }
                        } else if (TAG_INSTALLTIP.equalsIgnoreCase(tagName)) {
                            if (language != null) {
                                language.setInstallTip(parser.nextText());
                            }
                        } else if (TAG_INSTALLTIP_DETAIL.equalsIgnoreCase(tagName)) {
                            if (language != null) {
                                language.setInstallTipDetail(parser.nextText());
                            }
                        } else if (TAG_CHECKTIP.equalsIgnoreCase(tagName)) {
                            if (language != null) {
                                language.setCheckTip(parser.nextText());
                            }
                        } else {
                            OucLog.debug(TAG, "eventType : START_TAG");
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (TAG_TIP.equalsIgnoreCase(tagName)) {
                            // The languages list is attached only when the closing tip tag is
                            // seen. A document without a tip root leaves the Tip's languages
                            // unset, even though languages were collected.
                            tipInfo.setLanguages(languages);
                        } else if (TAG_LANGUAGE.equalsIgnoreCase(tagName)) {
                            // Each closing language tag adds the current TipLanguage, so the list
                            // keeps document order.
                            languages.add(language);
                        } else {
                            OucLog.debug(TAG, "eventType : END_TAG");
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
            // The finally block closes the stream before this value is returned.
            return tipInfo;
        } catch (XmlPullParserException e) {
            OucLog.error(TAG, "getTipFromXml Exception is " + e.getMessage());
        } catch (IOException e) {
            OucLog.error(TAG, "getTipFromXml Exception");
        } finally {
            CommonUtils.closeStream(fr, "getTipFromXml");
        }
        // Reached after a parse or IO error, returning whatever fields were set before the
        // failure.
        return tipInfo;
    }
}
