/*
 * Mutable holder for the values read from a package's config.xml, filled through its setters; each
 * setter stores its argument unchanged, with no checks or conversion.
 */
package configxml;

/**
 * The values of a COTA package's config.xml: install priority, source path, digest, size,
 * parameter version and the unpack/remind time limits.
 */
public class ConfigXmlBean {
    private int updatePriority;

    private String spath;

    private String sha256;

    /**
     * Package size is a long; the two time limits below stay strings exactly as given and are
     * never parsed here.
     */
    private long size;

    private String paraVersion;

    private String maxUnpackTime;

    private String maxRemindTime;

    public void setUpdatePriority(int updatePriority) {
        this.updatePriority = updatePriority;
    }

    public void setSpath(String spath) {
        this.spath = spath;
    }

    public void setSha256(String sha256) {
        this.sha256 = sha256;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setParaVersion(String paraVersion) {
        this.paraVersion = paraVersion;
    }

    public void setMaxUnpackTime(String maxUnpackTime) {
        this.maxUnpackTime = maxUnpackTime;
    }

    public void setMaxRemindTime(String maxRemindTime) {
        this.maxRemindTime = maxRemindTime;
    }
}
