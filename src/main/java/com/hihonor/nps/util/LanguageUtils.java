/*
 * Reports locale details: it maps the default Locale to a language name through a JSON table in
 * the app assets, and reads country and language from the first system locale, with a system
 * property able to force the country to CN. Failure paths in these lookups return an empty string.
 */
package com.hihonor.nps.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.TextUtils;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.JsonUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 国际化语言相关
 *
 **/
public final class LanguageUtils {

    private static final String COUNTRY_CODE_CHINA = "156";

    private LanguageUtils() {
    }

    /**
     * 读取json文件
     *
     * @param context context
     * @return String
     */
    public static String readLanguageMapJson(Context context) {
        String content;
        AssetManager assetManager = context.getAssets();
        // try-with-resources closes the reader and the asset stream even when reading fails.
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                assetManager.open("language_map.json"), StandardCharsets.UTF_8))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bf.readLine()) != null) {
                // Lines are joined with no newline between them.
                sb.append(line);
            }
            content = sb.toString();
        } catch (IOException ex) {
            // A missing or unreadable asset yields an empty string, which getCurrentLanguageName
            // treats as no match.
            content = "";
            LogUtil.logInfo("HnUpdateService", "getAssetsGrsContent error");
        }
        return content;
    }

    /**
     * 根据Json文件匹配当前应用系统语言
     *
     * @param context Context
     * @return String
     */
    public static String getCurrentLanguageName(Context context) {
        // 将Json数据解析成相应的映射对象
        String fromJsonStr = readLanguageMapJson(context);
        if (TextUtils.isEmpty(fromJsonStr)) {
            return "";
        }
        LanguageInfo result = JsonUtils.fromJson(fromJsonStr, LanguageInfo.class);
        if (null == result) {
            return "";
        }
        List<LanguageModel> languageLists = result.getData();
        if (null == languageLists || languageLists.isEmpty()) {
            return "";
        }

        int i = 0;
        int size = languageLists.size();
        // Both values come from Locale.getDefault(), not the system locale used by getCountry and
        // getLanguage.
        String src = Locale.getDefault().getLanguage();
        String tag = Locale.getDefault().toLanguageTag();
        while (i < size) {
            LanguageModel languageItem = languageLists.get(i);
            if (null != languageItem) {
                String tmpSrc = languageItem.getSrc();
                String tmpTag = languageItem.getTag();
                // The first entry whose src equals the language code and whose tag, used as a
                // regex, matches the whole lowercased tag wins. Example: for zh-Hans-CN, src zh
                // with tag zh-hans.* matches, but tag zh-Hans does not, because only the input is
                // lowercased.
                if (TextUtils.equals(src, tmpSrc)
                        && matchesTagPattern(tmpTag, tag.toLowerCase())) {
                    return languageItem.getLang();
                }
            }
            i++;
        }
        // No match, or a list holding only null entries, gives an empty string.
        return "";
    }

    /**
     * 当前系统是否是国行
     *
     * @return boolean
     */
    public static boolean isChinaRegion() {
        // Falls back to 0 when the property is unset, which does not equal the constant.
        String optb = SystemPropertiesEx.get("msc.config.optb", "0");
        return COUNTRY_CODE_CHINA.equals(optb);
    }

    /**
     * @param tagPlatform tagPlatform
     * @param tagUri      tagUri
     * @return boolean
     */
    public static boolean matchesTagPattern(String tagPlatform, String tagUri) {
        // The first argument is compiled as a regex and must match all of the lowercased second
        // one, so patterns need lowercase letters to match.
        return Pattern.matches(tagPlatform, tagUri.toLowerCase());
    }

    /**
     * 当前Country (判断是否为国行，国行一直返回CN)
     *
     * @return string
     */
    public static String getCountry() {
        // The region property takes precedence over the system locale.
        if (isChinaRegion()) {
            return "CN";
        }
        // Uses the first system locale, whose country may be an empty string.
        Locale local = Resources.getSystem().getConfiguration().getLocales().get(0);
        if (null != local) {
            return local.getCountry();
        }
        return "";
    }


    /**
     * 当前语言
     *
     * @return string
     */
    public static String getLanguage() {
        // Same first system locale as getCountry, returning its language code.
        Locale local = Resources.getSystem().getConfiguration().getLocales().get(0);
        if (null != local) {
            return local.getLanguage();
        }
        return "";
    }

}
