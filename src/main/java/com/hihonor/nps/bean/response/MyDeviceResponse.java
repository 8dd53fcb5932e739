/*
 * Wraps a reply whose device key Gson parses into a Device, and toString prints it through
 * Device's own toString.
 */
package com.hihonor.nps.bean.response;

import com.google.gson.annotations.SerializedName;

public class MyDeviceResponse {
    @SerializedName("device") private Device device;

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    @Override
    public String toString() {
        return "MyDeviceResponse{" +
                "device=" + device +
                '}';
    }
}
