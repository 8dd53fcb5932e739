/*
 * Builds language tags and finds the localized display name of a country. Both the display name
 * and the list of blocked regions come from a platform locale helper class loaded by reflection.
 * The region "ZG" is handled specially: mapRegionCode turns it into "MM" before a locale is built,
 * and getCountryDisplayName then appends ZAWGYI_SUFFIX. getLanguageTag rewrites a language/script
 * pair that matches the MYANMAR_REGION_CODE and ZAWGYI_SCRIPT_TAG constants to language-ZG.
 * Reflection failures are logged and end up as a null list or an empty name rather than an
 * exception.
 */
package locale;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.hihonor.android.tallavex.util.log.OucLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;

public class LanguageTagHelper {
    private static final String SEPARATOR = "-";

    private static final String ZAWGYI_REGION = "ZG";

    private static final String ZAWGYI_SCRIPT_TAG = "qaag";

    private static final String ZAWGYI_SUFFIX = "(Zawgyi)";

    private static final String MYANMAR_CODE = "MM";

    private static final String MYANMAR_REGION_CODE = "MY";

    /**
     * Only loadBlockedRegions uses this context; the tag builders are static and do not need it.
     */
    private Context context;

    /**
     * Constructor with context
     * @param context context
     */
    public LanguageTagHelper(Context context) {
        this.context = context;
    }

    /**
     * 根据特定情况转换成地区代码
     * @param regionCode regionCode
     * @return Mapped region code
     */
    private String mapRegionCode(String regionCode) {
        // The match ignores case. For example, "zg" becomes "MM" and "CN" stays "CN".
        return isZawgyi(regionCode) ? MYANMAR_CODE : regionCode;
    }

    /**
     * Returns null on any failure, and isBlockedRegion treats null as "not blocked".
     */
    private ArrayList<String> loadBlockedRegions() {
        ArrayList<String> result = null;
        try {
            Class<?> clazz = Class.forName("com.hihonor.android.app.LocaleHelperEx");
            Method method = clazz.getMethod("getBlockedRegions", Context.class, Locale.class);
            // Invoked with a null receiver, so the target has to be a static method. The default
            // locale is passed along with the context.
            result = (ArrayList<String>) method.invoke(null, context, Locale.getDefault());
        } catch (ClassNotFoundException | NoClassDefFoundError | NoSuchMethodException |
                 IllegalAccessException | IllegalArgumentException | InvocationTargetException |
                 ClassCastException e) {
            OucLog.logError("TallaVex", "getBlockList error is " + e.getMessage());
        } catch (Exception e) {
            OucLog.logError("TallaVex", "getBlockList exception");
        }
        return result;
    }

    private static String joinLanguageTag(String language, String script, String region) {
        String returnStr;
        // With an empty script, ("en", "", "US") gives "en-US"; with a script, ("zh", "Hans",
        // "CN") gives "zh-Hans-CN".
        if (TextUtils.isEmpty(script)) {
            returnStr = language + SEPARATOR + region;
        } else {
            returnStr = language + SEPARATOR + script + SEPARATOR + region;
        }
        OucLog.logInfo("TallaVex", "getInnerLanguageTag=" + returnStr);
        return returnStr;
    }

    /**
     * Generate language tag of Locale
     * @param regionCode regionCode
     * @return Language tag format
     */
    private String getLanguageTagFor(String regionCode) {
        String mappedRegionCode = mapRegionCode(regionCode);

        // Takes the language and script from the system default locale and only the region from
        // the argument. For example, a default zh-Hans locale with region "TW" gives "zh-Hans-TW".
        Locale locale = Locale.getDefault();
        return joinLanguageTag(locale.getLanguage(), locale.getScript(), mappedRegionCode);
    }

    /**
     * Generate Locale language tag
     * @param language Locale细分的语言
     * @param script Locale细分的脚本
     * @param region 语言地区代码
     * @return Locale language tag
     */
    public static String getLanguageTag(@NonNull String language, String script, @NonNull String region) {
        String scriptCode = script;
        // Null and empty scripts are both turned into "" so that joinLanguageTag always takes its
        // two-part branch.
        if (TextUtils.isEmpty(script)) {
            scriptCode = "";
        }
        String languageTag = joinLanguageTag(language, scriptCode, region);
        // The override replaces the whole tag and drops the region argument. For example, ("my",
        // "Qaag", "MM") gives "my-ZG", which is returned as "my-zg".
        if (isZawgyiScript(language, scriptCode)) {
            languageTag = language + SEPARATOR + ZAWGYI_REGION;
        }

        OucLog.logInfo("TallaVex", "LanguageTag=" + languageTag);
        // Locale.ENGLISH keeps the lowercasing free of locale-specific case rules, such as those
        // for Turkish dotted and dotless i.
        return languageTag.toLowerCase(Locale.ENGLISH);
    }

    private static boolean isZawgyi(String regionCode) {
        return ZAWGYI_REGION.equalsIgnoreCase(regionCode);
    }

    private static boolean isZawgyiScript(String language, String script) {
        // The language, not a region, is compared with MYANMAR_REGION_CODE, and both comparisons
        // ignore case.
        return MYANMAR_REGION_CODE.equalsIgnoreCase(language) && ZAWGYI_SCRIPT_TAG.equalsIgnoreCase(script);
    }

    private static void appendTo(StringBuilder sb, String itemName) {
        // Names are appended with no separator, so the debug log shows the blocked regions run
        // together.
        sb.append(itemName);
    }

    /**
     * This region(country/region/market) is block
     *
     * @param countryCode country code
     * @return true表示在黑名单中，false表示不在黑名单
     */
    public boolean isBlockedRegion(@NonNull String countryCode) {
        ArrayList<String> blockedRegions = loadBlockedRegions();
        if (blockedRegions == null) {
            return false;
        }

        StringBuilder outer = new StringBuilder();
        blockedRegions.forEach(name -> appendTo(outer, name));
        OucLog.logDebug("TallaVex", "countryCode " + countryCode + " list " + outer.toString());

        // This is an exact, case-sensitive match, so "cn" does not match a stored "CN".
        return blockedRegions.contains(countryCode);
    }

    /**
     * getCountryDisplayName
     * @param regionCode Country(Region) code to be queried 地区代码
     * @return Local language name of country
     */
    public String getCountryDisplayName(@NonNull String regionCode) {
        // An empty or null code returns "" at once, without any reflection.
        if (TextUtils.isEmpty(regionCode)) {
            return "";
        }
        String displayName = "";
        try {
            String languageTag = getLanguageTagFor(regionCode);
            Locale locale = Locale.forLanguageTag(languageTag);
            Class<?> clazz = Class.forName("com.hihonor.android.app.LocaleHelperEx");
            Method method = clazz.getMethod("getDisplayCountry", Locale.class, Locale.class);
            // Asks for the country of the built locale, named in the language of the default
            // locale.
            displayName = (String) method.invoke(null, locale, Locale.getDefault());
            OucLog.logInfo("TallaVex", "code=" + regionCode + " tag="
                + languageTag + " name=" + displayName);

            // The suffix depends on the original region code, because the mapped code has already
            // become "MM".
            if (!TextUtils.isEmpty(displayName) && isZawgyi(regionCode)) {
                displayName = displayName + ZAWGYI_SUFFIX;
            }
        } catch (ClassNotFoundException | IllegalAccessException | IllegalArgumentException |
                 NoSuchMethodException e) {
            OucLog.logError("TallaVex", "getBuildExValue exception" + e.getMessage());
        } catch (Exception e) {
            // InvocationTargetException and any other failure end up here; displayName stays ""
            // unless the invoke had already returned.
            OucLog.logError("TallaVex", "getBuildExValue unknown exception");
        }

        return displayName;
    }
}
