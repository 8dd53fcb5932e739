/*
 * Parses an update change-log XML document into a ChangeLogDetail, picks the language section that
 * fits the device, and fills each feature module's images from icon tables declared elsewhere in
 * the same document. parseChangeLog reads the current format, where each feature module refers to
 * shared icon and img entries by id, background or img name. When it returns null, callers parse
 * the same content again with parseFirmwareChangeLog, an older layout that carries res, darkRes
 * and mirror directly on each features tag. Content comes either from an app-private file or from
 * an XML string; both public entry points end by choosing one section, by device language or by
 * the document's default language. The class keeps no fields: all state lives in locals of one
 * parse.
 */
package com.hihonor.basemodule.changelog;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ouc.update.UpdateServiceHelper;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.basemodule.utils.VendorFileUtils;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Static helpers only; each public call builds its own parser and objects, so nothing is shared
 * between calls.
 */
public class FeatureChangeLogParser {
    /**
     * Streams through the XML once, keeping the element being built in locals and attaching it to
     * its parent list when the matching end tag arrives. Returns null for a null stream, a parse
     * error before the root end tag, or a document that never closes a root element. The stream is
     * closed in every case that reaches the try block.
     */
    @Nullable
    public static ChangeLogDetail parseChangeLog(InputStream inputStream) {
        InputStream featureChangeLogInputStream = inputStream;
        if (featureChangeLogInputStream == null) {
            LogUtil.logError("HnUpdateService", "buildFeatureChangeLogXml is null");
            return null;
        }
        // Set only when the root end tag is seen, so a truncated or failing document yields null
        // and callers fall back to the older format.
        boolean isBuildXmlSuccess = false;
        ChangeLogDetail changeLogDetail = new ChangeLogDetail();
        LogUtil.logInfo("HnUpdateService", "buildChangeLogXml begin");
        // These locals hold the most recent element of each kind; end-tag handling reads them, so
        // the document must nest features inside language, and icon inside icons, for the pieces
        // to land in the right parent.
        ChangeLogDetail.Section section = null;
        FeatureModule featureModule = null;
        ChangeLogIcon lightIcon = null;
        List<ChangeLogIcon> lightIcons = null;
        List<Feature> featureList = null;
        List<ChangeLogDetail.Section> sectionList = null;
        ChangeLogIcon darkIcon = null;
        List<ChangeLogIcon> darkIcons = null;
        try {
            XmlPullParser pullParser = XmlPullParserFactory.newInstance().newPullParser();
            if (pullParser == null) {
                LogUtil.logError("HnUpdateService", "parser exception,pullParser is null");
                return null;
            }
            // A null encoding lets the pull parser work out the encoding from the stream itself.
            pullParser.setInput(featureChangeLogInputStream, null);
            int eventType = pullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = pullParser.getName();
                // The START_DOCUMENT event has no name and nothing to record, so it is skipped.
                if (eventType != XmlPullParser.START_DOCUMENT) {
                    if (eventType != XmlPullParser.START_TAG) {
                        if (eventType == XmlPullParser.END_TAG) {
                            if ("root".equalsIgnoreCase(name)) {
                                LogUtil.logInfo("HnUpdateService", "root end");
                                // Sections are attached only here. If root never closes, a fully
                                // parsed list is discarded along with the null return.
                                changeLogDetail.setSections(sectionList);
                                isBuildXmlSuccess = true;
                            } else if ("language".equalsIgnoreCase(name)) {
                                LogUtil.logInfo("HnUpdateService", "language end");
                                // Adds the section opened by the latest language start tag; the
                                // list is created lazily, so a document without language tags
                                // leaves the detail's sections null.
                                if (sectionList == null) {
                                    sectionList = new ArrayList<>();
                                }
                                sectionList.add(section);
                            } else if ("features".equalsIgnoreCase(name)) {
                                LogUtil.logInfo("HnUpdateService", "features end");
                                // The module goes into the list before its features are set. Both
                                // refer to the same object, so setting the list afterwards still
                                // reaches the section. Without an open section the module is
                                // dropped.
                                if (section != null) {
                                    section.getModules().add(featureModule);
                                    if (featureModule != null) {
                                        featureModule.setFeatureList(featureList);
                                    }
                                }
                            } else if ("icon".equalsIgnoreCase(name)
                                    || "resource".equalsIgnoreCase(name)) {
                                // Adds the icon built at the matching start tag; a document with
                                // an icon outside any icons element still gets a list created
                                // here.
                                if (lightIcons == null) {
                                    lightIcons = new ArrayList<>();
                                }
                                lightIcons.add(lightIcon);
                            } else if ("icons".equalsIgnoreCase(name)
                                    || "resources".equalsIgnoreCase(name)) {
                                // The list is created at the icons start tag and published only at
                                // its end tag, so icons outside that pair are not in the detail.
                                changeLogDetail.setIcons(lightIcons);
                            } else if ("img".equalsIgnoreCase(name)) {
                                // Same handling as icon, but the entries go to the dark list,
                                // which is later matched by img name instead of id.
                                if (darkIcons == null) {
                                    darkIcons = new ArrayList<>();
                                }
                                darkIcons.add(darkIcon);
                            } else if ("imgs".equalsIgnoreCase(name)) {
                                changeLogDetail.setDarkIcons(darkIcons);
                            } else {
                                LogUtil.logDebug("HnUpdateService", "buildChangeLogXml nodeName = "
                                        + name);
                            }
                        }
                    } else if ("root".equalsIgnoreCase(name)) {
                        LogUtil.logInfo("HnUpdateService", "root start");
                    } else if ("cleardata-flag".equalsIgnoreCase(name)) {
                        // Moves onto the element's text. For an empty element the next event is
                        // the end tag, getText gives null, and the flag becomes false. The loop's
                        // own next() then steps past this element.
                        pullParser.next();
                        changeLogDetail.setShowHeader("true".equalsIgnoreCase(pullParser.getText()));
                    } else if ("romsurvey-flag".equalsIgnoreCase(name)) {
                        pullParser.next();
                        changeLogDetail.setShowFooter("true".equalsIgnoreCase(pullParser.getText()));
                    } else if ("point-version".equalsIgnoreCase(name)) {
                        pullParser.next();
                        changeLogDetail.setShowGuide("true".equalsIgnoreCase(pullParser.getText()));
                    } else if ("default-language".equalsIgnoreCase(name)) {
                        // Stored lowercase because section titles are lowercased too;
                        // findDeviceOrDefaultLanguage compares the two with case-sensitive equals.
                        int attrCount = pullParser.getAttributeCount();
                        for (int i = 0; i < attrCount; i++) {
                            if ("name".equals(pullParser.getAttributeName(i))) {
                                changeLogDetail.setSubtitle(
                                        pullParser.getAttributeValue(i).toLowerCase(Locale.ENGLISH));
                            }
                        }
                    } else if ("language".equalsIgnoreCase(name)) {
                        LogUtil.logInfo("HnUpdateService", "language start");
                        // The modules list starts empty here so that the features end tag can
                        // always add to it.
                        section = new ChangeLogDetail.Section();
                        section.setModules(new ArrayList<>());
                        int attrCount = pullParser.getAttributeCount();
                        for (int i = 0; i < attrCount; i++) {
                            if ("name".equals(pullParser.getAttributeName(i))) {
                                section.setTitle(pullParser.getAttributeValue(i).toLowerCase(Locale.ENGLISH));
                            }
                        }
                    } else if ("features".equalsIgnoreCase(name)) {
                        LogUtil.logInfo("HnUpdateService", "features start");
                        // A new features element starts a fresh feature list, so features from
                        // earlier modules are not carried into this one.
                        featureList = new ArrayList<>();
                        featureModule = new FeatureModule();
                        parseFeatureModule(pullParser, section, featureModule);
                    } else if ("feature".equalsIgnoreCase(name)) {
                        // parseFeatureList reads the element text with nextText, which leaves the
                        // parser on the feature end tag. The loop's next() skips that end tag, so
                        // no end-tag branch ever sees "feature".
                        featureList = parseFeatureList(pullParser, featureList);
                    } else if ("icon".equalsIgnoreCase(name)
                            || "resource".equalsIgnoreCase(name)) {
                        // Attributes are read at the start tag. The icon joins the list only at
                        // the end tag, where lightIcon still points to this object.
                        lightIcon = new ChangeLogIcon();
                        parseIcon(pullParser, lightIcon);
                    } else if ("icons".equalsIgnoreCase(name)
                            || "resources".equalsIgnoreCase(name)) {
                        // Each icons or resources start replaces the list, so only the last such
                        // element survives into the detail.
                        lightIcons = new ArrayList<>();
                    } else if ("img".equalsIgnoreCase(name)) {
                        // Dark entries use the same attribute reader as light icons;
                        // setXmlLanguageIcon uses their img, res and type.
                        darkIcon = new ChangeLogIcon();
                        parseIcon(pullParser, darkIcon);
                    } else if ("imgs".equalsIgnoreCase(name)) {
                        // Each imgs start replaces the dark list, as icons does for light icons.
                        darkIcons = new ArrayList<>();
                    } else {
                        LogUtil.logDebug("HnUpdateService", "buildChangeLogXml nodeName = " + name);
                    }
                }
                // Advances one event. Branches that call next or nextText themselves have already
                // moved the parser inside the current element.
                eventType = pullParser.next();
            }
        } catch (IOException e) {
            LogUtil.logError("HnUpdateService", "buildFileListXml IOException");
        } catch (NumberFormatException | XmlPullParserException e) {
            LogUtil.logError("HnUpdateService", "buildFileListXml"
                    + " Exception NumberFormatException or XmlPullParserException");
        } finally {
            // Runs on success and on every caught exception, so callers must not reuse the stream
            // afterwards.
            VendorFileUtils.closeQuietly(featureChangeLogInputStream,
                    "buildFeatureChangeLogXml closeInputStream");
        }
        // Returns null whenever root never closed, including after a caught exception, even if
        // sections were gathered.
        if (!isBuildXmlSuccess) {
            LogUtil.logInfo("HnUpdateService", "isBuildXmlSuccess return");
            return null;
        }
        return changeLogDetail;
    }

    /**
     * Builds one Feature from the title and img attributes and the element's text, then appends it
     * to the given list, creating the list if it is null. Returns the list it appended to.
     */
    @NonNull
    private static List<Feature> parseFeatureList(XmlPullParser pullParser,
            List<Feature> featureList) throws IOException, XmlPullParserException {
        Feature children = new Feature();
        String title = "";
        String img = "";
        int attcount = pullParser.getAttributeCount();
        String attributeName;
        String attributeValue;
        for (int i = 0; i < attcount; i++) {
            attributeName = pullParser.getAttributeName(i);
            attributeValue = pullParser.getAttributeValue(i);
            if ("title".equals(attributeName)) {
                title = attributeValue;
            } else if ("img".equals(attributeName)) {
                img = attributeValue;
            } else {
                LogUtil.logInfo("HnUpdateService", "buildFeatureList attributeName = "
                        + attributeName);
            }
        }
        String content;
        // A feature with no title that follows earlier features gets a line separator before its
        // text. Example: features "A" (titled) then "B" (untitled) give contents "A" and line
        // separator plus "B". The first feature never gets the prefix.
        if (featureList != null && !featureList.isEmpty()) {
            if (TextUtils.isEmpty(title)) {
                content = System.lineSeparator() + pullParser.nextText();
            } else {
                content = pullParser.nextText();
            }
        } else {
            content = pullParser.nextText();
        }
        children.setTitle(title);
        children.setImg(img);
        children.setContent(content);
        // Covers a feature tag outside any features element, where the caller's list was never
        // created.
        if (featureList == null) {
            featureList = new ArrayList<>();
        }
        featureList.add(children);
        return featureList;
    }

    /**
     * Copies the features tag's attributes into the module. Missing attributes become empty
     * strings, not null. The "packageName" attribute is accepted and ignored.
     */
    private static void parseFeatureModule(XmlPullParser pullParser, ChangeLogDetail.Section section,
            FeatureModule featureModule) {
        int attcount = pullParser.getAttributeCount();
        String img = "";
        String id = "";
        String type = "";
        String title = "";
        String backgroud = "";
        String attributeName;
        String attributeValue;
        // When no language section is open, attributes are not read and the module keeps only
        // empty strings. The features end tag then drops the module anyway.
        if (section != null && attcount > 0) {
            for (int i = 0; i < attcount; i++) {
                attributeName = pullParser.getAttributeName(i);
                attributeValue = pullParser.getAttributeValue(i);
                if ("module".equals(attributeName)) {
                    title = attributeValue;
                } else if ("type".equals(attributeName)) {
                    type = attributeValue;
                } else if ("packageName".equals(attributeName)) {
                    // packageName is not used
                } else if ("backgroud".equals(attributeName)) {
                    backgroud = attributeValue;
                } else if ("id".equalsIgnoreCase(attributeName)) {
                    id = attributeValue;
                } else if ("img".equalsIgnoreCase(attributeName)) {
                    img = attributeValue;
                } else {
                    LogUtil.logDebug("HnUpdateService", "buildChangeLogXml attributeName = "
                            + attributeName);
                }
            }
        }
        // The "module" attribute becomes the module name. The "type" attribute later picks between
        // the background and the id as the key in setXmlLanguageIcon.
        featureModule.setModule(title);
        featureModule.setId(id);
        if (type == null) {
            LogUtil.logDebug("HnUpdateService", "buildChangeLogXml/ type is null");
        }
        featureModule.setFeatureModuleType(type);
        featureModule.setBackGround(backgroud);
        featureModule.setImg(img);
    }

    /**
     * Reads one icon or img tag's attributes into the given icon. It serves both light and dark
     * entries despite the parameter name.
     */
    private static void parseIcon(XmlPullParser pullParser, ChangeLogIcon lightIcon) {
        int attcount = pullParser.getAttributeCount();
        String res = "";
        String id = "";
        String darkRes = "";
        String mirror = "";
        String img = "";
        String type = "";
        for (int i = 0; i < attcount; i++) {
            String attributeName = pullParser.getAttributeName(i);
            String attributeValue = pullParser.getAttributeValue(i);
            if ("id".equals(attributeName)) {
                id = attributeValue;
            } else if ("res".equals(attributeName)) {
                res = attributeValue;
            } else if ("darkRes".equals(attributeName)) {
                darkRes = attributeValue;
            } else if ("mirror".equals(attributeName)) {
                mirror = attributeValue;
            } else if ("img".equals(attributeName)) {
                img = attributeValue;
            } else if ("type".equals(attributeName)) {
                type = attributeValue;
            } else {
                LogUtil.logDebug("HnUpdateService", "buildChangeLogXml icon attributeName = "
                        + attributeName);
            }
            // The setters run inside the loop, once per attribute, with the values gathered so
            // far. The last pass writes all six values. A tag with no attributes runs no setter,
            // and the icon keeps whatever ChangeLogIcon starts with.
            lightIcon.setId(id);
            lightIcon.setRes(res);
            lightIcon.setDarkRes(darkRes);
            lightIcon.setMirror(mirror);
            lightIcon.setImg(img);
            lightIcon.setType(type);
        }
    }

    /**
     * Reads the change log saved as the app-private file named by packageName. It tries the
     * current format first and the older firmware format second, and returns the chosen language
     * section or null.
     */
    @Nullable
    public static ChangeLogDetail.Section getFeatureChangeLogLanguage(Context context,
            String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            LogUtil.logError("HnUpdateService", "has parameter null");
            return null;
        }
        // The file is opened through UpdateServiceHelper's application, not the given context. The
        // context is only null-checked here and passed on to the fallback parser.
        ChangeLogDetail changeLogDetail = parseChangeLog(fileOpenOptional(
                UpdateServiceHelper.getApplication(),
                packageName).orElse(null));
        // The file is opened a second time because parseChangeLog has already read and closed the
        // first stream. A missing file gives null here, and the fallback then returns null.
        if (changeLogDetail == null) {
            InputStream inputStream = fileOpenOptional(
                            UpdateServiceHelper.getApplication(), packageName)
                    .orElse(null);
            LogUtil.logInfo("HnUpdateService", "getFeatureChangeLogLanguage getOldDataLanguage");
            return parseFirmwareChangeLog(context, inputStream);
        } else {
            // An empty language tells matchLanguage to use the device language, then the
            // document's default language.
            return matchLanguage("", changeLogDetail);
        }
    }

    /**
     * Same lookup as getFeatureChangeLogLanguage, but returns the chosen section's modules. Those
     * modules already carry the images that matchLanguage filled in.
     */
    @Nullable
    public static List<FeatureModule> getFeatureModules(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            LogUtil.logError("HnUpdateService", "has parameter null");
            return null;
        }
        ChangeLogDetail.Section featureChangeLogLanguage = getFeatureChangeLogLanguage(context,
                packageName);
        if (featureChangeLogLanguage == null) {
            LogUtil.logError("HnUpdateService", "getFeatureChangeLog language is null");
            return null;
        }
        return featureChangeLogLanguage.getModules();
    }

    /**
     * get feature change log optional.
     *
     * @param context context
     * @param fileName change log xml content
     * @return matched language section optional
     */
    public static Optional<ChangeLogDetail.Section> getFeatureChangeLogOptional(Context context,
            String fileName) {
        // Despite its name, fileName holds the XML text itself, which is encoded below as UTF-8
        // bytes.
        if (context == null || TextUtils.isEmpty(fileName)) {
            LogUtil.logError("HnUpdateService", "has parameter null");
            return Optional.empty();
        }
        // Wraps the string in an in-memory stream so that the same parsers serve both the file
        // path and the string path.
        ChangeLogDetail changeLogDetail = parseChangeLog(new ByteArrayInputStream(
                fileName.getBytes(StandardCharsets.UTF_8)));
        if (changeLogDetail == null) {
            LogUtil.logInfo("HnUpdateService", "getFeatureChangeLogLanguage getOldDataLanguage");
            // A new stream over the same bytes is needed because the first one was consumed and
            // closed by parseChangeLog.
            return Optional.ofNullable(parseFirmwareChangeLog(context, new ByteArrayInputStream(
                    fileName.getBytes(StandardCharsets.UTF_8))));
        } else {
            return Optional.ofNullable(matchLanguage("", changeLogDetail));
        }
    }

    /**
     * Opens a file from the app's private files directory. A missing file is logged and turns into
     * an empty Optional instead of an exception.
     */
    public static Optional<InputStream> fileOpenOptional(Context context, String fileName) {
        try {
            return Optional.ofNullable(context.openFileInput(fileName));
        } catch (FileNotFoundException e) {
            LogUtil.logError("HnUpdateService", "getInputStreamFromFile exception");
        }
        return Optional.empty();
    }

    /**
     * Chooses one section of a parsed change log and fills its modules' images before returning
     * it. Returns null when the detail or its sections are null, or when no section matches.
     */
    @Nullable
    public static ChangeLogDetail.Section matchLanguage(String deviceLanguage, ChangeLogDetail changeLogDetail) {
        if (changeLogDetail == null || changeLogDetail.getSections() == null) {
            LogUtil.logError("HnUpdateService", "getMatchLanguage is null");
            return null;
        }
        ChangeLogDetail.Section section;
        // With no language given, the choice goes straight to device language, then the document's
        // default language.
        if (TextUtils.isEmpty(deviceLanguage)) {
            section = findDeviceOrDefaultLanguage(changeLogDetail);
        } else {
            // A given language matches a section title ignoring case. When none matches, the
            // device or default lookup is used instead.
            section = changeLogDetail.getSections()
                    .stream()
                    .filter(language -> matchesLanguage(deviceLanguage, language))
                    .findFirst()
                    .orElse(null);
            if (section == null) {
                section = findDeviceOrDefaultLanguage(changeLogDetail);
            }
        }
        // Applies the icon tables to the chosen section in place. Its return value is ignored
        // because it returns the same section, or null when the section is already null.
        setXmlLanguageIcon(changeLogDetail, section);
        return section;
    }

    /**
     * Parses the older change-log layout into one section, using the device language for the
     * language check. Returns null for a null stream or when a language change is reported. A
     * parse error is logged and the partly filled section is still returned.
     */
    @Nullable
    private static ChangeLogDetail.Section parseFirmwareChangeLog(Context context, InputStream inputStream) {
        ChangeLogDetail.Section language = new ChangeLogDetail.Section();
        try {
            if (inputStream == null) {
                LogUtil.logDebug("HnUpdateService", "getFirmwareChangeLog inputStream is null");
                return null;
            }
            XmlPullParser pullParser = XmlPullParserFactory.newInstance().newPullParser();
            if (pullParser == null) {
                LogUtil.logDebug("HnUpdateService", "pullParser is null");
                return null;
            }
            pullParser.setInput(inputStream, null);
            // Read once per parse, so every language tag in the document is checked against the
            // same value.
            String deviceLanguage = SystemInfoUtils.getLanguageOrDefault();
            // With false passed in, isLanguageChanged never reports a change. Each language tag is
            // accepted, and a later one resets the title and modules set by an earlier one.
            boolean isLanguageChanged = parseFirmwareLanguages(false, deviceLanguage, language,
                    pullParser);
            if (isLanguageChanged) {
                return null;
            }
        } catch (XmlPullParserException e) {
            LogUtil.logError("HnUpdateService",
                    "FirmwareBizImpl getFirmwareChangeLog XmlPullParserException");
        } catch (IOException e) {
            LogUtil.logError("HnUpdateService", "FirmwareBizImpl getFirmwareChangeLog Exception");
        } finally {
            SystemInfoUtils.closeStream(inputStream,
                    "FirmwareBizImpl getFirmwareChangeLog IOException is ");
        }
        // Reached after a clean parse and after a caught exception alike, so the title may still
        // be null.
        LogUtil.logInfo("HnUpdateService", "language name==" + language.getTitle());
        return language;
    }

    /**
     * Case-sensitive comparison; it relies on section titles having been lowercased during
     * parsing.
     */
    private static boolean matchesDeviceLanguage(String deviceLanguage, ChangeLogDetail.Section language) {
        return deviceLanguage != null && deviceLanguage.equals(language.getTitle());
    }

    /**
     * The default language comes from the default-language tag. Without that tag no section counts
     * as the default.
     */
    private static boolean matchesDefaultLanguage(ChangeLogDetail changeLogDetail, ChangeLogDetail.Section language) {
        if (changeLogDetail.getSubtitle() == null) {
            return false;
        }
        return changeLogDetail.getSubtitle().equals(language.getTitle());
    }

    /**
     * Looks for a section for the device language first and for the document's default language
     * second, skipping null entries. Example: device language "en", sections "fr" and "de",
     * default "de": no section matches "en", so the "de" section is returned.
     */
    @Nullable
    private static ChangeLogDetail.Section findDeviceOrDefaultLanguage(ChangeLogDetail changeLogDetail) {
        if (changeLogDetail == null) {
            LogUtil.logDebug("HnUpdateService", "getFeatureWhenSuccess but changelog is null");
            return null;
        }
        LogUtil.logInfo("HnUpdateService", " default: " + changeLogDetail.getSubtitle());
        String deviceLanguage = SystemInfoUtils.getLanguageOrDefault();
        Collection<ChangeLogDetail.Section> sections = changeLogDetail.getSections();
        // findFirst means that if two sections share a title, the earlier one in the document
        // wins.
        ChangeLogDetail.Section language = sections
                .stream()
                .filter(Objects::nonNull)
                .filter(lang -> matchesDeviceLanguage(deviceLanguage, lang))
                .findFirst()
                .orElse(null);
        if (language != null) {
            LogUtil.logInfo("HnUpdateService", "matchDeviceLanguage==" + language.getTitle());
            return language;
        }
        // Runs only when no section matched the device language. The result may be null, and
        // matchLanguage then returns null.
        ChangeLogDetail.Section defaultLanguage = sections
                .stream()
                .filter(Objects::nonNull)
                .filter(lang -> matchesDefaultLanguage(changeLogDetail, lang))
                .findFirst()
                .orElse(null);
        LogUtil.logDebug("HnUpdateService", "defaultLanguage==" + (defaultLanguage == null ? null :
                defaultLanguage.getTitle()));


        return defaultLanguage;
    }

    /**
     * Event loop for the older layout. Features go into the current language section, and each
     * features tag carries its own res, darkRes and mirror. Returns true only when
     * isLanguageChanged reports a mismatch, which aborts the parse; otherwise returns false at the
     * end of the document.
     */
    private static boolean parseFirmwareLanguages(boolean isLanguage, String deviceLanguage,
            ChangeLogDetail.Section language, XmlPullParser pullParser)
            throws XmlPullParserException, IOException {
        int eventType;
        List<Feature> featureList = null;
        FeatureModule featureModule = null;
        eventType = pullParser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String nodeName = pullParser.getName();
            if (eventType == XmlPullParser.START_TAG) {
                if ("language".equalsIgnoreCase(nodeName)) {
                    // Checked before the title is overwritten, so an aborted parse leaves the
                    // section as it was before this tag.
                    if (isLanguageChanged(isLanguage, deviceLanguage, pullParser)) {
                        return true;
                    }
                    // The title is taken as written, not lowercased as in parseChangeLog.
                    // Replacing the modules list drops any modules from a previous language tag.
                    language.setTitle(pullParser.getAttributeValue(null, "name"));
                    language.setModules(new ArrayList<>());
                } else if ("features".equalsIgnoreCase(nodeName)) {
                    featureList = new ArrayList<>();
                    featureModule = new FeatureModule();
                    // Fresh list and module for each features element; they are attached only at
                    // its end tag.
                    parseFirmwareFeatureModule(pullParser, featureModule);
                } else if ("feature".equalsIgnoreCase(nodeName)) {
                    // Only the title attribute and the text are kept; img is not read in this
                    // layout.
                    Feature children = new Feature();
                    String title = "";
                    int attcount = pullParser.getAttributeCount();
                    for (int i = 0; i < attcount; i++) {
                        String attributeName = pullParser.getAttributeName(i);
                        String attributeValue = pullParser.getAttributeValue(i);
                        if ("title".equals(attributeName)) {
                            title = attributeValue;
                        }
                    }
                    // nextText leaves the parser on the feature end tag, which the loop's next()
                    // then skips.
                    String content = pullParser.nextText();
                    children.setTitle(title);
                    children.setContent(content);
                    if (featureList == null) {
                        featureList = new ArrayList<>();
                    }
                    featureList.add(children);
                } else {
                    LogUtil.logDebug("HnUpdateService", "nodeName = " + nodeName);
                }
            } else {
                if (eventType == XmlPullParser.END_TAG) {
                    if ("features".equalsIgnoreCase(nodeName)) {
                        // Modules is null only when features closes before any language tag has
                        // opened, and then the module is dropped with a warning.
                        List<FeatureModule> modules = language.getModules();
                        if (modules == null) {
                            LogUtil.logWarn("HnUpdateService",
                                    "getFirmwareChangeLog featureModules is null");
                        } else {
                            modules.add(featureModule);
                            if (featureModule != null) {
                                featureModule.setFeatureList(featureList);
                            }
                        }
                    } else if ("language".equalsIgnoreCase(nodeName)) {
                        // The language end tag changes nothing; it only logs the last feature
                        // list.
                        if (featureList != null) {
                            LogUtil.logDebug("HnUpdateService", "get firmware changelog end : featureList="
                                    + featureList);
                        }
                    } else {
                        LogUtil.logDebug("HnUpdateService", "nodeName = " + nodeName);
                    }
                }

            }
            eventType = pullParser.next();
        }
        return false;
    }

    /**
     * Case-insensitive match for an explicitly requested language. Unlike matchesDeviceLanguage,
     * it does not depend on the stored case.
     */
    private static boolean matchesLanguage(String deviceLanguage, ChangeLogDetail.Section language) {
        return deviceLanguage.equalsIgnoreCase(language.getTitle());
    }

    /**
     * Reads the older layout's features attributes, including res, darkRes and mirror, which the
     * newer layout instead takes from the icon tables.
     */
    private static void parseFirmwareFeatureModule(XmlPullParser pullParser, FeatureModule featureModule) {
        String res = "";
        String darkRes = "";
        String mirror = "";
        String title = "";
        String id = "";
        String type = "";
        int attcount = pullParser.getAttributeCount();
        // With no attributes the loop is skipped. All six fields are still set below, as empty
        // strings.
        if (attcount > 0) {
            for (int i = 0; i < attcount; i++) {
                String attributeName = pullParser.getAttributeName(i);
                String attributeValue = pullParser.getAttributeValue(i);
                if ("module".equals(attributeName)) {
                    title = attributeValue;
                } else if ("type".equals(attributeName)) {
                    type = attributeValue;
                } else if ("id".equals(attributeName)) {
                    id = attributeValue;
                } else if ("res".equals(attributeName)) {
                    res = attributeValue;
                } else if ("darkRes".equals(attributeName)) {
                    darkRes = attributeValue;
                } else if ("mirror".equals(attributeName)) {
                    mirror = attributeValue;
                } else {
                    LogUtil.logDebug("HnUpdateService", "features");
                }
            }
        }
        featureModule.setModule(title);
        featureModule.setFeatureModuleType(type);
        featureModule.setRes(res);
        featureModule.setDarkRes(darkRes);
        featureModule.setMirror(mirror);
        featureModule.setId(id);
    }

    /**
     * Reports a change only when the flag is set and the tag's name differs from the device
     * language, ignoring case. Example: device "en" with name "EN" is no change, and name "fr" is
     * a change.
     */
    private static boolean isLanguageChanged(boolean isLanguageChanged, String deviceLanguage,
            XmlPullParser pullParser) {
        if (isLanguageChanged) {
            // A language tag without a name is treated as the device language, so it never counts
            // as a change.
            String readName = pullParser.getAttributeValue(null, "name");
            if (readName == null) {
                readName = deviceLanguage;
            }
            if (!readName.equalsIgnoreCase(deviceLanguage)) {
                LogUtil.logDebug("HnUpdateService", "the device's language changed");
                return true;
            }
        }
        return false;
    }

    /**
     * Writes one element of the given tag with the feature's title as an attribute and its content
     * as text. A null feature gives an empty element, and null content gives empty text.
     */
    private static void writeFeatureTag(XmlSerializer serializer, String tag, Feature children)
            throws IllegalArgumentException, IllegalStateException, IOException {
        serializer.startTag("", tag);
        if (children != null) {
            serializer.attribute("", "title", children.getTitle());
            String content = children.getContent();
            if (content == null) {
                content = "";
            }
            serializer.text(content);
        }
        serializer.endTag("", tag);
    }

    /**
     * Serializes one module in the older layout: a features element with module and type
     * attributes, then one feature element per entry. Serializer errors are logged, not thrown.
     */
    private static void writeFirmwareFeature(XmlSerializer serializer, FeatureModule featureModule) {
        if (serializer == null || featureModule == null) {
            LogUtil.logWarn("HnUpdateService", "setFirmwareFeatureToXml writeXml is null");
            return;
        }
        List<Feature> featureList;
        try {
            serializer.startTag("", "features");
            serializer.attribute("", "module", featureModule.getModule());
            serializer.attribute("", "type", featureModule.getFeatureModuleType());
            // The resource attributes are written only when the module has an id or a background.
            // A module with neither carries just module and type.
            if (!TextUtils.isEmpty(featureModule.getId())
                    || !TextUtils.isEmpty(featureModule.getBackGround())) {
                serializer.attribute("", "res", featureModule.getRes());
                serializer.attribute("", "darkRes", featureModule.getDarkRes());
                serializer.attribute("", "mirror", featureModule.getMirror());
                // A header module is written with its background, and any other type with its id.
                // This mirrors the key choice in setXmlLanguageIcon.
                if (featureModule.getFeatureModuleType().equals("header")) {
                    serializer.attribute("", "backgroud", featureModule.getBackGround());
                } else {
                    serializer.attribute("", "id", featureModule.getId());
                }
            }
            featureList = featureModule.getFeatureList();
            if (featureList != null) {
                int size = featureList.size();
                for (int i = 0; i < size; i++) {
                    writeFeatureTag(serializer, "feature", featureList.get(i));
                }
            }
        } catch (IllegalArgumentException e) {
            LogUtil.logError("HnUpdateService", "setFirmwareFeatureToXml IllegalArgumentException");
        } catch (IllegalStateException e) {
            LogUtil.logError("HnUpdateService", "setFirmwareFeatureToXml IllegalStateException");
        } catch (IOException e) {
            LogUtil.logError("HnUpdateService", "setFirmwareFeatureToXml IOException");
        }
    }

    /**
     * Copies images from the document-wide icon tables into the section's modules, changing those
     * modules in place. Light icons are keyed by id, dark entries by img name.
     */
    @Nullable
    private static ChangeLogDetail.Section setXmlLanguageIcon(ChangeLogDetail changeLogDetail, ChangeLogDetail.Section section) {
        if (changeLogDetail == null || section == null) {
            LogUtil.logError("HnUpdateService", "setXmlLanguageIcon is null");
            return null;
        }
        List<FeatureModule> modules = section.getModules();
        Collection<ChangeLogIcon> lightIcons = changeLogDetail.getIcons();
        Collection<ChangeLogIcon> darkIcons = changeLogDetail.getDarkIcons();

        if (modules != null && lightIcons != null) {
            // Collectors.toMap throws IllegalStateException if two icons share an id, and no
            // caller here catches it.
            Map<String, ChangeLogIcon> lightMapIcons = lightIcons.stream().collect(
                    Collectors.toMap(ChangeLogIcon::getId, Function.identity()));
            for (FeatureModule module : modules) {

                // Header modules are looked up by their background, the rest by their id. Example:
                // a header module with background "b1" takes res, darkRes and mirror from the icon
                // whose id is "b1".
                ChangeLogIcon icon = lightMapIcons.get(module.getFeatureModuleType().equals("header")
                        ? module.getBackGround() : module.getId());
                if (icon != null) {
                    module.setRes(icon.getRes());
                    module.setDarkRes(icon.getDarkRes());
                    module.setMirror(icon.getMirror());
                }
            }
        }
        if (modules != null && darkIcons != null) {
            // Keyed by img. Two dark entries with the same img would make toMap throw, as with the
            // light map.
            Map<String, ChangeLogIcon> darkMapIcons = darkIcons.stream().collect(
                    Collectors.toMap(ChangeLogIcon::getImg, Function.identity()));
            for (FeatureModule module : modules) {
                ChangeLogIcon iconRes = darkMapIcons.get(module.getImg());
                if (iconRes != null) {
                    module.setImgRes(iconRes.getRes());
                    module.setType(iconRes.getType());
                }
                // Each feature is matched by its own img attribute, so a feature can have an image
                // different from its module's.
                for (Feature feature : module.getFeatureList()) {
                    ChangeLogIcon iconFeatureRes = darkMapIcons.get(feature.getImg());
                    if (iconFeatureRes != null) {
                        feature.setImgRes(iconFeatureRes.getRes());
                        feature.setType(iconFeatureRes.getType());
                    }
                }
            }
        }

        // Modules were changed in place, so this sets the same list back on the section.
        section.setModules(modules);
        return section;
    }
}
