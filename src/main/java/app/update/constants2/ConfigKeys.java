/*
 * Holds shared constants: integer status codes, two result codes, string keys for device, token,
 * version, vendor and status fields, three string values and an integer default. Nothing here has
 * behavior, so changing a value changes every comparison or lookup that uses it.
 */
package app.update.constants2;

public class ConfigKeys {

    /**
     * Negative codes and codes from zero up never overlap, so a sign check splits these into two
     * groups.
     */
    public static final class StatusCode{

        public static final int STATUS_ABORTED = -2 ;

        public static final int STATUS_FAILED = -1 ;

        public static final int STATUS_IDLE = 0 ;

        public static final int STATUS_RUNNING = 1 ;

        public static final int STATUS_DONE = 2 ;

        public static final int STATUS_ERROR_GENERIC = -10;
    }

    public static final class ResultCode {
        public static final int SUCCESS_CODE = 200;
        public static final int FAILURE_CODE = -100;
    }

    public static final String DEVICE_ID_KEY = "deviceId";
    public static final String UPDATE_TOKEN_KEY = "updateToken";
    public static final String IMEI_KEY = "imei";
    public static final String DEVICE_TOKEN_KEY = "deviceToken";
    /**
     * Same string as DEVICE_ID_KEY, so both constants address one entry in any map.
     */
    public static final String DEVICE_ID_LEGACY_KEY = "deviceId";
    public static final String VER_KEY = "ver";
    public static final String VERSION_KEY = "version";
    public static final String VERSION_ID_KEY = "versionId";
    public static final String TOKEN_HMAC_KEY = "TokenHmac";
    public static final String VENDOR_KEY = "vendor";
    public static final String APPROVED_VERSION_LIST_KEY = "approvedVersionList";
    public static final String STATUS_KEY = "status";
    public static final String AUTH_STATUS_KEY = "authStatus";
    public static final String VALUE_ONE = "1";
    public static final String VALUE_TWO = "2";
    public static final String VALUE_THREE = "3";
    public static final int DEFAULT_VALUE = 0;
}
