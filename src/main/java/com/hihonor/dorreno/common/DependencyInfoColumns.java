package com.hihonor.dorreno.common;

/**
 * Integrate the column name enumeration class
 */
public enum DependencyInfoColumns {
    /**
     * Saved field types:主包包名
     */
    MAIN_PACKAGE_NAME("main_package_name"),

    /**
     * Saved field types: Package required or not
     */
    REQUIRED("required"),

    /**
     * Saved field types: Package type
     */
    PACKAGE_TYPE("packageType"),

    /**
     * Saved field types: Package name
     */
    PACKAGE_NAME("package_name"),

    /**
     * Saved field types: Package minimum version
     */
    MIN_VERSION_CODE("min_version_code"),

    /**
     * Saved field types: Plugin name
     */
    PLUGIN_NAME("plugin_name"),

    /**
     * Saved field types: Updated services
     */
    SOURCE("source"),

    /**
     * Saved field types: Timeout time
     */
    TIME_OUT("time_out"),

    /**
     * Saved field types: Block strong dependency installation
     */
    BLOCK_STRONG_DEP_INSTALL("block_strong_dep_install"),

    /**
     * Saved field types: Installation type
     */
    INSTALLATION_TYPE("installation_type"),

    /**
     * Saved field types: Are related dependencies enabled
     */
    RELATED_DEP_ENABLED("related_dep_enabled"),

    /**
     * Saved field types: icon
     */
    ICON("icon"),

    /**
     * Saved field types: Package size
     */
    BYTE_SIZE("byte_size"),

    /**
     * Saved field types: Installation package size
     */
    INSTALL_SIZE("install_size"),

    /**
     * Saved field types: Status
     */
    STATUS("status"),

    /**
     * Saved field types: New version
     */
    NEW_VERSION("new_version"),

    /**
     * Saved field types: Additional information
     */
    EXTRA_INFO("extra_info"),

    /**
     * Saved field types: Main package version number
     */
    MAIN_PACKAGE_VERSION_CODE("extend"),

    /**
     * Saved field types: Failure reason
     */
    HISTORY_FAIL_RECORD("extend1"),

    /**
     * Saved field types: Reserved field
     */
    EXTEND2("extend2"),


    /**
     * Saved field types: Reserved field
     */
    EXTEND3("extend3"),

    /**
     * Saved field types: Reserved field
     */
    EXTEND4("extend4"),

    /**
     * Saved field types: Reserved field
     */
    EXTEND5("extend5");

    /**
     * Column name stored in the table. Several constants map to reserved generic names, for
     * example MAIN_PACKAGE_VERSION_CODE to "extend" and HISTORY_FAIL_RECORD to "extend1", so the
     * stored name must not be renamed.
     */
    private final String value;

    /**
     * The name is fixed per constant; queries and ContentValues keys must use getValue(), not
     * name(), because the two differ for most constants.
     */
    DependencyInfoColumns(String value) {
        this.value = value;
    }

    /**
     * Return Enum Column:Value
     *
     * @return String The string value of the column
     */
    public String getValue() {
        return this.value;
    }
}
