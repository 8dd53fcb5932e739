/*
 * Gson-mapped body of the single-app check, with apps, requested fields and the device block
 * serialized under apps, fields and tInfo. The setters store the given lists and object by
 * reference, so later changes to them show in the serialized output.
 */
package app.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The single-app check request: the installed apps, the fields wanted back and the device.
 */
public class AppListRequest {
    @SerializedName("apps")
    private List<AppEntry> apps;

    @SerializedName("fields")
    private List<String> fields;

    @SerializedName("tInfo")
    private DeviceRequestInfo tInfo;

    public void setApps(List<AppEntry> apps) {
        this.apps = apps;
    }

    public void setFields(List<String> fields) {
        this.fields = fields;
    }

    public void setTInfo(DeviceRequestInfo tInfo) {
        this.tInfo = tInfo;
    }
}
