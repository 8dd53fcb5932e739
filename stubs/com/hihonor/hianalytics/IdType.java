// Stand-in for the vendor analytics SDK's device id kinds com.hihonor.hianalytics.IdType.
package com.hihonor.hianalytics;

public enum IdType {
    UDID,
    IMEI,
    SN,
    EMPTY
}
