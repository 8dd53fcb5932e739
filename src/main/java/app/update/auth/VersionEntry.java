package app.update.auth;

import com.google.gson.annotations.SerializedName;

/**
 * Class used to store a versionNumber.
 */
public class VersionEntry {
    // Serialized under the field's compiled name.
    @SerializedName("a")
    private String versionNumber;

    /**
     * Null until setVersionNumber is called. The wire key stays "a" whatever this field is renamed
     * to.
     */
    public String getVersionNumber() {
        return this.versionNumber;
    }

    public void setVersionNumber(String versionNumber2) {
        this.versionNumber = versionNumber2;
    }
}
