/*
 * Holds a titled, versioned list of PackageInfo2 entries together with a signature and a
 * description. setPackages keeps the list reference it is given, so later changes to that list
 * show through getPackages.
 */
package app.update.model2;

import java.util.List;

public class PackageListInfo {

    private List<PackageInfo2> packages;
    private String title;
    private String version;
    private String signature;
    /**
     * Stays null until setDescription is called.
     */
    private String description = null;

    public List<PackageInfo2> getPackages() {
        return packages;
    }

    public String getTitle() {
        return title;
    }

    public String getVersion() {
        return version;
    }

    public String getSignature() {
        return signature;
    }

    public String getDescription() {
        return description;
    }

    public void setPackages(List<PackageInfo2> pkgs) {
        packages = pkgs;
    }

    public void setTitle(String t) {
        title = t;
    }

    public void setVersion(String v) {
        version = v;
    }

    public void setSignature(String sig) {
        signature = sig;
    }

    public void setDescription(String desc) {
        description = desc;
    }
}
