/*
 * Collects the string keys, paths, flag values and numeric codes shared by the
 * update-authentication and check models. Several values must match @SerializedName keys in those
 * classes, so changing one here without the other makes the JSON disagree.
 */
package app.update.auth;

/**
 * Constants for update authentication.
 */
public class UpdateAuthConstants {
    public static final int SUCCESS_CODE = 0;

    /**
     * AuthState.getUpdateAuthUrl appends this directly to the configured server URL. It already
     * begins with UPDATE_AUTH_BASE_PATH.
     */
    public static final String UPDATE_AUTH_PATH = "/updateauth/update_auth.sa";

    public static final String UPDATE_AUTH_BASE_PATH = "/updateauth";

    /**
     * Common parameter key.
     */
    public static final String PARAM_DEVICE_TOKEN = "deviceToken";
    public static final String PARAM_DEVICE_ID = "deviceId";
    public static final String PARAM_UPDATE_TOKEN = "updateToken";
    public static final String PARAM_STATUS = "status";
    public static final String PARAM_AUTH_STATUS = "authStatus";

    /**
     * Same value as PARAM_DEVICE_ID, so either name produces the same key.
     */
    public static final String KEY_DEVICE_ID_LEGACY = "deviceId";

    /**
     * Parameter keys for UpdateAuth service.
     */
    public static final String PARAM_VERSION_NUMBER = "versionNumber";
    public static final String PARAM_VER = "ver";
    public static final String PARAM_VERSION = "version";
    public static final String PARAM_VERSION_ID_LIST = "versionIdList";
    public static final String PARAM_VERSION_ID = "versionId";
    /**
     * Capitalised exactly like the TokenHmac keys in AuthToken and AuthResponse.
     */
    public static final String PARAM_TOKEN_HMAC = "TokenHmac";
    public static final String PARAM_VENDOR = "vendor";
    public static final String PARAM_APPROVED_VERSION_LIST = "approvedVersionList";
    public static final String PARAM_IMEI = "imei";

    /**
     * AuthToken.setVersionCode writes these into the ver field as strings, not numbers.
     */
    public static final String FLAG_ON = "2";
    public static final String FLAG_OFF = "1";

    /**
     * Keys for update auth parameters and responses.
     */
    public static class BodyKeys {
        public static final String RESPONSE_LIST_KEY = "auth_response_list";
        public static final String PARAMS_KEY = "update_auth_params";
    }

    /**
     * Status code of update authentication response.
     */
    public static class StateCode {
        /**
         * The codes are not contiguous: no constant takes the value 1, so code must not treat them
         * as a dense range or an array index.
         */
        public static final int STATE_UNKNOWN = -1;
        public static final int STATE_PENDING = 0;
        public static final int STATE_APPROVED = 2;
        public static final int STATE_REJECTED = 3;
        public static final int STATE_EXPIRED = 4;
        public static final int STATE_FAILED = 5;
    }

    /**
     * Verification error code for UpdateAuth Service.
     */
    public static final class AuthErrorCode2 {
        /**
         * Compared as plain ints; none of these values coincides with a StateCode value.
         */
        public static final int ERROR_TOKEN_INVALID = 6001;
        public static final int ERROR_TOKEN_EXPIRED = 6002;
        public static final int ERROR_DEVICE_UNAUTHORIZED = 6003;
    }

    public static final class PackageType {
        public static final String HOTA_PATCH = "hota_patch";
        public static final String ENTERPRISE = "enterprise";
        public static final String COTA = "cota";
        public static final String RESOURCE = "resource";
    }

    public static final class ResultType {
        public static final int TYPE_NONE = 0;
        public static final int TYPE_ONE = 1;
        public static final int TYPE_TWO = 2;
    }
}
