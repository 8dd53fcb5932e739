// Stand-in for the phone vendor's package manager class of the same name (framework extension).
package com.hihonor.android.content.pm;

/**
 * One dependency an app declares: a package (or a plugin of it) of at least a version.
 */
public class DependencyInfo {
    public String packageName;

    public long minVersionCode;

    public String pluginName;

    public String packageType;

    public boolean required;

    public String sourceServer;
}
