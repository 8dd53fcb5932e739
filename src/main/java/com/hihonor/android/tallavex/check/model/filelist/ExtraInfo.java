/*
 * Serializable record that groups one package's descriptive values with three nested detail
 * objects (CouplingInfo, VirtualAbInfo, VendorInfo) and a BatchResult. Every field is reached only
 * through a getter and setter that store or return it without checks or copies. A caller that
 * edits an object returned by getCouplingInfo, getVirtualAbInfo or getVendorInfo therefore changes
 * the one held here. Unset object fields read back as null and unset numeric fields as 0.
 */
package com.hihonor.android.tallavex.check.model.filelist;

import app.batch.BatchResult;

import java.io.Serializable;

public class ExtraInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String packageType;

    private String packageSolution;

    /**
     * Not transient, so Java serialization of this object also writes the stored BatchResult,
     * which therefore has to be serializable itself whenever this field is set.
     */
    private BatchResult copyLargeModel;

    private String patchPackage;

    private String name;

    private String partitionName;

    /**
     * The nested holders are themselves Serializable, so a populated ExtraInfo serializes them
     * along with it.
     */
    private CouplingInfo couplingInfo;

    private VirtualAbInfo virtualAbInfo;

    private VendorInfo vendorInfo;

    /**
     * The three enterprise numbers are primitives, so a getter returning 0 cannot tell an explicit
     * zero from a value that was never set.
     */
    private int enterprisePackageType;

    private int enterpriseStatementVersion;

    private long enterpriseInstallSize;

    /**
     * Kept as text, not a number; this class does no parsing or range checking of it.
     */
    private String romSize;

    /**
     * Held as a raw string; nothing here parses it or checks that it is well-formed JSON.
     */
    private String maxStashInfoJson;

    private String licenseVersions;


    public BatchResult getCopyLargeModel() {
        return copyLargeModel;
    }

    public CouplingInfo getCouplingInfo() {
        return couplingInfo;
    }

    public long getEnterpriseInstallSize() {
        return enterpriseInstallSize;
    }

    public int getEnterprisePackageType() {
        return enterprisePackageType;
    }

    public int getEnterpriseStatementVersion() {
        return enterpriseStatementVersion;
    }

    public String getLicenseVersions() {
        return licenseVersions;
    }

    public String getMaxStashInfoJson() {
        return maxStashInfoJson;
    }

    public String getName() {
        return name;
    }

    public String getPackageSolution() {
        return packageSolution;
    }

    public String getPackageType() {
        return packageType;
    }

    public String getPartitionName() {
        return partitionName;
    }

    public String getPatchPackage() {
        return patchPackage;
    }

    public String getRomSize() {
        return romSize;
    }

    public VendorInfo getVendorInfo() {
        return vendorInfo;
    }

    public VirtualAbInfo getVirtualAbInfo() {
        return virtualAbInfo;
    }

    public void setCopyLargeModel(BatchResult copyLargeModel) {
        this.copyLargeModel = copyLargeModel;
    }

    public void setCouplingInfo(CouplingInfo couplingInfo) {
        this.couplingInfo = couplingInfo;
    }

    public void setEnterpriseInstallSize(long enterpriseInstallSize) {
        this.enterpriseInstallSize = enterpriseInstallSize;
    }

    public void setEnterprisePackageType(int enterprisePackageType) {
        this.enterprisePackageType = enterprisePackageType;
    }

    public void setEnterpriseStatementVersion(int enterpriseStatementVersion) {
        this.enterpriseStatementVersion = enterpriseStatementVersion;
    }

    public void setLicenseVersions(String licenseVersions) {
        this.licenseVersions = licenseVersions;
    }

    public void setMaxStashInfoJson(String maxStashInfoJson) {
        this.maxStashInfoJson = maxStashInfoJson;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageSolution(String packageSolution) {
        this.packageSolution = packageSolution;
    }

    public void setPackageType(String packageType) {
        this.packageType = packageType;
    }

    public void setPartitionName(String partitionName) {
        this.partitionName = partitionName;
    }

    public void setPatchPackage(String patchPackage) {
        this.patchPackage = patchPackage;
    }

    public void setRomSize(String romSize) {
        this.romSize = romSize;
    }

    public void setVendorInfo(VendorInfo vendorInfo) {
        this.vendorInfo = vendorInfo;
    }

    public void setVirtualAbInfo(VirtualAbInfo virtualAbInfo) {
        this.virtualAbInfo = virtualAbInfo;
    }
}
