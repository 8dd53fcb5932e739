/*
 * Static read-only queries that walk from the registry's TagConfig for a region id to its
 * ConfigItem for a type and, for most methods, on to that item's ConfigValue. If any level is
 * missing, string queries give an empty string and boolean queries give false. As a result, an
 * absent entry reads as disabled, inactive, invisible and not deprecated.
 */
package com.hihonor.hianalytics;

public abstract class ConfigQuery {
    public static String getValue(String regionId, String type) {
        ConfigValue findItem = findItem(regionId, type);
        return findItem != null ? findItem.getValue() : "";
    }

    public static boolean isEnabled(String regionId, String type) {
        ConfigValue findItem = findItem(regionId, type);
        return findItem != null && findItem.isEnabled();
    }

    /**
     * Null at any level ends the walk; an item whose getConfigValue returns null is treated the
     * same as a missing item.
     */
    private static ConfigValue findItem(String regionId, String type) {
        TagConfig tagConfig = ServiceRegistry.getInstance().getTagConfig(regionId);
        if (tagConfig != null) {
            ConfigItem item = tagConfig.getItem(type);
            if (item != null) {
                return item.getConfigValue();
            }
        }
        return null;
    }

    public static String getName(String regionId, String type) {
        ConfigValue findItem = findItem(regionId, type);
        return findItem != null ? findItem.getName() : "";
    }

    public static boolean isActive(String regionId, String type) {
        ConfigValue findItem = findItem(regionId, type);
        return findItem != null && findItem.isActive();
    }

    /**
     * Reads the flag from the ConfigItem itself instead of its ConfigValue, so it answers even
     * when the item has no ConfigValue; false when the tag or item is missing.
     */
    public static boolean isOptional(String regionId, String type) {
        TagConfig tagConfig = ServiceRegistry.getInstance().getTagConfig(regionId);
        if (tagConfig != null) {
            ConfigItem item = tagConfig.getItem(type);
            if (item != null) {
                return item.isOptional();
            }
        }
        return false;
    }

    public static String getDescription(String regionId, String type) {
        ConfigValue findItem = findItem(regionId, type);
        return findItem != null ? findItem.getDescription() : "";
    }

    public static boolean isVisible(String regionId, String type) {
        ConfigValue findItem = findItem(regionId, type);
        return findItem != null && findItem.isVisible();
    }

    /**
     * Same ConfigItem-level lookup as isOptional, with false as the default.
     */
    public static boolean isRequired(String regionId, String type) {
        TagConfig tagConfig = ServiceRegistry.getInstance().getTagConfig(regionId);
        if (tagConfig != null) {
            ConfigItem item = tagConfig.getItem(type);
            if (item != null) {
                return item.isRequired();
            }
        }
        return false;
    }

    public static String getCategory(String regionId, String type) {
        ConfigValue findItem = findItem(regionId, type);
        return findItem != null ? findItem.getCategory() : "";
    }

    public static boolean isDeprecated(String regionId, String type) {
        ConfigValue findItem = findItem(regionId, type);
        return findItem != null && findItem.isDeprecated();
    }
}
