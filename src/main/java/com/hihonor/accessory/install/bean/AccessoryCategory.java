package com.hihonor.accessory.install.bean;

/**
 * Accessory product types, matched by exact, case-sensitive type name.
 */
public enum AccessoryCategory {
    // product type
    EXTERNAL_DEVICE_TYPE_NECKAROUND("NECKAROUND"),// neck band
    EXTERNAL_DEVICE_TYPE_HEADWEAR("HEADWEAR"),// head set
    EXTERNAL_DEVICE_TYPE_TRUEWIRELESS("TWS"),// true wireless earphone
    SUBEXTERNAL_DEVICE_TYPE_TRUEWIRELESS_FLAT("TWS_FLAT"),// flat true wireless earphone
    EXTERNAL_DEVICE_TYPE_HEADSETS("HEADSETS"),// headsets
    EXTERNAL_DEVICE_TYPE_BRACELET("BRACELET"),// bracelet
    EXTERNAL_DEVICE_TYPE_GAMEPAD("GAMEPAD"),// gamepad
    EXTERNAL_DEVICE_TYPE_CAR("CAR"),// car
    EXTERNAL_DEVICE_TYPE_PAD("PAD"),// tablet
    /**
     * The type name keeps the spelling "DEFALUT"; lookups must use that exact string.
     */
    EXTERNAL_DEVICE_TYPE_DEFAULT("DEFALUT"),// default external device type
    EXTERNAL_DEVICE_TYPE_PC("PC"),// pc
    EXTERNAL_DEVICE_TYPE_VR("VR"),// VR
    EXTERNAL_DEVICE_TYPE_AI_BOX("AI_BOX"),// AI BOX
    EXTERNAL_DEVICE_TYPE_PEN("PEN"),// PEN
    EXTERNAL_DEVICE_TYPE_KEYBOARD("KEYBOARD"),// KEYBOARD
    EXTERNAL_DEVICE_TYPE_POGOPIN_KEYBOARD("POGOPIN_KEYBOARD"),// POGOPIN KEYBOARD
    EXTERNAL_DEVICE_TYPE_GLASS("GLASSES"),// glasses
    SUBEXTERNAL_DEVICE_TYPE_HANDHELD_GIMBAL("HANDHELD_GIMBAL"),// HANDHELD_GIMBAL
    SUBEXTERNAL_DEVICE_TYPE_SPECTROSCOPE("SPECTROSCOPE"),// SPECTROSCOPE
    EXTERNAL_DEVICE_TYPE_PHONE("PHONE"),// PHONE
    EXTERNAL_DEVICE_TYPE_TV("TV"),// TV
    EXTERNAL_DEVICE_TYPE_PHONE_HOLDER("PHONE_HOLDER"),// PHONE_HOLDER
    EXTERNAL_DEVICE_TYPE_WATCH("WATCH"),// WATCH
    EXTERNAL_DEVICE_TYPE_PHONESHELL("PHONESHELL"),// PHONE SHELL
    /**
     * Fallback for unmatched names; its empty name means an empty input also resolves here.
     */
    VALUE_DOES_NOT_EXIST("");

    private final String deviceTypeInputName;

    AccessoryCategory(String result) {
        deviceTypeInputName = result;
    }

    /**
     * get deviceType
     *
     * @param result result
     * @return AccessoryCategory type
     */
    public static AccessoryCategory fromTypeName(String result) {
        // HEADSETS is treated as true wireless
        if (EXTERNAL_DEVICE_TYPE_HEADSETS.getTypeName().equals(result)) {
            return EXTERNAL_DEVICE_TYPE_TRUEWIRELESS;
        }

        AccessoryCategory[] deviceTypeArray = values();
        for (AccessoryCategory deviceType : deviceTypeArray) {
            // A null input matches nothing and ends at VALUE_DOES_NOT_EXIST without throwing.
            if (deviceType.getTypeName().equals(result)) {
                return deviceType;
            }
        }

        return VALUE_DOES_NOT_EXIST;
    }

    /**
     * isEarphoneDevice.
     *
     * @param categoryName category
     * @return true if the category is an earphone
     */
    public static boolean isEarphoneDevice(String categoryName) {
        AccessoryCategory category = AccessoryCategory.fromTypeName(categoryName);
        switch (category) {
            case EXTERNAL_DEVICE_TYPE_NECKAROUND:
            case EXTERNAL_DEVICE_TYPE_HEADWEAR:
            case EXTERNAL_DEVICE_TYPE_TRUEWIRELESS:
            case SUBEXTERNAL_DEVICE_TYPE_TRUEWIRELESS_FLAT:
                return true;
            default:
                return false;
        }
    }

    /**
     * isPogopinDevice.
     *
     * @param categoryName category
     * @return true if the category is pogopin keyboard
     */
    public static boolean isPogopinDevice(String categoryName) {
        // Exact-name match only; a null input returns false.
        if (AccessoryCategory.EXTERNAL_DEVICE_TYPE_POGOPIN_KEYBOARD
                .getTypeName().equals(categoryName)) {
            return true;
        }
        return false;
    }

    /**
     * get deviceType name
     *
     * @return deviceType name
     */
    public String getTypeName() {
        return deviceTypeInputName;
    }
}
