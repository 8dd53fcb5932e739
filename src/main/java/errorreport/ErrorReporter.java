/*
 * Stateless wrapper that joins seven error fields with '|' and always reports with the ENABLED
 * flag.
 */
package errorreport;

import com.hihonor.basemodule.report.monitor.UpdateFailureReporter;

/**
 * Reports an accessory update error to the update-failure monitor as one "|"-joined record.
 */
public final class ErrorReporter {
    private ErrorReporter() {
    }

    /**
     * Reports one error; empty fields stay empty in the record.
     */
    public static void report(String deviceName, String deviceModel, String firmwareVersion, String targetVersion,
            String errorCode, String errorMessage, String extra) {
        // Field order is fixed: name, model, firmware, target, code, message, extra. For example,
        // with an empty message and extra the record is "W1|M2|1.0|1.1|240||".
        UpdateFailureReporter.report(UpdateFailureReporter.StatusFlag.ENABLED, String.join("|", deviceName,
                deviceModel, firmwareVersion, targetVersion, errorCode, errorMessage, extra));
    }
}
