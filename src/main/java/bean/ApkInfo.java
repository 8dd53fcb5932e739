/*
 * Plain holder for one APK row, filled field by field through setters with no checking; unset
 * strings stay null and unset numbers stay 0.
 */
package bean;

/**
 * An APK row of the update database: its url, operation, version and description.
 */
public class ApkInfo {
    /**
     * id and operateType are bare ints, so the 0 of an unset field cannot be told apart from a
     * real 0.
     */
    private int id;

    private String url;

    private int operateType;

    private String versionId;

    private String versionInfo;

    private String clientVersion;

    private String descInfo;

    private String extends1;

    public void setId(int id) {
        this.id = id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setOperateType(int operateType) {
        this.operateType = operateType;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public void setVersionInfo(String versionInfo) {
        this.versionInfo = versionInfo;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public void setDescInfo(String descInfo) {
        this.descInfo = descInfo;
    }

    public void setExtends1(String extends1) {
        this.extends1 = extends1;
    }
}
