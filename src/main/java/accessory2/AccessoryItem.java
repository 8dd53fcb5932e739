package accessory2;

/**
 * AccessoryItem model class
 *
 */
public class AccessoryItem {
    /**
     * Every field may stay null when the parsed element lacks the matching child tag, so readers
     * must compare with a constant on the left, as AccessoryConfig does.
     */
    private String name;
    private String mode;
    private String switchSetting;
    private String chooseSetting;

    /**
     * getChooseSetting
     *
     * @return chooseSetting String
     */
    public String getChooseSetting() {
        return chooseSetting;
    }

    /**
     * getMode
     *
     * @return mode String
     */
    public String getMode() {
        return mode;
    }

    /**
     * getName
     *
     * @return name String
     */
    public String getName() {
        return name;
    }

    /**
     * getSwitchSetting
     *
     * @return switchSetting String
     */
    public String getSwitchSetting() {
        return switchSetting;
    }

    /**
     * setChooseSetting
     *
     * @param chooseSetting String
     */
    public void setChooseSetting(String chooseSetting) {
        // Values are kept exactly as read from the XML text; case is only ignored later when
        // compared with "on".
        this.chooseSetting = chooseSetting;
    }

    /**
     * setMode
     *
     * @param mode mode
     */
    public void setMode(String mode) {
        this.mode = mode;
    }

    /**
     * setName
     *
     * @param name name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * setSwitchSetting
     *
     * @param switchSetting String
     */
    public void setSwitchSetting(String switchSetting) {
        this.switchSetting = switchSetting;
    }
}
