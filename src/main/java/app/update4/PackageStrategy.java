/*
 * Holds the version ranges a package strategy applies to; the list is stored and returned as the
 * same reference and is null until set.
 */
package app.update4;

import java.util.List;

/**
 * One package strategy of an app update: the installed version ranges it applies to.
 */
public class PackageStrategy {
    private List<VersionRange> versionCodeRanges;

    public List<VersionRange> getVersionCodeRanges() {
        return versionCodeRanges;
    }

    public void setVersionCodeRanges(List<VersionRange> versionCodeRanges) {
        this.versionCodeRanges = versionCodeRanges;
    }
}
