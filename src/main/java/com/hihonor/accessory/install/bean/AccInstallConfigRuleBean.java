/*
 * Holds two boolean switches for an accessory install and carries them across processes as a
 * Parcelable. The no-argument constructor and getCommercialRule both yield
 * isNeed090aOtaUpdateRequest=true and isUseDevice090204IntervalValue=false. The two-argument
 * constructor and the setters override either flag. writeToParcel emits the two booleans in field
 * order, and CREATOR reads them back in that same order through the package-private fill helpers,
 * so a new field must be added at the same position on both sides.
 */
package com.hihonor.accessory.install.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AccInstallConfigRuleBean implements Parcelable {
    @SuppressWarnings("AvoidNullConst")
    public static final Parcelable.Creator<AccInstallConfigRuleBean> CREATOR = new Creator<AccInstallConfigRuleBean>() {
        /**
         * Custom parsing
         *
         * @param in writeToParcel's parameter
         * @return AccInstallConfigRuleBean
         */
        @Override
        public AccInstallConfigRuleBean createFromParcel(Parcel in) {
            // read in the same order as written in writeToParcel
            AccInstallConfigRuleBean dataBox = new AccInstallConfigRuleBean();
            // Reads must mirror writeToParcel: the first boolean is the OTA request flag and the
            // second is the interval flag; swapping these lines would silently exchange the two
            // values.
            AccInstallConfigRuleBean.fillNeed090aOtaUpdateRequest(dataBox, in.readBoolean());
            AccInstallConfigRuleBean.fillUseDevice090204IntervalValue(dataBox, in.readBoolean());
            return dataBox;
        }

        /**
         * create array
         *
         * @param size size
         * @return AccInstallConfigRuleBean array
         */
        @Override
        public AccInstallConfigRuleBean[] newArray(int size) {
            return new AccInstallConfigRuleBean[size];
        }
    };

    private boolean isNeed090aOtaUpdateRequest;

    /**
     * When false, AccInstallContextBean.setInterval ignores the value it is given and keeps its
     * default interval.
     */
    private boolean isUseDevice090204IntervalValue;

    /**
     * commercial rule:
     * isNeed090aOtaUpdateRequest = true
     * isUseDevice090204IntervalValue = false
     *
     * @return accInstallConfigRuleBean only commercial rules
     */
    public static AccInstallConfigRuleBean getCommercialRule() {
        // Returns a fresh instance on every call, so a caller that changes the flags on the result
        // does not affect other callers.
        return new AccInstallConfigRuleBean();
    }

    /**
     * default rule
     */
    public AccInstallConfigRuleBean() {
        this(true, false);
    }

    /**
     * constructor
     *
     * @param isNeed090aOtaUpdateRequest       isNeed090aOtaUpdateRequest
     * @param isUseDevice090204IntervalValue   isUseDevice090204IntervalValue
     */
    public AccInstallConfigRuleBean(boolean isNeed090aOtaUpdateRequest,
            boolean isUseDevice090204IntervalValue) {
        this.isNeed090aOtaUpdateRequest = isNeed090aOtaUpdateRequest;
        this.isUseDevice090204IntervalValue = isUseDevice090204IntervalValue;
    }

    public boolean isNeed090aOtaUpdateRequest() {
        return isNeed090aOtaUpdateRequest;
    }

    public boolean isUseDevice090204IntervalValue() {
        return isUseDevice090204IntervalValue;
    }

    public void setNeed090aOtaUpdateRequest(boolean isNeed090aOtaUpdateRequest) {
        this.isNeed090aOtaUpdateRequest = isNeed090aOtaUpdateRequest;
    }

    public void setUseDevice090204IntervalValue(boolean useDevice090204IntervalValue) {
        isUseDevice090204IntervalValue = useDevice090204IntervalValue;
    }

    @Override
    public String toString() {
        // For the default rule this produces
        // {isNeed090aOtaUpdateRequest:true},{isUseDevice090204IntervalValue:false}, including the
        // trailing comma.
        return new StringBuffer().append("{isNeed090aOtaUpdateRequest:").append(isNeed090aOtaUpdateRequest)
                .append("},").append("{isUseDevice090204IntervalValue:").append(isUseDevice090204IntervalValue)
                .append("},").toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // it should write in the same order as the read order
        out.writeBoolean(isNeed090aOtaUpdateRequest);
        out.writeBoolean(isUseDevice090204IntervalValue);
    }

    /**
     * Used by CREATOR to set fields directly on the bean it has just built, without going through
     * the public setters.
     */
    static void fillNeed090aOtaUpdateRequest(AccInstallConfigRuleBean bean,
            boolean isNeed090aOtaUpdateRequest) {
        bean.isNeed090aOtaUpdateRequest = isNeed090aOtaUpdateRequest;
    }

    static void fillUseDevice090204IntervalValue(AccInstallConfigRuleBean bean,
            boolean isUseDevice090204IntervalValue) {
        bean.isUseDevice090204IntervalValue = isUseDevice090204IntervalValue;
    }
}
