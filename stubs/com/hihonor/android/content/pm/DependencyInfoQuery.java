// Stand-in for the phone vendor's package manager class of the same name (framework extension).
package com.hihonor.android.content.pm;

import java.util.List;

/**
 * The dependencies the package installer found declared by an app being installed.
 */
public class DependencyInfoQuery {
    public String packageName;

    public List<DependencyInfo> dependencyInfos;

    /**
     * Seconds the installer waits for the answer.
     */
    public long timeout;

    public int installationType;

    public boolean blockStrongDepInstall;

    public boolean isRelatedDepEnabled;
}
