// Stand-in for the vendor analytics SDK's device id com.hihonor.hianalytics.DeviceId: a kind and a
// value.
package com.hihonor.hianalytics;

public class DeviceId {
    private final IdType type;

    private final String value;

    public DeviceId(IdType type, String value) {
        this.type = type;
        this.value = value;
    }
}
