/*
 * Pulls values out of rule strings made of "|"-separated "key=value" segments. findRuleAttr
 * returns the matching segment in "key_value" form, and getRuleValue returns just the value
 * through extractValue.
 */
package com.hihonor.android.tallavex.notify.parse;

import android.text.TextUtils;

import com.hihonor.android.tallavex.util.log.OucLog;

import java.util.Locale;

public class RuleValueParser {

    private static final String TAG = "NOTI_OUC";

    private static final int SPLIT_PART_COUNT = 2;

    /**
     * Splits on "=" and returns the second part only when the first part equals the key exactly.
     * For example, "size=5" with key "size" gives "5", "maxsize=5" with "size" gives "", and
     * "a=b=c" with "a" gives "b".
     */
    private String extractValue(String rule, String ruleTypeKey) {
        if (TextUtils.isEmpty(rule) || TextUtils.isEmpty(ruleTypeKey)) {
            OucLog.error(TAG, "parseValue--rule or ruleTypeKey is empty");
            return "";
        }
        String rtn = "";
        if (rule.contains(ruleTypeKey)) {
            String[] items = rule.split("=");
            if (items.length > 1 && ruleTypeKey.equals(items[0])) {
                rtn = items[1];
            }
        }
        OucLog.info(TAG, "parseValue " + ruleTypeKey + " is " + rtn);
        return rtn;
    }

    /**
     * Removes all spaces and lowercases ruleAttr, but not ruleTypeKey, so the key only matches if
     * it is already lowercase and space-free. An empty or null ruleAttr is returned unchanged. For
     * example, "Net = wifi|size=5" with key "net" becomes "net=wifi|size=5" and returns
     * "net_wifi".
     */
    public String findRuleAttr(String ruleAttr, String ruleTypeKey) {
        if (TextUtils.isEmpty(ruleAttr)) {
            return ruleAttr;
        }

        ruleAttr = ruleAttr.replace(" ", "").toLowerCase(Locale.ENGLISH);

        if (ruleAttr.contains("|")) {
            String[] array = ruleAttr.split("\\|");
            // split drops trailing empty parts, so "net=wifi|" yields one part and this check
            // makes it return "".
            if (array.length >= SPLIT_PART_COUNT) {
                for (String item : array) {
                    if (item.contains(ruleTypeKey)) {
                        OucLog.debug(TAG, "parseNotifyXml ruleAttr=" + ruleAttr + "parseNotifyXml is " + item);
                        return item.replace("=", "_");
                    }
                }
            }
        } else {
            OucLog.debug(TAG, "parseNotifyXml array length < 2,ruleAttr=" + ruleAttr);
            if (ruleAttr.contains(ruleTypeKey)) {
                OucLog.debug(TAG, "parseNotifyXml ruleAttr=" + ruleAttr);
                return ruleAttr.replace("=", "_");
            }
        }
        return "";
    }

    /**
     * Lowercases and trims both arguments, then hands only the first non-empty segment that
     * contains the key to extractValue. For example, "maxsize=1|size=2" with key "size" stops at
     * "maxsize=1" and returns "". Spaces inside a segment are kept, so " size=2" also fails the
     * exact key comparison.
     */
    public String getRuleValue(String ruleAttr, String ruleTypeKey) {
        if (TextUtils.isEmpty(ruleAttr) || TextUtils.isEmpty(ruleTypeKey)) {
            OucLog.info(TAG, "parseRuleValue--ruleAttr or ruleTypeKeyIs empty");
            return "";
        }
        ruleAttr = ruleAttr.toLowerCase(Locale.ENGLISH).trim();
        ruleTypeKey = ruleTypeKey.toLowerCase(Locale.ENGLISH).trim();
        ruleAttr = ruleAttr.trim();
        String[] item = ruleAttr.split("\\|");
        for (String str : item) {
            if (TextUtils.isEmpty(str)) {
                continue;
            }
            if (str.contains(ruleTypeKey)) {
                return extractValue(str, ruleTypeKey);
            }
        }
        return "";
    }
}
