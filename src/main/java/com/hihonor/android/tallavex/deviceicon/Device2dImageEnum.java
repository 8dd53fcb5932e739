/*
 * Maps accessory category type names to a bundled picture name and drawable. Any category not
 * listed falls back to a default picture.
 */
package com.hihonor.android.tallavex.deviceicon;

import com.hihonor.accessory.install.bean.AccessoryCategory;
import com.hihonor.ouc.R;

/**
 * Local (2D) pictures of the accessory types, shown when the cloud has none for a model.
 */
public enum Device2dImageEnum {
    PEN(AccessoryCategory.EXTERNAL_DEVICE_TYPE_PEN, "icsvg_public_pencil", R.drawable.icsvg_public_pencil),
    KEYBOARD(AccessoryCategory.EXTERNAL_DEVICE_TYPE_KEYBOARD, "icsvg_public_keyboard", R.drawable.icsvg_public_keyboard),
    /**
     * Both keyboard kinds share one picture.
     */
    POGOPIN_KEYBOARD(AccessoryCategory.EXTERNAL_DEVICE_TYPE_POGOPIN_KEYBOARD, "icsvg_public_keyboard",
            R.drawable.icsvg_public_keyboard),
    TWS(AccessoryCategory.EXTERNAL_DEVICE_TYPE_TRUEWIRELESS, "icsvg_public_earplug", R.drawable.icsvg_public_earplug),
    HEADSETS(AccessoryCategory.EXTERNAL_DEVICE_TYPE_HEADSETS, "icsvg_public_earphone", R.drawable.icsvg_public_earphone);

    private final AccessoryCategory category;

    private final String imageName;

    private final int drawableId;

    Device2dImageEnum(AccessoryCategory category, String imageName, int drawableId) {
        this.category = category;
        this.imageName = imageName;
        this.drawableId = drawableId;
    }

    private static Device2dImageEnum find(String category) {
        for (Device2dImageEnum image : values()) {
            // The match is exact and case-sensitive, and the first listed constant wins. A null
            // category matches nothing and so gets the default.
            if (image.category.getTypeName().equals(category)) {
                return image;
            }
        }
        return null;
    }

    /**
     * Name of the local picture of the category; the model does not change it.
     */
    public static String getImageName(String category, String modelId) {
        Device2dImageEnum image = find(category);
        // An unknown category gives "accessory_default"; a pen category gives
        // "icsvg_public_pencil".
        return image == null ? "accessory_default" : image.imageName;
    }

    public static int getImageDrawableId(String category, String modelId) {
        Device2dImageEnum image = find(category);
        // Uses the same lookup as getImageName, so the name and drawable always agree for a
        // category. modelId is not read here either.
        return image == null ? R.drawable.accessory_default : image.drawableId;
    }
}
