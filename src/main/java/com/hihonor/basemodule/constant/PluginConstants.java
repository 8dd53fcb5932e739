/*
 * Keeps the plugin table column names in one enum, so queries and ContentValues keys use a
 * constant rather than a repeated literal.
 */
package com.hihonor.basemodule.constant;

/**
 * Constants of the plugin and character update records.
 */
public final class PluginConstants {
    private PluginConstants() {
    }

    /**
     * Columns of the plugin version tables (pluginVersionInfo, pluginInfo) and the rows the
     * character records share with them.
     */
    public enum Columns {
        /**
         * Each constant's string is the actual column name in the database. Changing the
         * constant's name leaves the schema alone, but changing its string points the code at a
         * different column.
         */
        ITEM_ID("item_id"),
        VERSION_ID("version_id"),
        PACKAGE_NAME("package_name"),
        PLUGIN_NAME("plugin_name"),
        PLUGIN_VERSION_CODE("plugin_version_code"),
        PACKAGE_TYPE("package_type"),
        DATA_DOWNLOAD_URL("data_download_url"),
        /**
         * The constant name and its stored column name differ in spelling. The string must match
         * the existing column exactly as written.
         */
        DATA_DISPATCH_DOWNLOAD_URL("data_dispath_download_url"),
        CREATE_TIME("create_time"),
        FILE_NAME("file_name"),
        HASH("hash"),
        STORE_PATH("store_path"),
        BYTE_SIZE("byte_size"),
        DOWNLOAD_SIZE("download_size"),
        HIGH_RULE_ATTR("high_rule_attr"),
        LOW_RULE_ATTR("low_rule_attr"),
        /**
         * The constant name carries a prefix that the column name "additional_info" does not.
         */
        BL_ADDITIONAL_INFO("additional_info"),
        CHANG_LOG_URL("chang_log_url"),
        VERSION_STATUS("version_status"),
        START_TIME("start_time"),
        PLUGIN_INSTALL_PATH("plugin_install_path"),
        INSTALL_STEP("install_step"),
        INSTALL_FLAG("install_flag"),
        TRIGGER_MODE("trigger_mode"),
        UPDATE_COST_TIME("update_cost_time"),
        WAIT_INSTALL_CONDITIONS_SESSION_ID("wait_install_conditions_session_id"),
        EXTEND3("extend3");

        private final String value;

        Columns(String value) {
            this.value = value;
        }

        /**
         * Returns the column name to use in selections and ContentValues keys.
         */
        public String getValue() {
            return value;
        }
    }
}
