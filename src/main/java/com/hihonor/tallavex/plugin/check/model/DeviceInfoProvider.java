/*
 * Provides the device and locale values that a plugin check request sends, such as certificate,
 * attestation, id, country, name, SDK version and language.
 */
package com.hihonor.tallavex.plugin.check.model;

/**
 * Device data a plugin check request carries.
 */
public interface DeviceInfoProvider {
    String getDeviceCertificate();

    String getKeyAttestation();

    String getDeviceId();

    String getVendorCountry();

    String getCountry();

    String getDeviceName();

    String getMagicSdkVersion();

    String getLangCode();
}
