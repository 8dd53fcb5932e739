/*
 * Static helpers around rule strings and install flag ints: adding the rollback pair to a rule
 * string, merging one flag int into another with the bit layout PluginRule2 produces, testing
 * bits, and building a PluginRule2 from two rule strings.
 */
package app.update.rule;

import android.text.TextUtils;

import com.hihonor.basemodule.log.LogUtil;

import java.util.HashMap;

public class PluginRuleUtils {

    private static final String SEPARATOR = "|";

    private PluginRuleUtils() {
    }

    /**
     * Empty input becomes just enableRollback=1; otherwise the pair is appended after "|" unless
     * that text already occurs. Later pairs overwrite earlier ones when parsed, so
     * "enableRollback=0" plus the appended pair reads as enabled.
     */
    public static String appendRollbackFlag(String ruleStr) {
        if (TextUtils.isEmpty(ruleStr)) {
            return PluginRule2.ENABLE_ROLLBACK_KEY + "=" + PluginRule2.ROLLBACK_ENABLED_VALUE;
        }
        if (!ruleStr.contains(PluginRule2.ENABLE_ROLLBACK_KEY + "="
                + PluginRule2.ROLLBACK_ENABLED_VALUE)) {
            return ruleStr + SEPARATOR + PluginRule2.ENABLE_ROLLBACK_KEY +
                    "=1";
        }
        return ruleStr;
    }

    /**
     * Reads b as the rule side: if b has bit 1 or 2 and a lacks bit 2, bit 1 is added when b has
     * it, else bit 2; b's bits 0x100 to 0x800 and top bit are copied. Example a=0, b=0x80000102
     * gives 0x80000102.
     */
    public static int mergeFlags(int a, int b) {
        int mergedFlags = a;
        if (isInstallModeNone(b)) {
            mergedFlags = mergedFlags | 0;
        } else {
            if ((mergedFlags & 2) == 0) {
                if ((b & 1) != 0) {
                    mergedFlags |= 1;
                } else {
                    mergedFlags |= 2;
                }
            }

            if ((b & 0x100) != 0) {
                mergedFlags |= 0x100;
            }
            if ((b & 0x200) != 0) {
                mergedFlags |= 0x200;
            }
            if ((b & 0x400) != 0) {
                mergedFlags |= 0x400;
            }
            if ((b & 0x800) != 0) {
                mergedFlags |= 0x800;
            }
        }
        if (hasHighFlag(b)) {
            mergedFlags |= 0x80000000;
        }
        return mergedFlags;
    }

    public static PluginRule2 createRuleAttributes(String ruleStr, String installInfoStr) {
        // Both empty gives a rule holding only defaults.
        if (TextUtils.isEmpty(ruleStr) && TextUtils.isEmpty(installInfoStr)) {
            LogUtil.logDebug("Plugin_OUC", "parseRuleAttr no rules");
            return new PluginRule2(new HashMap<>());
        } else {
            HashMap<String, String> dataMap = RuleParser.mergeRuleMaps(ruleStr, installInfoStr);
            return new PluginRule2(dataMap);
        }
    }

    public static boolean hasHighFlag(int flags) {
        return (flags & 0x80000000) != 0;
    }

    public static boolean isInstallModeNone(int flags) {
        return (flags & 1) == 0
                && (flags & 2) == 0;
    }
}
