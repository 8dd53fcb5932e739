/*
 * Holds five int constants, and the name of each one carries its own numeric value.
 */
package com.hihonor.pluginupdate.utils.plugin;

public class PluginUpdateCodes {
    public static final int PLUGIN_CODE_20015 = 20015;
    public static final int PLUGIN_CODE_20016 = 20016;
    public static final int PLUGIN_CODE_20014 = 20014;
    public static final int PLUGIN_CODE_20012 = 20012;
    public static final int PLUGIN_CODE_20013 = 20013;
}
