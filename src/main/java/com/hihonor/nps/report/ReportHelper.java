/*
 * Wraps the app-wide report helper with survey-specific parameter layouts. The simple events send
 * a single key and value. The audio-device and device-step events build a JSONObject through
 * EventReporter and send it with the application taken from UpdateServiceHelper. Every method is
 * static, and the private constructor keeps the class from being instantiated.
 */
package com.hihonor.nps.report;

import com.hihonor.basemodule.report.EventReporter;
import com.hihonor.nps.util.DeviceUtils2;

import org.json.JSONObject;

import java.util.Map;

import ouc.update.UpdateServiceHelper;

/**
 * The survey events: each one is reported through the app's event reporter, with the survey batch
 * or the device the survey is about.
 */
public final class ReportHelper {
    /**
     * The event id used for every reportWithDevice call.
     */
    private static final int EVENT_DEVICE = 992730899;

    private ReportHelper() {
    }

    public static void reportBaseEvent(int eventId, String batch) {
        report(eventId, "batch", batch);
    }

    public static void reportPageTypeEvent(int eventId, String from, boolean isHnIntent) {
        // Both parts travel in one value: from "push" and true give "push,true".
        report(eventId, "from", from + "," + isHnIntent);
    }

    /**
     * An event about an audio accessory's survey: the device type, serial number, name, batch and
     * firmware.
     */
    public static void reportAudioDeviceEvent(int eventId, String deviceType, String sn, String deviceName,
            String batch, String firmware) {
        JSONObject params = new JSONObject();
        EventReporter reporter = new EventReporter();
        reporter.addParam(params, "deviceType", deviceType);
        reporter.addParam(params, "sn", sn);
        reporter.addParam(params, "deviceName", deviceName);
        reporter.addParam(params, "batch", batch);
        reporter.addParam(params, "firmware", firmware);
        com.hihonor.basemodule.report.ReportHelper.reportJson(UpdateServiceHelper.getApplication(), eventId, params);
    }

    /**
     * A named step of the survey check, with its values and this device's firmware.
     */
    public static void reportWithDevice(String name, Map<String, String> values) {
        JSONObject params = new JSONObject();
        EventReporter reporter = new EventReporter();
        // The name and firmware are added before the caller's entries, so every device-step event
        // carries both.
        reporter.addParam(params, "name", name);
        reporter.addParam(params, "firmware", DeviceUtils2.getFirmware());
        // A null map throws a NullPointerException here; an empty map sends only the name and
        // firmware.
        for (Map.Entry<String, String> entry : values.entrySet()) {
            reporter.addParam(params, entry.getKey(), entry.getValue());
        }
        com.hihonor.basemodule.report.ReportHelper.reportJson(UpdateServiceHelper.getApplication(), EVENT_DEVICE, params);
    }

    private static void report(int eventId, String key, String value) {
        com.hihonor.basemodule.report.ReportHelper.reportWithParams(UpdateServiceHelper.getApplication(), eventId, key, value);
    }
}
