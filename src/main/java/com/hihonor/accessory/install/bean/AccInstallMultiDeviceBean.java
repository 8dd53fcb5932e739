/*
 * Groups what is known about one accessory device during a multi-device install. This covers its
 * MAC, accessory info, Bluetooth device info message, category, registration status and an
 * optional transfer state machine. Instances start unregistered with no state machine, and callers
 * fill the fields through setters. updateBtDeviceInfo replaces the Bluetooth info and rebuilds the
 * accessory info while keeping the existing category.
 */
package com.hihonor.accessory.install.bean;

import com.hihonor.accessory.AccessoryInfo;
import com.hihonor.accessory.install.messageparcel.btcommonds.DeviceInfoMessage;
import com.hihonor.accessory.install.statemachine.AccInstallStateMachine;

import accessory.AccessoryOucUtils;

import java.util.Optional;

public class AccInstallMultiDeviceBean {
    private String deviceMac;
    private AccessoryInfo accessoryInfo;
    private DeviceInfoMessage btDeviceInfo;
    private AccessoryCategory category;
    /**
     * Starts as UN_REGISTER; only setDeviceStatus moves it to REGISTER.
     */
    private AccInstallDeviceStatus deviceStatus = AccInstallDeviceStatus.UN_REGISTER;
    private AccInstallStateMachine transferStateMachine;

    public AccessoryInfo getAccessoryInfo() {
        return accessoryInfo;
    }

    public DeviceInfoMessage getBtDeviceInfo() {
        return btDeviceInfo;
    }

    public AccessoryCategory getCategory() {
        return category;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public AccInstallDeviceStatus getDeviceStatus() {
        return deviceStatus;
    }

    /**
     * get state machine of the device
     *
     * @return Optional of AccInstallStateMachine
     */
    public Optional<AccInstallStateMachine> getTransferStateMachine() {
        // Wraps the machine, which may be unset, so callers must handle its absence instead of
        // receiving null.
        return transferStateMachine == null ? Optional.empty() : Optional.of(transferStateMachine);
    }

    public void setAccessoryInfo(AccessoryInfo accessoryInfo) {
        this.accessoryInfo = accessoryInfo;
    }

    public void setBtDeviceInfo(DeviceInfoMessage btDeviceInfo) {
        this.btDeviceInfo = btDeviceInfo;
    }

    public void setCategory(AccessoryCategory category) {
        this.category = category;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public void setDeviceStatus(AccInstallDeviceStatus deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public void setTransferStateMachine(AccInstallStateMachine transferStateMachine) {
        this.transferStateMachine = transferStateMachine;
    }

    /**
     * update btdeviceinfo
     *
     * @param deviceInfo btdeviceinfo
     */
    public void updateBtDeviceInfo(DeviceInfoMessage deviceInfo) {
        // A null message is ignored, so the stored info stays as it was.
        if (deviceInfo == null) {
            return;
        }
        this.btDeviceInfo = deviceInfo;
        // The category is read from the current accessoryInfo, so accessoryInfo must already be
        // set before this call.
        this.accessoryInfo = deviceInfo.toAccessoryInfoWithCategory(accessoryInfo.getCategory());
    }

    @Override
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        // The MAC is passed through AccessoryOucUtils.encodeForTransport rather than printed as
        // stored.
        stringBuffer.append("{deviceMac:").append(AccessoryOucUtils.encodeForTransport(deviceMac))
            .append("},");
        stringBuffer.append("{btDeviceInfo:").append(btDeviceInfo)
            .append("},");
        stringBuffer.append("{category:")
            .append(category).append("},");
        stringBuffer.append("{accessoryInfo:").append(accessoryInfo)
            .append("},");
        stringBuffer.append("{transferStateMachine:").append(transferStateMachine)
            .append("},");
        stringBuffer.append("{deviceStatus:").append(deviceStatus)
            .append("},");
        return stringBuffer.toString();
    }

    public enum AccInstallDeviceStatus {
        REGISTER,
        UN_REGISTER;
    }
}
