/*
 * Static facade that reads and writes per-tag configuration held by the ServiceRegistry singleton,
 * and keeps no state of its own. Each item accessor first resolves the tag to a TagConfig and then
 * the type to a ConfigItem through findItemConfig. When either lookup yields null, each getter
 * returns a fixed fallback: an empty string for text, 7 for level, 10 for priority, 0 for time,
 * null for the map and true for the enabled flag. Item setters do nothing on a miss, while the tag
 * setters at the bottom assume the tag already exists.
 */
package com.hihonor.hianalytics;

import java.util.Map;

public abstract class ConfigAccessor {
    public static String getTagValue(String tag) {
        TagConfig tagConfig = ServiceRegistry.getInstance().getTagConfig(tag);
        return tagConfig != null ? tagConfig.getValue() : "";
    }

    public static String getItemValue(String tag, String type) {
        ConfigItem findItemConfig = findItemConfig(tag, type);
        return findItemConfig != null ? findItemConfig.getValue() : "";
    }

    /**
     * Stamps one time onto the oper, maint, preins and diffprivacy items under the default tag.
     * All four lookups run before any write, and each absent item is skipped on its own, so a
     * missing maint item does not stop preins from being updated.
     */
    public static void setAllTimestamps(long timestamp) {
        ConfigItem operItem = findItemConfig("_default_config_tag", "oper");
        ConfigItem maintItem = findItemConfig("_default_config_tag", "maint");
        ConfigItem preinsItem = findItemConfig("_default_config_tag", "preins");
        ConfigItem diffPrivacyItem = findItemConfig("_default_config_tag", "diffprivacy");
        if (operItem != null) {
            operItem.setTimestamp(timestamp);
        }
        if (maintItem != null) {
            maintItem.setTimestamp(timestamp);
        }
        if (preinsItem != null) {
            preinsItem.setTimestamp(timestamp);
        }
        if (diffPrivacyItem != null) {
            diffPrivacyItem.setTimestamp(timestamp);
        }
    }

    /**
     * Single-item form of setAllTimestamps for any tag and type; an unknown tag or type leaves
     * everything unchanged.
     */
    public static void setTimestamp(long timestamp, String tag, String type) {
        ConfigItem findItemConfig = findItemConfig(tag, type);
        if (findItemConfig != null) {
            findItemConfig.setTimestamp(timestamp);
        }
    }

    public static void setItemData(String data, String tag, String type) {
        ConfigItem findItemConfig = findItemConfig(tag, type);
        if (findItemConfig != null) {
            findItemConfig.setData(data);
        }
    }

    /**
     * Falls back to 7 when the tag or the item is missing, so a caller cannot tell a missing item
     * from one whose level is 7.
     */
    public static int getItemLevel(String tag, String type) {
        ConfigItem findItemConfig = findItemConfig(tag, type);
        if (findItemConfig != null) {
            return findItemConfig.getLevel();
        }
        return 7;
    }

    public static String getTagName(String tag) {
        TagConfig tagConfig = ServiceRegistry.getInstance().getTagConfig(tag);
        return tagConfig != null ? tagConfig.getName() : "";
    }

    public static String getTagKey(String tag) {
        TagConfig tagConfig = ServiceRegistry.getInstance().getTagConfig(tag);
        return tagConfig != null ? tagConfig.getKey() : "";
    }

    public static String getItemName(String tag, String type) {
        ConfigItem findItemConfig = findItemConfig(tag, type);
        return findItemConfig != null ? findItemConfig.getName() : "";
    }

    public static String getTagType(String tag) {
        TagConfig tagConfig = ServiceRegistry.getInstance().getTagConfig(tag);
        return tagConfig != null ? tagConfig.getType() : "";
    }

    public static String getItemType(String tag, String type) {
        ConfigItem findItemConfig = findItemConfig(tag, type);
        return findItemConfig != null ? findItemConfig.getType() : "";
    }

    public static String getTagMode(String tag) {
        TagConfig tagConfig = ServiceRegistry.getInstance().getTagConfig(tag);
        return tagConfig != null ? tagConfig.getMode() : "";
    }

    public static String getItemSource(String tag, String type) {
        ConfigItem findItemConfig = findItemConfig(tag, type);
        return findItemConfig != null ? findItemConfig.getSource() : "";
    }

    /**
     * Two-step lookup shared by every item accessor: tag to TagConfig, then type to ConfigItem.
     * Returns null if either step fails, and each caller picks its own default.
     */
    private static ConfigItem findItemConfig(String tag, String type) {
        TagConfig tagConfig = ServiceRegistry.getInstance().getTagConfig(tag);
        if (tagConfig != null) {
            return tagConfig.getItem(type);
        }
        return null;
    }

    /**
     * Unlike the string getters, a miss yields null rather than an empty value, so callers must
     * null-check the result.
     */
    public static Map<String, String> getItemMap(String tag, String type) {
        ConfigItem findItemConfig = findItemConfig(tag, type);
        if (findItemConfig != null) {
            return findItemConfig.getMap();
        }
        return null;
    }

    public static String getItemExtra(String tag, String type) {
        ConfigItem findItemConfig = findItemConfig(tag, type);
        return findItemConfig != null ? findItemConfig.getExtra() : "";
    }

    /**
     * Returns 0 on a miss, which reads the same as an item whose time is 0.
     */
    public static long getItemTime(String tag, String type) {
        ConfigItem findItemConfig = findItemConfig(tag, type);
        if (findItemConfig != null) {
            return findItemConfig.getTime();
        }
        return 0;
    }

    public static int getItemPriority(String tag, String type) {
        ConfigItem findItemConfig = findItemConfig(tag, type);
        if (findItemConfig != null) {
            return findItemConfig.getPriority();
        }
        return 10;
    }

    public static String getItemRaw(String tag, String type) {
        ConfigItem findItemConfig = findItemConfig(tag, type);
        return findItemConfig != null ? findItemConfig.getRaw() : "";
    }

    public static String getItemUrl(String tag, String type) {
        ConfigItem findItemConfig = findItemConfig(tag, type);
        return findItemConfig != null ? findItemConfig.getUrl() : "";
    }

    public static String getItemLabel(String tag, String type) {
        ConfigItem findItemConfig = findItemConfig(tag, type);
        return findItemConfig != null ? findItemConfig.getLabel() : "";
    }

    /**
     * A missing tag or item counts as enabled; only an existing item whose isEnabled returns false
     * makes this false. ConfigQuery.isEnabled uses the opposite default.
     */
    public static boolean isItemEnabled(String tag, String type) {
        ConfigItem findItemConfig = findItemConfig(tag, type);
        return findItemConfig == null || findItemConfig.isEnabled();
    }

    /**
     * These tag setters dereference the registry lookup directly, unlike every getter here, so the
     * tag must already be registered or the call throws NullPointerException.
     */
    public static void setTagName(String tag, String value) {
        ServiceRegistry.getInstance().getTagConfig(tag).setName(value);
    }

    public static void setTagKey(String tag, String value) {
        ServiceRegistry.getInstance().getTagConfig(tag).setKey(value);
    }

    public static void setTagData(String tag, String value) {
        ServiceRegistry.getInstance().getTagConfig(tag).setData(value);
    }

    public static void setTagType(String tag, String value) {
        ServiceRegistry.getInstance().getTagConfig(tag).setType(value);
    }

    public static void setTagMode(String tag, String value) {
        ServiceRegistry.getInstance().getTagConfig(tag).setMode(value);
    }
}
