/*
 * Parses "key=value|key=value" strings into maps, merges two such strings into one map and wraps
 * the result in a RuleAttributes.
 */
package app.update.rule;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class RuleParser {
    private RuleParser() {
    }

    public static HashMap<String, String> mergeRuleMaps(String firstRule, String secondRule) {
        HashMap<String, String> oucRules = new HashMap<>();
        if (TextUtils.isEmpty(firstRule) && TextUtils.isEmpty(secondRule)) {
            return oucRules;
        }
        // The second string goes in first and the first string last, so on a shared key the first
        // wins: first "autoUpdate=1", second "autoUpdate=0" yields 1.
        Map<String, String> score = parsePairs(secondRule);
        Map<String, String> vendor = parsePairs(firstRule);
        oucRules.putAll(score);
        oucRules.putAll(vendor);
        return oucRules;
    }

    public static Map<String, String> parsePairs(String ruleStr) {
        Map<String, String> ruleMap = new HashMap<>();
        if (TextUtils.isEmpty(ruleStr)) {
            return ruleMap;
        }
        String[] mRules = ruleStr.split(PAIR_SEPARATOR_REGEX);
        for (String mRule : mRules) {
            String[] rule = mRule.split(KEY_VALUE_SEPARATOR);
            // Only items with exactly two parts are kept, trimmed; "a=" and "a=b=c" are dropped,
            // and a later duplicate key overwrites an earlier one.
            if (rule.length != 1 && rule.length == 2) {
                ruleMap.put(rule[0].trim(), rule[1].trim());
            }
        }
        return ruleMap;
    }

    public static RuleAttributes createAttributes(String firstRule, String secondRule) {
        HashMap<String, String> dataMap = mergeRuleMaps(firstRule, secondRule);
        return new RuleAttributes(dataMap);
    }

    /**
     * Escaped because split takes a regex, where a bare "|" would match the empty string.
     */
    public static final String PAIR_SEPARATOR_REGEX = "\\|";
    public static final String KEY_VALUE_SEPARATOR = "=";
}
