/*
 * Reads plugin install settings from the same key-value map its parent parses, after the parent
 * constructor has filled the common fields. The install process state, a comma list of extra
 * conditions folded into bits 0x100 to 0x800, and three 0/1 switches are parsed once in the
 * constructor. The flag builders join the install mode (bits 1 and 2), the extra condition bits
 * and the top bit for auto update into one int, either from zero or OR-ed onto an existing value.
 */
package app.update.rule;

import android.text.TextUtils;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.StringUtils;

import java.util.Arrays;
import java.util.HashMap;

public class PluginRule2 extends RuleAttributes {
    public static final String ENABLE_ROLLBACK_KEY = "enableRollback";

    public static final int ROLLBACK_ENABLED_VALUE = 1;

    private static final String EXT_CONDITION_VALUE_1 = "1";
    private static final String EXT_CONDITION_VALUE_2 = "2";
    private static final String EXT_CONDITION_VALUE_3 = "3";
    private static final String EXT_CONDITION_VALUE_4 ="4";
    private static final int INSTALL_STATE_NONE = 0;
    private static final int INSTALL_STATE_PENDING = 1;
    private static final int INSTALL_STATE_DONE = 2;

    private static final String KEY_INSTALL_PROCESS_STATE = "installProcessState";
    private static final String KEY_INSTALL_EXT_CONDITION = "installExtCondition";
    private static final String KEY_INSTALL_BY_PACKAGE = "installByPackage";
    private static final String KEY_ALLOW_ADDING_PLUGIN = "allowAddingPlugin";

    private static final int FLAG_ON = 1;
    private static final int FLAG_OFF = 0;

    /**
     * 0 means no install process; 1 and 2 are the recognized states, and other non-negative values
     * are kept but match neither.
     */
    private int mInstallProcessState = 0;
    private int mInstallExtCondition = 0;
    /**
     * Stays true unless the key is present and parses to 0.
     */
    private boolean mIsInstallByPackage = true;
    private boolean mIsEnableRollback = false;
    private boolean mIsAllowAddingPlugin = false;

    public PluginRule2(HashMap<String, String> ruleMap) {
        super(ruleMap);
        // Must run here and not from the parent constructor: this class's field initializers run
        // only after super returns and would reset values parsed earlier.
        parseRules();
    }

    /**
     * Maps one list item to a bit, 1 to 0x100, 2 to 0x200, 3 to 0x400, 4 to 0x800, OR-ed in so
     * repeats change nothing; items are not trimmed, so " 3" takes the warning branch.
     */
    private void applyExtCondition(String value) {
        final String extCondition = value ;
        if (EXT_CONDITION_VALUE_1.equals(extCondition)) {
            mInstallExtCondition |= 0x100;
        } else if (EXT_CONDITION_VALUE_2.equals(extCondition)) {
            mInstallExtCondition |= 0x200;
        } else if (EXT_CONDITION_VALUE_3.equals(extCondition)) {
            mInstallExtCondition |= 0x400;
        } else if (EXT_CONDITION_VALUE_4.equals(extCondition)) {
            mInstallExtCondition |= 0x800;
        } else {
            LogUtil.logWarn("Plugin_OUC", "installExtCondition is unknown: " + value);
        }
    }

    private void parseRules() {
        String mInstallProcessStateStr = getOptionalValue(KEY_INSTALL_PROCESS_STATE).orElse(null);
        if (!TextUtils.isEmpty(mInstallProcessStateStr)) {
            mInstallProcessState = StringUtils.parseIntOrDefault(mInstallProcessStateStr);
            // Negative results are clamped to 0, the no-process state.
            if (mInstallProcessState < 0) {
                mInstallProcessState = 0;
            }
        }

        String mInstallExtConditionStr = getOptionalValue(KEY_INSTALL_EXT_CONDITION).orElse(null);
        if (!TextUtils.isEmpty(mInstallExtConditionStr)) {
            // For example "1,3" sets 0x100 and 0x400, giving 0x500.
            String[] rules = mInstallExtConditionStr.split(",");
            Arrays.stream(rules).forEach(rule -> applyExtCondition(rule));
        }

        String mIsInstallByPackageStr = getOptionalValue(KEY_INSTALL_BY_PACKAGE).orElse(null);
        if (!TextUtils.isEmpty(mIsInstallByPackageStr)) {
            // Any non-zero number keeps install-by-package on; only 0 turns it off.
            mIsInstallByPackage = StringUtils.parseIntOrDefault(mIsInstallByPackageStr) != 0;
        }

        String mIsEnableRollbackStr = getOptionalValue(ENABLE_ROLLBACK_KEY).orElse(null);
        if (!TextUtils.isEmpty(mIsEnableRollbackStr)) {
            // Only exactly 1 enables rollback; 2 or any other value leaves it off.
            mIsEnableRollback = StringUtils.parseIntOrDefault(mIsEnableRollbackStr) == 1;
        }

        String mIsAllowAddingPluginStr = getOptionalValue(KEY_ALLOW_ADDING_PLUGIN).orElse(null);
        if (!TextUtils.isEmpty(mIsAllowAddingPluginStr)) {
            mIsAllowAddingPlugin = StringUtils.parseIntOrDefault(mIsAllowAddingPluginStr) == 1;
        }

        LogUtil.logDebug("Plugin_OUC", "parseRuleAttr result: autoUpdate=" + getAutoUpdateMode()
                + ", mInstallProcessState=" + mInstallProcessState
                + ", mInstallExtCondition=" + Integer.toHexString(mInstallExtCondition)
                + ", mIsInstallByPackage=" + mIsInstallByPackage
                + ", mIsEnableRollback=" + mIsEnableRollback
                + ", mIsAllowAddingPlugin=" + mIsAllowAddingPlugin);
    }

    /**
     * Keeps every bit of old and adds the rule's bits. With no install process only the
     * auto-update bit can be added; otherwise the mode is added only when old lacks bit 2, then
     * the condition bits. Example: old 0x1, state 1, conditions 0x100, auto update on gives
     * 0x1|2|0x100|0x80000000 = 0x80000103, negative as an int since the top bit is the sign bit.
     */
    public int mergeInstallFlags(int old) {
        int flags = old;
        if (isProcessStateNone()) {
            flags = flags | 0;
        } else {
            if ((flags & 2) == 0) {
                flags = flags | getInstallMode();
            }
            flags = flags | mInstallExtCondition;
        }

        // the high bit marks auto update
        if (isAutoUpdateEnabled()) {
            flags = flags | 0x80000000;
        }

        return flags;
    }

    /**
     * Same bits as mergeInstallFlags from a zero start, with the mode always added; state 2 with
     * auto update off gives 1.
     */
    public int getInstallFlags() {
        int flags = 0;

        if (isProcessStateNone()) {
            flags = 0;
        } else {
            flags=flags | getInstallMode();
            flags = flags | mInstallExtCondition;
        }

        if (isAutoUpdateEnabled()) {
            flags = flags | 0x80000000;
        }
        return flags;
    }

    /**
     * State 1 yields mode 2 and state 2 yields mode 1; any other state yields 0, which adds no
     * mode bit.
     */
    public int getInstallMode() {
        if (isInstallStatePending()) {
            return 2;
        } else if (isInstallStateFinished()) {
            return 1;
        } else {
            return 0;
        }
    }

    public boolean isAllowAddingPlugin () {
        return mIsAllowAddingPlugin;
    }

    public boolean isAutoUpdateEnabled() { // check if we have auto update now
        return getAutoUpdateMode() > 0;
    }

    public boolean isProcessStateNone () {
        return mInstallProcessState == INSTALL_STATE_NONE;
    }

    public boolean isRollbackEnabled() {  // 是否支持回退
        return mIsEnableRollback;
    }

    /**
     * Whether the rule puts the install under control (installed and rolled back as one set).
     */
    public boolean isMatched() {
        return isRollbackEnabled();
    }

    public boolean isInstallByPackage() {
        return mIsInstallByPackage;
    }

    public boolean isInstallStateFinished() {
        return mInstallProcessState == INSTALL_STATE_DONE ;
    }

    public boolean isInstallStatePending() {
        return mInstallProcessState == INSTALL_STATE_PENDING;
    }

    /**
     * True with no install process; otherwise only when list item 1 (bit 0x100) was given.
     */
    public boolean isExtConditionSatisfied() {
        if (isProcessStateNone()) {
            return true ;
        }
        return (mInstallExtCondition & 0x100) != 0;
    }
}
