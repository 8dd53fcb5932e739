package carrier;

/**
 * the entry of the plmn + gid + mask mapping to the opkey
 *
 */
public class OperatorKeyEntry {
    private String gid;
    private String mask;
    private String opkey;
    private String plmn;

    /**
     * construct the entry
     *
     * @param plmn  the plmn
     * @param gid   the gid
     * @param mask  the mask
     * @param opkey the opkey
     */
    public OperatorKeyEntry(String plmn, String gid, String mask, String opkey) {
        this.plmn = plmn;
        // The values are stored as given; a null or empty gid or mask makes the entry never match
        // in isMaskMatch.
        this.gid = gid;
        this.mask = mask;
        this.opkey = opkey;
    }

    /**
     * get gid.
     *
     * @return gid
     */
    public String getGid() {
        return this.gid;
    }

    /**
     * get mask.
     *
     * @return mask
     */
    public String getMask() {
        return this.mask;
    }

    /**
     * get plmn.
     *
     * @return plmn
     */
    public String getPlmn() {
        return this.plmn;
    }

    /**
     * get opkey.
     *
     * @return opkey
     */
    public String getOpkey() {
        return this.opkey;
    }

    /**
     * set gid.
     *
     * @param gid gid
     */
    public void setGid(String gid) {
        this.gid = gid;
    }

    /**
     * set mask.
     *
     * @param mask mask
     */
    public void setMask(String mask) {
        this.mask = mask;
    }

    /**
     * set plmn.
     *
     * @param plmn plmn
     */
    public void setPlmn(String plmn) {
        this.plmn = plmn;
    }

    /**
     * set opkey.
     *
     * @param opkey opkey
     */
    public void setOpkey(String opkey) {
        this.opkey = opkey;
    }
}
