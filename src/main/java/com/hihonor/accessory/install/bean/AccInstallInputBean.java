/*
 * Carries the caller's install request and moves it between processes as a Parcelable. The request
 * holds a device address, a version string, a file path, front-mode and silent-upgrade flags, a
 * transport channel and a config rule. writeToParcel emits the fields in a fixed order, and
 * CREATOR rebuilds the bean by reading them back in that order, setting fields through the
 * package-private fill helpers. AccInstallContextBean extends this class and copies these fields
 * from an input instance in its constructor. toString masks the address before printing it.
 */
package com.hihonor.accessory.install.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.hihonor.basemodule.utils.EncryptUtils;

public class AccInstallInputBean implements Parcelable {
    @SuppressWarnings("AvoidNullConst")
    public static final Parcelable.Creator<AccInstallInputBean> CREATOR = new Creator<AccInstallInputBean>() {
        /**
         * Custom parsing
         *
         * @param in writeToParcel's parameter
         * @return AccInstallInputBean item
         */
        @Override
        public AccInstallInputBean createFromParcel(Parcel in) {
            // read in the same order as written in writeToParcel
            AccInstallInputBean dataBox = new AccInstallInputBean();
            // The three strings come first, in address, version, path order, matching
            // writeToParcel; reordering either side mixes up the values.
            AccInstallInputBean.fillAddress(dataBox, in.readString());
            AccInstallInputBean.fillVersion(dataBox, in.readString());
            AccInstallInputBean.fillPath(dataBox, in.readString());
            AccInstallInputBean.fillFrontMode(dataBox, in.readBoolean());
            AccInstallInputBean.fillTriggersBySilentUpgrade(dataBox, in.readBoolean());
            // The channel travels as its enum ordinal, so reordering or inserting TransChannelType
            // constants changes how parcels are decoded. An ordinal outside the enum throws
            // ArrayIndexOutOfBoundsException.
            AccInstallInputBean.fillTransChannelType(dataBox, TransChannelType.values()[in.readInt()]);
            // The rule is written last as a nested Parcelable and read with its own class's loader
            // so its CREATOR can be found; a null rule written by writeParcelable is read back as
            // null.
            AccInstallInputBean.fillRule(dataBox, (AccInstallConfigRuleBean) in.readParcelable(
                AccInstallConfigRuleBean.class.getClassLoader()));
            return dataBox;
        }

        /**
         * create array
         *
         * @param size size
         * @return AccInstallInputBean arrays
         */
        @Override
        public AccInstallInputBean[] newArray(int size) {
            return new AccInstallInputBean[size];
        }
    };

    private String address;
    private String version;
    private String path;

    private boolean isFrontMode = false;

    /**
     * whether the installation is triggered by silent upgrade
     */
    private boolean isTriggersBySilentUpgrade = false;

    /**
     * Default communication channel selection: BT
     */
    private TransChannelType transChannelType = TransChannelType.BT;

    /**
     * May be null; AccInstallContextBean copies it only when present, and without it that bean
     * ignores interval updates.
     */
    private AccInstallConfigRuleBean rule;

    public String getAddress() {
        return address;
    }

    public String getPath() {
        return path;
    }

    public AccInstallConfigRuleBean getRule() {
        return rule;
    }

    public TransChannelType getTransChannelType() {
        return transChannelType;
    }

    public String getVersion() {
        return version;
    }

    /**
     * isFrontMode
     *
     * @return isFrontMode
     */
    public boolean isFrontMode() {
        return isFrontMode;
    }

    public boolean isTriggersBySilentUpgrade() {
        return isTriggersBySilentUpgrade;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setFrontMode(boolean frontMode) {
        isFrontMode = frontMode;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setRule(AccInstallConfigRuleBean rule) {
        this.rule = rule;
    }

    public void setTransChannelType(TransChannelType transChannelType) {
        this.transChannelType = transChannelType;
    }

    public void setTriggersBySilentUpgrade(boolean triggersBySilentUpgrade) {
        isTriggersBySilentUpgrade = triggersBySilentUpgrade;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        // Only the address is masked, through EncryptUtils.maskValue; the other fields, including
        // the path, are printed as stored.
        stringBuffer.append("{address:").append(EncryptUtils.maskValue(address))
            .append("},");
        // A null rule appends the text null; otherwise the rule's own {flag:value}, pairs are
        // nested here.
        stringBuffer.append("{rule:").append(rule).append("},");
        stringBuffer.append("{version:")
            .append(version).append("},");
        stringBuffer.append("{path:").append(path)
            .append("},");
        stringBuffer.append("{transChannelType:").append(transChannelType)
            .append("},");
        stringBuffer.append("{isFrontMode:").append(isFrontMode)
            .append("},");
        stringBuffer.append("{isTriggersBySilentUpgrade:").append(isTriggersBySilentUpgrade)
            .append("},");
        return stringBuffer.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // it should write in the same order as the read order
        out.writeString(address);
        out.writeString(version);
        out.writeString(path);
        out.writeBoolean(isFrontMode);
        out.writeBoolean(isTriggersBySilentUpgrade);
        // ordinal() must match the index that CREATOR looks up in TransChannelType.values().
        out.writeInt(transChannelType.ordinal());
        out.writeParcelable(rule, flags);
    }

    /**
     * These static package-private setters let CREATOR fill a default-constructed bean field by
     * field, bypassing the public setters.
     */
    static void fillAddress(AccInstallInputBean bean,
            String address) {
        bean.address = address;
    }

    static void fillFrontMode(AccInstallInputBean bean,
            boolean frontMode) {
        bean.isFrontMode = frontMode;
    }

    static void fillTriggersBySilentUpgrade(AccInstallInputBean bean,
            boolean triggersBySilentUpgrade) {
        bean.isTriggersBySilentUpgrade = triggersBySilentUpgrade;
    }

    static void fillPath(AccInstallInputBean bean,
            String path) {
        bean.path = path;
    }

    static void fillRule(AccInstallInputBean bean,
            AccInstallConfigRuleBean rule) {
        bean.rule = rule;
    }

    static void fillTransChannelType(AccInstallInputBean bean,
            TransChannelType transChannelType) {
        bean.transChannelType = transChannelType;
    }

    static void fillVersion(AccInstallInputBean bean,
            String version) {
        bean.version = version;
    }

    /**
     * The Definition of TransportType
     */
    public enum TransChannelType {
        /**
         * Constant order is part of the parcel format because writeToParcel sends the ordinal: BT
         * is 0 and WIFI is 1.
         */
        BT,
        WIFI,
    }
}
