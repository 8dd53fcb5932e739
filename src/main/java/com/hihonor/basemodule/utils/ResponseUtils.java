/*
 * Maps the device's default locale to the language code an app market expects, returning the
 * phone's own language when no rule applies. Each call reads the default locale and returns the
 * cached code while the locale tag is unchanged. Otherwise it rebuilds an ordered list of rules,
 * picks the first one whose language and full-tag regex both match, and stores the result and tag
 * in two volatile fields.
 */
package com.hihonor.basemodule.utils;

import android.text.TextUtils;

import com.hihonor.basemodule.log.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class ResponseUtils {
    private static volatile String cachedTag = "";

    private static volatile String cachedLanguageCode = "";

    /**
     * 适应应用市场使用的语言标识。
     *
     * <p>
     * 如果没有匹配的规则，返回手机当前语言。
     *
     * @return String
     */
    public static String getAppMarketLanguageCode() {
        Locale locale = Locale.getDefault();

        String localeTag = locale.toLanguageTag();
        String languageCode = locale.getLanguage();

        // The cache is reused only while the full language tag is unchanged and the cached code is
        // non-empty, so a locale switch always recomputes.
        if (localeTag.equals(cachedTag) && !TextUtils.isEmpty(cachedLanguageCode)) {
            return cachedLanguageCode;
        }

        String targetLang = languageCode;
        List<LanguageRule> languageRules = new ArrayList<>();

        // zh
        languageRules.add(new LanguageRule("zh", "zh-CN", "zh-Hans-.*"));
        // Rules are tried in order, so a zh-Hant tag reaches the HK and non-HK rules only after
        // the Hans rule fails; for example "zh-Hant-TW" fails rule one and rule two, then matches
        // rule three and yields "zh-TW".
        languageRules.add(new LanguageRule("zh", "zh-HK", "zh-Hant-HK"));
        languageRules.add(new LanguageRule("zh", "zh-TW", "zh-Hant-((?!HK).*)"));

        // en
        languageRules.add(new LanguageRule("en", "en-GB", "en-GB"));
        // Pattern.matches must match the whole tag, so "en-AU" gives "en-US" but a bare "en" (no
        // hyphen) matches neither rule and stays "en".
        languageRules.add(new LanguageRule("en", "en-US", "en-((?!GB).*)"));

        // es
        languageRules.add(new LanguageRule("es", "es-ES", "es-((?!("
            + "AG|AR|AW|BS|BB|BZ|BO|BR|KY|CL|CO|CR|CU|DO|EC|SV|GF|GD|GP|GT|GY|HT|HN|JM|MQ|MX|MS|AN|NI|PA|PY|PE|PR|LC|SR|TT"
            + "|UY|VE|VG)).*)"));
        // Spanish tags with a listed region go to es-US (for example "es-MX"), while the preceding
        // negative-lookahead rule sends all other regions, such as "es-ES", to es-ES.
        languageRules.add(new LanguageRule("es", "es-US", "es-(AG|AR|AW|BS|BB|BZ|BO|BR|KY|CL|CO|CR|CU|DO|EC|SV|GF|GD|GP|GT"
            + "|GY|HT|HN|JM|MQ|MX|MS|AN|NI|PA|PY|PE|PR|LC|SR|TT|UY|VE|VG)"));

        // fil
        languageRules.add(new LanguageRule("fil", "tl", "fil-.*"));

        // fr
        languageRules.add(new LanguageRule("fr", "fr-FR", "fr-.*"));

        // Tags carrying the Qaag subtag are excluded here by the lookahead and fall through to the
        // my-ZG rule below.
        languageRules.add(new LanguageRule("my", "my-MM", "my-((?!Qaag).*)"));
        languageRules.add(new LanguageRule("my", "my-ZG", "my-Qaag-.*"));

        // pt
        languageRules.add(new LanguageRule("pt", "pt-BR", "pt-BR"));
        languageRules.add(new LanguageRule("pt", "pt-PT", "pt-((?!BR).*)"));

        for (LanguageRule languageRule : languageRules) {
            if (languageCode.equals(languageRule.language)) {
                if (Pattern.matches(languageRule.pattern, localeTag)) {
                    targetLang = languageRule.code;
                    break;
                }
            }
        }

        // The fallback language is cached too, so unmatched locales also skip the rule scan next
        // time.
        cachedLanguageCode = targetLang;
        cachedTag = localeTag;
        // A Chinese tag no rule matched, such as "zh-CN" without a script subtag, leaves "zh",
        // which is turned into "zh-CN".
        if ("zh".equals(cachedLanguageCode)) {
            cachedLanguageCode = "zh-CN";
        }
        LogUtil.logDebug("Character_OUC", "getAppMarketLanguageCode: " + cachedLanguageCode);
        return cachedLanguageCode;
    }

    /**
     * Holds the language compared with Locale.getLanguage(), the code returned on a match, and a
     * regex tested against the full language tag.
     */
    private static class LanguageRule {
        public LanguageRule(String language, String code, String pattern) {
            this.language = language;
            this.code = code;
            this.pattern = pattern;
        }

        public String code;
        public String language;
        public String pattern;
    }
}
