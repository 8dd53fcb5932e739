/*
 * Groups the state of one server connection used by the install service. This covers the
 * connector, context, component name, listener, server name and MAC, a connection status, a device
 * status and a map of per-device beans. The map starts as a ConcurrentHashMap, and the getters
 * hand out the live objects, so entries added through getDevices are visible to getDevice. The
 * connection status starts at INITIALIZATION and the device status at UN_REGISTER; only the
 * setters change them.
 */
package com.hihonor.accessory.install.bean;

import android.content.ComponentName;
import android.content.Context;

import androidx.annotation.NonNull;

import com.hihonor.accessory.AccessoryDevice;
import com.hihonor.accessory.install.service.impl.DeviceEventListener;

import connection.ServerListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AccInstallMultiServerBean {
    private AccessoryDevice connector;
    private Context context;
    private ComponentName componentName;
    private ServerListener listener;
    /**
     * Keyed by a caller-chosen string. ConcurrentHashMap rejects null keys, so getDevice(null)
     * throws NullPointerException, while an unknown key returns null.
     */
    private Map<String, AccInstallMultiDeviceBean> devices = new ConcurrentHashMap<>();
    /**
     * Created once per bean and always returned as the same instance by getServiceInfo; there is
     * no setter.
     */
    private DeviceEventListener serviceInfo = new DeviceEventListener();
    private String serverName;
    private String serverMac;
    private AccInstallServiceStatus serverStatus = AccInstallServiceStatus.INITIALIZATION;
    private AccInstallMultiDeviceBean.AccInstallDeviceStatus deviceStatus =
            AccInstallMultiDeviceBean.AccInstallDeviceStatus.UN_REGISTER;

    public AccInstallMultiDeviceBean getDevice(String key) {
        return devices.get(key);
    }

    public Map<String, AccInstallMultiDeviceBean> getDevices() {
        return devices;
    }

    public DeviceEventListener getServiceInfo() {
        return serviceInfo;
    }

    public String getServerName() {
        return serverName;
    }

    public ComponentName getComponentName() {
        return componentName;
    }

    public ServerListener getListener() {
        return listener;
    }

    public Context getContext() {
        return context;
    }

    public AccessoryDevice getConnector() {
        return connector;
    }

    public String getServerMac() {
        return serverMac;
    }

    public AccInstallMultiDeviceBean.AccInstallDeviceStatus getDeviceStatus() {
        return deviceStatus;
    }

    public AccInstallServiceStatus getServerStatus() {
        return serverStatus;
    }

    /**
     * Replaces the map instance outright; later getDevice and getDevices calls read the supplied
     * map, whatever its type.
     */
    public void setDevices(Map<String, AccInstallMultiDeviceBean> devices) {
        this.devices = devices;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setComponentName(ComponentName componentName) {
        this.componentName = componentName;
    }

    public void setListener(ServerListener listener) {
        this.listener = listener;
    }

    public void setContext(@NonNull Context context) {
        this.context = context;
    }

    public void setConnector(AccessoryDevice connector) {
        this.connector = connector;
    }

    public void setServerMac(String serverMac) {
        this.serverMac = serverMac;
    }

    public void setDeviceStatus(AccInstallMultiDeviceBean.AccInstallDeviceStatus deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public void setServerStatus(AccInstallServiceStatus serverStatus) {
        this.serverStatus = serverStatus;
    }

    /**
     * Connection lifecycle values; the bean starts at INITIALIZATION.
     */
    public enum AccInstallServiceStatus {
        INITIALIZATION,
        CONNECTING,
        CONNECTION_FAILED,
        CONNECTION_SUCCEEDED,
        CANCEL_CONNECTION;
    }
}
