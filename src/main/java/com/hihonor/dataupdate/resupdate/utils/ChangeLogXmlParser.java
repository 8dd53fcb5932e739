/*
 * Parses a changelog XML stream into a ChangeLogPage of language groups, each holding feature
 * modules with their feature texts, then picks one group and writes the texts of its matching
 * modules into a UI bean. parseChangeLog runs a pull-parser loop that keeps the current language
 * group, module and feature list in local variables. Start tags create these objects, and end tags
 * attach them to their parents; readFeatureModuleAttributes and parseFeature each handle one
 * features or feature element. matchLanguage picks a group by the explicit language, then the
 * device language, then the default-language name. fillFeatureContent walks that group's modules,
 * and appendFeatureContent keeps only the modules whose status equals the given condition.
 */
package com.hihonor.dataupdate.resupdate.utils;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.hihonor.basemodule.changelog.ChangeLogPage;
import com.hihonor.basemodule.changelog.Feature;
import com.hihonor.basemodule.changelog.FeatureModuleRes;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.FileUtils;
import com.hihonor.basemodule.utils.IoUtils;
import com.hihonor.basemodule.changelog.ChangeLogPage.ModuleGroup;
import app.resource.ui.ResourceItemUiBean;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * ChangeLog.xmlParser This class fills in the resource update changelog
 *
 */
public class ChangeLogXmlParser {

    public static final String STATUS_UPDATING = "updating";

    public static final String STATUS_NOT_UPDATING = "not_updating";

    public static final String STATUS_DEFAULT = "default";

    private static final String TAG = "HnUpdateService";
    private static final String RES_TAG = "RES_OUC";

    private static final String ROOT_TAG = "root";
    private static final String DEFAULT_LANGUAGE_TAG = "default-language";
    private static final String LANGUAGE_TAG = "language";
    private static final String NAME_ATTR = "name";
    private static final String FEATURES_TAG = "features";
    private static final String FEATURE_TAG = "feature";
    private static final String TITLE_ATTR = "title";
    private static final String MODULE_ATTR = "module";
    private static final String STATUS_ATTR = "status";

    /**
     * Reads the title attribute (empty if absent), then nextText consumes the element's text and
     * leaves the parser on </feature>. Every feature after the first in a list gets a
     * line-separator prefix, so concatenation later yields one entry per line: "A" then "B" become
     * "A" and "\nB", joined as "A\nB". A null list (a feature outside any features element) gets a
     * new list, which is why the caller must reassign the return value.
     */
    private static List<Feature> parseFeature(
            XmlPullParser pullParser, List<Feature> featureList)
            throws IOException, XmlPullParserException {
        Feature fea = new Feature();
        String title = "";
        String content;
        final int length = pullParser.getAttributeCount();
        for (int i = 0; i < length; i++) {
            String attributeName = pullParser.getAttributeName(i);
            String attributeValue = pullParser.getAttributeValue(i);
            if (TITLE_ATTR.equals(attributeName)) {
                title = attributeValue;
            }
        }
        if (featureList != null && !featureList.isEmpty()) {
            content = System.lineSeparator() + pullParser.nextText();
        } else {
            content = pullParser.nextText();
        }
        fea.setTitle(title);
        fea.setContent(content);
        if (featureList == null) {
            featureList = new ArrayList<>();
        }
        featureList.add(fea);
        return featureList;
    }

    /**
     * Copies the module, type and status attributes into the module object. When there is no
     * enclosing language group, the attributes are not read and all three fields are set to empty
     * strings. Attribute names are matched case-sensitively, and unknown ones are only logged.
     */
    private static void readFeatureModuleAttributes(
            XmlPullParser pullParser,
            ModuleGroup languageGroup,
            FeatureModuleRes featureModuleRes) {
        final int length = pullParser.getAttributeCount();
        String featureModuleName = "";
        String featureModuleStatus = "";
        String featureModuleType = "";

        if (languageGroup != null && length > 0) {
            for (int i = 0; i < length; i++) {
                String attributeName = pullParser.getAttributeName(i);
                String attributeValue = pullParser.getAttributeValue(i);
                if (MODULE_ATTR.equals(attributeName)) {
                    featureModuleName = attributeValue;
                } else if ("type".equals(attributeName)) {
                    featureModuleType = attributeValue;
                } else if (STATUS_ATTR.equals(attributeName)) {
                    featureModuleStatus = attributeValue;
                } else {
                    LogUtil.logDebug(TAG,
                            "buildChangeLogXml attributeName = " + attributeName);
                }
            }
        }
        featureModuleRes.setModule(featureModuleName);
        featureModuleRes.setStatus(featureModuleStatus);

        if (featureModuleType == null) {
            LogUtil.logDebug(TAG, "buildChangeLogXml/ type is null");
        }
        featureModuleRes.setFeatureModuleType(featureModuleType);
    }

    /**
     * Expected shape: root containing default-language[name] and language[name], language
     * containing features[module,type,status], and features containing feature[title] text. Tag
     * names match case-insensitively. Returns null for a null stream, a parser that cannot be
     * created, or a document whose </root> is never reached.
     */
    @Nullable
    public static ChangeLogPage parseChangeLog(InputStream inputStream) {
        // parse changelog
        ChangeLogPage changeLogPage = null;
        if (inputStream == null) {
            LogUtil.logError(TAG, "buildFeatureChangeLogXml is null");
            return null;
        }
        changeLogPage = new ChangeLogPage();
        ChangeLogPage.ModuleGroup languageGroup = null;
        FeatureModuleRes featureModuleRes = null;
        List<ModuleGroup> groupList = null;
        List<Feature> featureList = null;
        LogUtil.logDebug(TAG, "buildChangeLogXml begin");
        // set once the closing root tag has been reached
        boolean rootTag = false;
        try {
            XmlPullParser pullParser = XmlPullParserFactory.newInstance().newPullParser();
            if (pullParser == null) {
                LogUtil.logError(TAG, "parser exception,pullParser is null");
                return null;
            }
            // A null encoding lets the parser detect the encoding from the XML declaration or byte
            // order mark.
            pullParser.setInput(inputStream, null);
            int event = pullParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                // getName is null for non-tag events, so every comparison below puts the constant
                // first, which is null-safe.
                String nodeName = pullParser.getName();
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if (ROOT_TAG.equalsIgnoreCase(nodeName)) {
                            LogUtil.logDebug(TAG, ROOT_TAG);
                        } else if (DEFAULT_LANGUAGE_TAG.equalsIgnoreCase(nodeName)) {
                            int length = pullParser.getAttributeCount();
                            for (int i = 0; i < length; i++) {
                                String attributeName = pullParser.getAttributeName(i);
                                if (NAME_ATTR.equals(attributeName)) {
                                    // Language names are lowercased with Locale.ENGLISH so that a
                                    // locale-specific rule cannot change the result; later
                                    // matching against these names relies on the lowercase form.
                                    String languageName = pullParser.getAttributeValue(i)
                                            .toLowerCase(Locale.ENGLISH);
                                    changeLogPage.setTitle(languageName);
                                }
                            }
                        } else if (LANGUAGE_TAG.equalsIgnoreCase(nodeName)) {
                            // A new group becomes current here, but it is added to groupList only
                            // at its end tag.
                            languageGroup = new ChangeLogPage.ModuleGroup();
                            languageGroup.setModules(new ArrayList<>());
                            int length = pullParser.getAttributeCount();
                            for (int i = 0; i < length; i++) {
                                String attributeName = pullParser.getAttributeName(i);
                                if (NAME_ATTR.equals(attributeName)) {
                                    String languageName = pullParser.getAttributeValue(i)
                                            .toLowerCase(Locale.ENGLISH);
                                    languageGroup.setName(languageName);
                                }
                            }
                        } else if (FEATURES_TAG.equalsIgnoreCase(nodeName)) {
                            // Each features element starts a fresh list and module, which are
                            // attached to the current language group only at </features>.
                            featureList = new ArrayList<>();
                            featureModuleRes = new FeatureModuleRes();
                            readFeatureModuleAttributes(pullParser, languageGroup, featureModuleRes);
                        } else if (FEATURE_TAG.equalsIgnoreCase(nodeName)) {
                            // Must reassign, because parseFeature creates the list when none
                            // exists.
                            featureList = parseFeature(pullParser, featureList);
                        } else {
                            LogUtil.logDebug(TAG,
                                    "buildChangeLogXml nodeName = " + nodeName);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (ROOT_TAG.equalsIgnoreCase(nodeName)) {
                            // If no language element was closed, the groups stay null, and
                            // matchLanguage later returns null for this page.
                            changeLogPage.setGroups(groupList);
                            rootTag = true;
                        } else if (LANGUAGE_TAG.equalsIgnoreCase(nodeName)) {
                            if (groupList == null) {
                                groupList = new ArrayList<>();
                            }
                            groupList.add(languageGroup);
                        } else if (FEATURES_TAG.equalsIgnoreCase(nodeName)) {
                            // Features elements outside any language group are dropped.
                            if (languageGroup != null) {
                                languageGroup.getModules().add(featureModuleRes);
                                if (featureModuleRes != null) {
                                    featureModuleRes.setFeatureList(featureList);
                                }
                            }
                        } else {
                            LogUtil.logDebug(TAG,
                                    "buildChangeLogXml nodeName = " + nodeName);
                        }
                        break;
                    default:
                        break;
                }
                // After a feature element, nextText has already moved the parser onto </feature>,
                // so this call steps past that end tag.
                event = pullParser.next();
            }
        } catch (IOException exception) {
            LogUtil.logError(TAG, "buildFileListXml IOException");
        } catch (NumberFormatException | XmlPullParserException exception) {
            LogUtil.logError(TAG,
                    "buildFileListXml Exception NumberFormatException or XmlPullParserException");
        } finally {
            // Runs on success and on every caught error, so the caller's stream is closed whenever
            // parsing was attempted.
            FileUtils.closeQuietly(inputStream, "buildFeatureChangeLogXml closeInputStream");
        }
        // A document that is malformed or cut off before </root> yields null rather than a partial
        // page. An error after </root> still returns the page.
        if (!rootTag) {
            return null;
        }
        return changeLogPage;
    }

    /**
     * Encodes the string as UTF-8, parses it, and passes an empty language, so only the
     * device-language and default-language fallbacks apply. The Optional is empty on a null
     * context, an empty string, a parse failure, or when no group matches.
     */
    public static Optional<ChangeLogPage.ModuleGroup> matchLanguageFromXml(Context context,
            String changelogXml) {
        if (context == null || TextUtils.isEmpty(changelogXml)) {
            LogUtil.logError(TAG, "has parameter null");
            return Optional.empty();
        }
        return Optional.ofNullable(matchLanguage("",
            parseChangeLog(new ByteArrayInputStream(changelogXml.getBytes(StandardCharsets.UTF_8)))));
    }

    /**
     * Returns the first non-null group whose name exactly equals IoUtils.chooseLanguage();
     * otherwise it returns the group named by default-language. For example, with groups "en" and
     * "zh-cn", default "en" and device "fr", the result is "en". The match is case-sensitive
     * against the lowercased names, so a device value with capitals never matches here. Expects
     * getGroups() to be non-null, which matchLanguage checks.
     */
    @Nullable
    private static ChangeLogPage.ModuleGroup selectLanguageForDevice(
            ChangeLogPage changelog) {
        String defaultLanguage;
        if (changelog == null) {
            // get feature when success but changelog is null
            LogUtil.logDebug(TAG, "getFeatureWhenSuccess but changelog is null");
            return null;
        }
        defaultLanguage = changelog.getTitle();
        LogUtil.logDebug(TAG, " default: " + defaultLanguage);
        String deviceLanguage;
        deviceLanguage = IoUtils.chooseLanguage();
        // choose language,show changelog info for current System Language
        List<ChangeLogPage.ModuleGroup> groupList = changelog.getGroups();
        ChangeLogPage.ModuleGroup languageGroup =
                groupList.stream().filter(Objects::nonNull)
                        .filter(moduleGroup -> isDeviceLanguage(deviceLanguage, moduleGroup))
                        .findFirst().orElse(null);
        if (languageGroup != null) {
            LogUtil.logDebug(TAG, "matchDeviceLanguage==" + languageGroup.getName());
            return languageGroup;
        }

        // choose language,show changelog info for default
        languageGroup = groupList.stream().filter(Objects::nonNull)
                .filter(moduleGroup -> isDefaultLanguage(changelog, moduleGroup))
                .findFirst().orElse(null);
        LogUtil.logDebug(TAG,
                "defaultLanguage==" + (languageGroup != null ? languageGroup.getName() : null));
        return languageGroup;
    }

    /**
     * An explicit language is compared case-insensitively, so "ZH-CN" selects group "zh-cn". If no
     * group matches, or the language is empty, selection falls back to selectLanguageForDevice.
     * Returns null when the page or its group list is null.
     */
    @Nullable
    public static ChangeLogPage.ModuleGroup matchLanguage(String language,
            ChangeLogPage changelog) {
        if (changelog == null || changelog.getGroups() == null) {
            LogUtil.logError(TAG, "getMatchLanguage is null");
            return null;
        }
        ChangeLogPage.ModuleGroup moduleGroup;
        if (TextUtils.isEmpty(language)) {
            moduleGroup = selectLanguageForDevice(changelog);
        } else {
            moduleGroup = changelog.getGroups().stream().filter(
                    languageGroup -> equalsLanguageIgnoreCase(language, languageGroup))
                    .findFirst().orElse(null);
            if (moduleGroup != null) {
                return moduleGroup;
            }
            moduleGroup = selectLanguageForDevice(changelog);
        }
        return moduleGroup;
    }

    private static boolean equalsLanguageIgnoreCase(String language,
            ChangeLogPage.ModuleGroup languageGroup) {
        return language.equalsIgnoreCase(languageGroup.getName());
    }

    private static boolean isDefaultLanguage(ChangeLogPage changelog,
            ChangeLogPage.ModuleGroup languageGroup) {
        // If default-language had no name attribute, the title is null and no group matches.
        return changelog.getTitle() != null && changelog.getTitle().equals(languageGroup.getName());
    }

    private static boolean isDeviceLanguage(String deviceLanguage,
            ChangeLogPage.ModuleGroup languageGroup) {
        // A null device language matches nothing, which sends selection on to the default
        // language.
        return deviceLanguage != null && deviceLanguage.equals(languageGroup.getName());
    }

    /**
     * Skips a module whose status differs from conditionValue, and a module whose type is "end".
     * Otherwise it joins the module's feature contents, which already carry line separators from
     * parsing, and stores the result on the bean. Each qualifying module overwrites the bean's
     * value, so with several matches the last one in document order wins. conditionValue must be
     * non-null.
     */
    private static void appendFeatureContent(FeatureModuleRes featureModuleRes,
            ResourceItemUiBean resourceItemUiBean, String conditionValue) {
        if (resourceItemUiBean == null) {
            return;
        }
        String featureModuleType = featureModuleRes.getFeatureModuleType();
        if (!conditionValue.equals(featureModuleRes.getStatus())) {
            // 只显示满足条件的功能变更 不满足则跳过
            return;
        }
        if ("end".equals(featureModuleType)) {
            return;
        }
        LogUtil.logDebug(RES_TAG,
                "feature module is not empty :" + featureModuleRes.getModule() + " type= "
                        + featureModuleType);
        StringBuffer sb = new StringBuffer(0);
        for (Feature feature : featureModuleRes.getFeatureList()) {
            if (feature != null) {
                sb.append(feature.getContent());
            }
        }
        // 返回升级内容 只返回该条件下的变更点
        resourceItemUiBean.setChangelogUnInstall(sb.toString());
    }

    /**
     * Visits modules in document order and skips null entries. A null group, or a group with no
     * modules, leaves the bean unchanged.
     */
    public static void fillFeatureContent(ResourceItemUiBean resourceItemUiBean,
            ChangeLogPage.ModuleGroup languageGroup, String conditionValue) {
        if (languageGroup == null) {
            LogUtil.logInfo(RES_TAG, "language is null ");
            return;
        }
        List<FeatureModuleRes> tmpFeatureList = languageGroup.getModules();
        if (tmpFeatureList == null || tmpFeatureList.isEmpty()) {
            LogUtil.logInfo(RES_TAG, "tmpFeatureList is null ");
            return;
        }
        int featurelength = tmpFeatureList.size();
        for (int i = 0; i < featurelength; i++) {
            FeatureModuleRes featureModuleRes = tmpFeatureList.get(i);
            if (featureModuleRes == null) {
                continue;
            }
            appendFeatureContent(featureModuleRes, resourceItemUiBean, conditionValue);
        }
    }
}
