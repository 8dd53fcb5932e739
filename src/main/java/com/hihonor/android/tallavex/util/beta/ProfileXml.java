/*
 * Loads a beta profile from XML and decides whether it applies to this device. ProfileXmlLoader
 * reads a named file through BetaUtil and parses its tags into a ProfileXml with languages and a
 * match rule. It then attaches the raw bytes and a Context. verify needs three checks to pass: the
 * BetaProfileVerifier check over those bytes, a valid date within the next year, and a
 * model/vendor-country pair matching the device. getTitle and getStatement pick a language once
 * and cache it, so later calls reuse that first choice.
 */
package com.hihonor.android.tallavex.util.beta;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import androidx.annotation.Nullable;

import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.FirmwareChangeLogPresenter;
import com.hihonor.android.tallavex.util.log.OucLog;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ProfileXml {
    private static final String TAG = "TallaVex";

    /**
     * The int product 365*24*60*60 = 31,536,000 fits in an int before the final 1000L widens it to
     * long, giving 31,536,000,000 ms; leap days are not counted.
     */
    private static final long ONE_YEAR_MILLIS = 365 * 24 * 60 * 60 * 1000L;

    /**
     * loadDefault reads this name; other names such as TMP_PROFILE_FILE go through loadFile.
     */
    public static final String PROFILE_FILE = "profile.xml";
    public static final String TMP_PROFILE_FILE = "tmp_profile.xml";

    private List<Language> languages;
    private String defaultLanguage;
    private String validDate;
    private String subgroup;

    /**
     * Cached result of selectLanguage. Nothing here clears it, so every later title or statement
     * lookup returns this language whatever name is asked for.
     */
    private Language selectedLanguage = null;
    private String versionGroup;
    private MatchRule matchRule = null;

    /**
     * Raw file bytes and Context are set by the loader; verify returns false until both are
     * present.
     */
    private byte[] data = null;
    private Context context = null;

    /**
     * Return the statement which depends on language
     *
     * @return the statement which depends on language
     */
    @Nullable
    public String getStatement() {
        // The device's chosen language is tried first, then the profile's default-language. Once
        // any lookup has succeeded, both branches return the cached language.
        String currentLanguage = FirmwareChangeLogPresenter.getInstance().chooseLanguage();
        OucLog.info(TAG, "ProfileXml getStatement currentLanguage :  " + currentLanguage
                + " ,defaultLanguage : " + defaultLanguage);
        if (selectLanguage(currentLanguage)) {
            return Language.getStatement(selectedLanguage);
        } else if (selectLanguage(defaultLanguage)) {
            return Language.getStatement(selectedLanguage);
        } else {
            // Reached when neither name matches any parsed language, for example when the profile
            // had no language blocks.
            OucLog.info(TAG, "ProfileXml getStatement language not found !!!");
            return null;
        }
    }

    public String getSubgroup() {
        return subgroup;
    }

    /**
     * Return the title which depends on language
     *
     * @return the title which depends on language
     */
    @Nullable
    public String getTitle() {
        String currentLanguage = FirmwareChangeLogPresenter.getInstance().chooseLanguage();
        OucLog.info(TAG, "ProfileXml getTitle currentLanguage :  " + currentLanguage
                + " ,defaultLanguage : " + defaultLanguage);
        // Same two-step fallback as getStatement; the result can still be null if the matched
        // language had no title tag.
        if (selectLanguage(currentLanguage)) {
            return Language.getTitle(selectedLanguage);
        } else if (selectLanguage(defaultLanguage)) {
            return Language.getTitle(selectedLanguage);
        } else {
            OucLog.info(TAG, "ProfileXml getTitle language not found !!!");
            return null;
        }
    }

    public String getValidDate() {
        return validDate;
    }

    public String getVersionGroup() {
        return versionGroup;
    }

    /**
     * If the profile passes verification and validDate and matchRule are correct, it is a valid profile,
     * otherwise it is an invalid profile
     *
     * @return if this profile is valid
     */
    public boolean verify() {
        // A ProfileXml built with new rather than through the loader has neither field, so it is
        // always invalid.
        if (data == null || context == null) {
            OucLog.info(TAG, "ProfileXml data or context null, return : false");
            return false;
        }
        BetaProfileVerifier profileVerifier = new BetaProfileVerifier(context, data);
        // && short-circuits left to right, so the date and rule checks run only after the verifier
        // accepts the bytes; any false makes the profile invalid.
        if (profileVerifier.verifyProfile() && verifyValidDate() && verifyMatchRule()) {
            return true;
        }
        OucLog.info(TAG, "ProfileXml verify fail, return : false");
        return false;
    }

    /**
     * Compares name case-insensitively with each language's name attribute, so "EN-us" matches
     * "en-US"; a null name never matches because equalsIgnoreCase(null) is false. The first match
     * is stored in selectedLanguage.
     */
    private boolean selectLanguage(String name) {
        if (null == selectedLanguage) {
            OucLog.info(TAG, "ProfileXml getLanguage by name " + name);
            for (Language language : languages) {
                if (Language.getName(language) != null && Language.getName(language).equalsIgnoreCase(name)) {
                    selectedLanguage = language;
                    OucLog.info(TAG, "yes ,find one !");
                    return true;
                }
            }
            return false;
        } else {
            OucLog.info(TAG, "ProfileXml getLanguage already got one !  name : " + Language.getName(selectedLanguage));
            return true;
        }
    }

    private boolean verifyMatchRule() {
        if (null != matchRule && !TextUtils.isEmpty(MatchRule.getModel(matchRule))
                && !TextUtils.isEmpty(MatchRule.getVendorCountry(matchRule))) {
            // Both fields are '|'-separated lists paired by index. Model "A|B" with vendorcountry
            // "x,cn|y,eu" means device A needs "x,cn" and device B needs "y,eu". split drops
            // trailing empty entries, so "A|B|" counts as two models.
            String[] models = MatchRule.getModel(matchRule).split("\\|");
            String[] vendorCountrys = MatchRule.getVendorCountry(matchRule).split("\\|");
            // With unequal counts the pairs cannot be lined up, so the whole rule is rejected.
            if (models.length != vendorCountrys.length) {
                OucLog.info(TAG,
                        "ProfileXml verifyMatchRule model{" + MatchRule.getModel(matchRule) + "} not match vendorcountry{"
                                + MatchRule.getVendorCountry(matchRule) + "}, return : false");
                return false;
            }
            String model = CommonUtils.getModel();
            String vendorCountry = CommonUtils.getVendorCountry();
            if (TextUtils.isEmpty(model) || TextUtils.isEmpty(vendorCountry)) {
                OucLog.info(TAG,
                        "ProfileXml verifyMatchRule model or vendorcountry is empty, return : false");
                return false;
            }

            // The device value uses '/' where the profile uses ',', so "x/cn" becomes "x,cn"
            // before comparing. Both comparisons are exact and case-sensitive.
            vendorCountry = vendorCountry.replace("/", ",");
            // A model may be listed more than once, and every index is checked, so one matching
            // pair is enough.
            for (int i = 0; i < models.length; i++) {
                if (models[i].equals(model)) {
                    if (vendorCountrys[i].equals(vendorCountry)) {
                        OucLog.info(TAG, "ProfileXml verifyMatchRule return : true");
                        return true;
                    }
                }
            }
            OucLog.info(TAG, "ProfileXml verifyMatchRule no match, return : false");
            return false;
        } else {
            OucLog.info(TAG, "ProfileXml verifyMatchRule is empty, return : false");
            return false;
        }
    }

    private boolean verifyValidDate() {
        // yyyy.MM.dd
        if (TextUtils.isEmpty(validDate)) {
            OucLog.info(TAG, "ProfileXml verifyValidDate validDate is empty, return : false");
            return false;
        }
        boolean valid = false;
        // SimpleDateFormat is lenient by default, so a month of 13 rolls into the next year
        // instead of failing. Parsing uses the default time zone and yields midnight of that day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        long now = System.currentTimeMillis();
        try {
            Date profileDate = sdf.parse(validDate);
            if (null != profileDate) {
                // The date must be strictly in the future and less than a year away. A date 30
                // days ahead gives t of about 2,592,000,000 ms, which passes. Today's midnight has
                // already passed, so t <= 0 and the check fails.
                long t = profileDate.getTime() - now;
                valid = (t > 0 && t < ONE_YEAR_MILLIS);
                OucLog.info(TAG, "ProfileXml verifyValidDate : " + valid);
            }
        } catch (ParseException e) {
            // A parse failure leaves valid false.
            OucLog.error(TAG, "ProfileXml verifyValidDate : " + e.getMessage());
        }
        return valid;
    }

    /**
     * Static package-level accessors let the loader fill a ProfileXml without public setters; none
     * of them checks the instance for null.
     */
    static List<Language> getLanguages(ProfileXml profileXml) {
        return profileXml.languages;
    }

    static MatchRule getMatchRule(ProfileXml profileXml) {
        return profileXml.matchRule;
    }

    static void setContext(ProfileXml profileXml, Context context) {
        profileXml.context = context;
    }

    static void setData(ProfileXml profileXml, byte[] data) {
        profileXml.data = data;
    }

    static void setDefaultLanguage(ProfileXml profileXml, String defaultLanguage) {
        profileXml.defaultLanguage = defaultLanguage;
    }

    static void setLanguages(ProfileXml profileXml, List<Language> languages) {
        profileXml.languages = languages;
    }

    static void setMatchRule(ProfileXml profileXml, MatchRule matchRule) {
        profileXml.matchRule = matchRule;
    }

    static void setSubgroup(ProfileXml profileXml, String subgroup) {
        profileXml.subgroup = subgroup;
    }

    static void setValidDate(ProfileXml profileXml, String validDate) {
        profileXml.validDate = validDate;
    }

    static void setVersionGroup(ProfileXml profileXml, String versionGroup) {
        profileXml.versionGroup = versionGroup;
    }

    /**
     * Holds the raw '|'-separated model and vendor-country strings from a match_rule block;
     * verifyMatchRule splits them.
     */
    private static class MatchRule {
        private String vendorCountry = null;
        private String model = null;

        @Override
        public String toString() {
            return "MatchRule{" + "model='" + model + '\'' + ", vendorCountry='" + vendorCountry + '\'' + '}';
        }

        static String getVendorCountry(MatchRule matchRule) {
            return matchRule.vendorCountry;
        }

        static void setVendorCountry(MatchRule matchRule, String vendorCountry) {
            matchRule.vendorCountry = vendorCountry;
        }

        static String getModel(MatchRule matchRule) {
            return matchRule.model;
        }

        static void setModel(MatchRule matchRule, String model) {
            matchRule.model = model;
        }
    }

    /**
     * One language block: a name from the tag's first attribute, plus title and statement text.
     * Any of the three may stay null.
     */
    public static class Language {
        private String statement = null;
        private String name = null;
        private String title = null;

        static String getName(Language language) {
            return language.name;
        }

        static void setName(Language language, String name) {
            language.name = name;
        }

        static String getTitle(Language language) {
            return language.title;
        }

        static void setTitle(Language language, String title) {
            language.title = title;
        }

        static String getStatement(Language language) {
            return language.statement;
        }

        static void setStatement(Language language, String statement) {
            language.statement = statement;
        }
    }

    /**
     * Builds ProfileXml instances from stored profile files and attaches its Context to each one
     * so verify can run.
     */
    public static class ProfileXmlLoader {
        private Context context;

        public ProfileXmlLoader(Context context) {
            this.context = context;
        }

        public ProfileXml loadDefault() {
            return buildFromFile(PROFILE_FILE);
        }

        public ProfileXml loadFile(String fileName) {
            return buildFromFile(fileName);
        }

        /**
         * Returns null when reading the file throws an IOException, FileNotFoundException
         * included. XML errors instead yield a partly filled profile that still has data and
         * context set.
         */
        @Nullable
        private ProfileXml buildFromFile(String fileName) {
            ProfileXml profileXml = null;
            ByteArrayInputStream input = null;
            try {
                byte[] bytes = BetaUtil.readProfileToByte(fileName);
                input = new ByteArrayInputStream(bytes);
                profileXml = parseXml(input);
                setData(profileXml, bytes);
                setContext(profileXml, context);
            } catch (FileNotFoundException e) {
                OucLog.error(TAG, "ProfileXml buildFromFile error : invalid file");
            } catch (IOException e) {
                OucLog.error(TAG, "ProfileXml buildFromFile error : invalid file");
            } finally {
                // Runs on every path, including when reading failed and input was never created.
                CommonUtils.closeStream(input, "buildProfileXMLFromFile error");
            }
            return profileXml;
        }

        /**
         * parse profile.xml
         */
        private ProfileXml parseXml(InputStream is) {
            // Tags are matched by name wherever they occur, so nesting is not checked. A repeated
            // tag overwrites the earlier value; with two valid_date tags the last one wins.
            ProfileXml profileXml = new ProfileXml();
            try {
                XmlPullParser parser = Xml.newPullParser();
                // The stream is decoded as UTF-8.
                parser.setInput(is, "utf-8");
                int eventType = parser.getEventType();
                Language language = null;
                // A malformed document makes next throw, which ends the loop and keeps whatever
                // was collected so far.
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            // The parser's first event is START_DOCUMENT, so the list exists
                            // before any language is added.
                            setLanguages(profileXml, new ArrayList<>());
                            break;
                        case XmlPullParser.START_TAG:
                            String name = parser.getName();
                            switch (name) {
                                case "versiongroup":
                                    // nextText returns the element's text and leaves the parser on
                                    // its END_TAG.
                                    setVersionGroup(profileXml, parser.nextText());
                                    break;
                                case "valid_date":
                                    setValidDate(profileXml, parser.nextText());
                                    break;
                                case "default-language":
                                    setDefaultLanguage(profileXml, parser.nextText());
                                    break;
                                case "subgroup":
                                    setSubgroup(profileXml, parser.nextText());
                                    break;
                                case "language":
                                    language = new Language();
                                    // Takes the first attribute whatever its name, so the language
                                    // name must come first in the tag.
                                    Language.setName(language, parser.getAttributeValue(0));
                                    break;
                                case "title":
                                    // A title or statement outside an open language block is
                                    // ignored.
                                    if (language != null) {
                                        Language.setTitle(language, parser.nextText());
                                    }
                                    break;
                                case "statement":
                                    if (language != null) {
                                        Language.setStatement(language, parser.nextText());
                                    }
                                    break;
                                case "match_rule":
                                    // Each match_rule tag replaces any earlier rule. model and
                                    // vendorcountry tags are kept only after one has been seen,
                                    // even if they appear outside that block.
                                    setMatchRule(profileXml, new MatchRule());
                                    break;
                                case "model":
                                    if (getMatchRule(profileXml) != null) {
                                        MatchRule.setModel(getMatchRule(profileXml), parser.nextText());
                                    }
                                    break;
                                case "vendorcountry":
                                    if (getMatchRule(profileXml) != null) {
                                        MatchRule.setVendorCountry(getMatchRule(profileXml), parser.nextText());
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            // The language built since its opening tag is appended and then
                            // cleared, so title or statement tags after it are dropped until the
                            // next language tag.
                            if ("language".equals(parser.getName())) {
                                getLanguages(profileXml).add(language);
                                language = null;
                            }
                            break;
                        default:
                            break;
                    }
                    eventType = parser.next();
                }
            } catch (XmlPullParserException e) {
                OucLog.error(TAG, "ProfileXml buildProfileXml error : " + e.getMessage());
            } catch (IOException e1) {
                OucLog.error(TAG, "ProfileXml buildProfileXml error : ", e1);
            }
            return profileXml;
        }
    }
}
