/*
 * Pairs a package type code and a version number with an untyped rules value. Because the field is
 * declared as Object, Gson reads rules into generic maps, lists or primitives.
 */
package app.update.info;

import com.google.gson.annotations.SerializedName;

public class VersionPackageRule {
    @SerializedName("versionPackageType")
    private int versionPackageType;

    @SerializedName("versionNumber")
    private String versionNumber;

    @SerializedName("rules")
    private Object rules;

    /**
     * The only constructor. Gson finds no no-argument constructor and builds instances without
     * calling this one, so fields missing from the JSON stay 0 or null.
     */
    public VersionPackageRule(int i, String s) {
        this.versionPackageType = i;
        this.versionNumber = s;
    }

    public Object getRules() {
        return rules;
    }

    public String getVersionNumber() {
        return versionNumber;
    }

    public int getVersionPackageType() {
        return versionPackageType;
    }

    public void setRules(Object s) {
        this.rules = s;
    }

    public void setVersionNumber(String s) {
        this.versionNumber = s;
    }

    public void setVersionPackageType(int i) {
        this.versionPackageType = i;
    }
}
