/*
 * Builds maps of HTTP header names to values for outgoing requests. buildDefaultHeaders and
 * buildHeadersIfEnabled feed a fixed device type, the device identifier and the model into
 * generateHeaderParam, which adds a fresh request id. buildSingleAppHeaders instead returns only a
 * trace id. Each call allocates a new map, except the disabled case of buildHeadersIfEnabled.
 */
package app.header;

import android.text.TextUtils;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.ConfigUtils;
import com.hihonor.basemodule.utils.EncryptUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Http header common util
 *
 */
public class HeaderUtils {
    private static final String TAG = "HnUpdateService";

    private static final String DEFAULT_DEVICE_TYPE = "SmartPhone";

    private static final String DEFAULT_DEVICE_NAME_ID = "UNKNOWN";

    public static final String X_PRODUCT_ID = "x-productId";

    public static final String X_DEVICE_DESC_ID = "x-deviceDescId";

    public static final String X_DEV_MODEL = "x-devModel";

    public static final String X_REQUEST_ID = "x-requestId";

    /**
     * Generate headers param
     *
     * @return headers params
     */
    public static Map<String, String> buildDefaultHeaders() {
        // The device name goes through getDeviceModel, so a missing name becomes "UNKNOWN" in the
        // header rather than null.
        return generateHeaderParam(DEFAULT_DEVICE_TYPE, ConfigUtils.getDeviceIdentifier(),
                getDeviceModel(ConfigUtils.getDeviceName()));
    }

    /**
     * Generate headers param
     *
     * @param deviceType deviceType
     * @param herTaId herTaId
     * @param deviceModel deviceModel
     * @return http headers params
     */
    public static Map<String, String> generateHeaderParam(String deviceType, String herTaId, String deviceModel) {
        Map<String, String> headers = new HashMap<>();
        headers.put(X_PRODUCT_ID, deviceType);
        headers.put(X_DEVICE_DESC_ID, herTaId);
        headers.put(X_DEV_MODEL, deviceModel);
        // Each call draws its own random UUID, so separate header maps carry separate x-requestId
        // values; only a masked form of it is logged.
        String requestId = UUID.randomUUID().toString();
        headers.put(X_REQUEST_ID, requestId);
        LogUtil.logDebug(TAG, "generateHeaderParam " + X_REQUEST_ID + ": " + EncryptUtils.maskValue(requestId));
        return headers;
    }

    /**
     * Generate headers param
     *
     * @param isNeed true: generate headers param
     * @return http headers param
     */
    public static Map<String, String> buildHeadersIfEnabled(boolean isNeed) {
        // When false, this returns an immutable empty map, so callers that put into the result get
        // UnsupportedOperationException.
        return isNeed ? buildDefaultHeaders() : Collections.emptyMap();
    }

    /**
     * Generate single app header
     *
     * @return headers params
     */
    public static Map<String, String> buildSingleAppHeaders() {
        Map<String, String> headers = new HashMap<>();
        String traceId = UUID.randomUUID().toString();
        headers.put("x-ra-traceid", traceId);
        LogUtil.logDebug(TAG, "generateSingleAppHeaders X_TRACE_ID: " + EncryptUtils.maskValue(traceId));
        return headers;
    }

    public static String getDeviceModel(String deviceModel) {
        // TextUtils.isEmpty treats null and "" alike, so both fall back to "UNKNOWN".
        if (!TextUtils.isEmpty(deviceModel)) {
            return deviceModel;
        }
        return DEFAULT_DEVICE_NAME_ID;
    }
}
