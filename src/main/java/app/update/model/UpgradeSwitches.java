/*
 * Holds upgrade-related switch values that Gson serializes under short keys, each stored as Y or N
 * text instead of a boolean. The single-flag setters map true to Y and false to N, while
 * setHotaFlags packs three flags into one bar-separated string. A getter returns null until its
 * setter has been called.
 */
package app.update.model;

import com.google.gson.annotations.SerializedName;

public class UpgradeSwitches {
    /**
     * Y and N are the only two letters the setters write.
     */
    private static final String YES_VALUE = "Y";

    private static final String NO_VALUE = "N";

    /**
     * Holds three Y/N flags separated by bars, unlike the other switches, which hold a single
     * letter.
     */
    @SerializedName("hota")
    private String hotaSwitch;

    @SerializedName("data")
    private String dataSwitch;

    @SerializedName("hwInit")
    private String hwInitSwitch;

    @SerializedName("payCenter")
    private String payCenterSwitch;

    /**
     * Serialized under the key verNum; like data, hwInit and payCenter it holds a single Y or N.
     */
    @SerializedName("verNum")
    private String verNumSwitch;

    /**
     * getDataSwitch
     *
     * @return dataSwitch;
     */
    public String getDataSwitch() {
        return dataSwitch;
    }

    /**
     * getHotaSwitch
     *
     * @return hotaSwitch
     */
    public String getHotaSwitch() {
        return hotaSwitch;
    }

    /**
     * getHwInitSwitch
     *
     * @return hwInitSwitch
     */
    public String getHwInitSwitch() {
        return hwInitSwitch;
    }

    /**
     * getPayCenterSwitch
     *
     * @return payCenterSwitch
     */
    public String getPayCenterSwitch() {
        return payCenterSwitch;
    }

    /**
     * getVerNumSwitch
     *
     * @return verNumSwitch
     */
    public String getVerNumSwitch() {
        return verNumSwitch;
    }

    /**
     * setDataSwitch
     *
     * @param aBoolean aBoolean
     */
    public void setDataSwitch(boolean aBoolean) {
        if (aBoolean) {
            dataSwitch = YES_VALUE;
        } else {
            dataSwitch = NO_VALUE;
        }
    }

    /**
     * setHotaFlags
     *
     * @param isAutoDown       isAutoDown
     * @param isProhibitUpdate isProhibitUpdate
     * @param isRemindUpdate   isRemindUpdate
     */
    public void setHotaFlags(boolean isAutoDown, boolean isProhibitUpdate, boolean isRemindUpdate) {
        // Flags are written in a fixed order: auto download, prohibit update, remind update.
        // Readers must split on the bar and go by position, e.g. (true, false, true) gives Y|N|Y.
        StringBuilder stringBuilder = new StringBuilder();
        if (isAutoDown) {
            stringBuilder.append(YES_VALUE);
        } else {
            stringBuilder.append(NO_VALUE);
        }
        stringBuilder.append("|");
        if (isProhibitUpdate) {
            stringBuilder.append(YES_VALUE);
        } else {
            stringBuilder.append(NO_VALUE);
        }
        stringBuilder.append("|");
        if (isRemindUpdate) {
            stringBuilder.append(YES_VALUE);
        } else {
            stringBuilder.append(NO_VALUE);
        }
        // The result is always exactly five characters, one letter per flag plus two separators.
        hotaSwitch = stringBuilder.toString();

    }

    /**
     * setHwInitSwitch
     *
     * @param aBoolean aBoolean
     */
    public void setHwInitSwitch(boolean aBoolean) {
        if (aBoolean) {
            hwInitSwitch = YES_VALUE;
        } else {
            hwInitSwitch = NO_VALUE;
        }
    }

    /**
     * setPayCenterSwitch
     *
     * @param aBoolean aBoolean
     */
    public void setPayCenterSwitch(boolean aBoolean) {
        if (aBoolean) {
            payCenterSwitch = YES_VALUE;
        } else {
            payCenterSwitch = NO_VALUE;
        }
    }

    /**
     * setVerNumSwitch
     *
     * @param aBoolean aBoolean
     */
    public void setVerNumSwitch(boolean aBoolean) {
        if (aBoolean) {
            verNumSwitch = YES_VALUE;
        } else {
            verNumSwitch = NO_VALUE;
        }
    }
}
