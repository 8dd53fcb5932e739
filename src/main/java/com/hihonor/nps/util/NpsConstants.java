/*
 * Gathers the survey module's shared constants: relative server endpoint paths, request parameter
 * names, local result and server response codes, a module code, an error enum, and the keys, time
 * spans and limits used for stored preferences and intent extras. All members are static and need
 * no instance. Most are final, but a few PrefKeys fields are plain static fields that any code can
 * reassign at runtime, and every reader then sees the new value.
 */
package com.hihonor.nps.util;

import java.util.Locale;

/**
 * Common Constant
 *
 */
public class NpsConstants {

    /**
     * Each endpoint is a path starting with a slash and carries no host or scheme.
     */
    public static final String SURVEY_SUBMIT_URL = "/SurveyBusiness/submitSurvey/1";

    public static final String INTERVALS_V2_URL = "/SurveyBusiness/getIntervalsV2/1";

    public static final String OUC_TIME_URL = "/secured/OUC/EN/oucnps/getTime/4010";

    public static final String SURVEY_EXT_URL = "/SurveyBusiness/getSurveyExt/1";

    public static final String DEVICE_URL = "/SurveyBusiness/getDevice/1";

    public static final String OUC_DEVICE_URL = "/secured/OUC/EN/device/getDevice/4010";

    public static final String OUC_INTERVALS_URL = "/secured/OUC/EN/oucnps/getIntervals/1";

    public static final String OUC_SURVEY_URL = "/secured/OUC/EN/oucnps/getSurvey/1";

    public static final String OUC_SUBMIT_SURVEY_URL = "/secured/OUC/EN/oucnps/submitSurvey/1";
    /**
     * Begins with an ampersand, so it only fits after a query string that already holds a
     * parameter, e.g. "?a=1" + "&langCode=" + "en".
     */
    public static final String LANG_CODE_PARAM = "&langCode=";


    public static class RequestParamKeys {
        public static final String LANG = "lang";

        public static final String COUNTRY = "country";

        public static final String APP_VERSION_CODE = "appVersionCode";

        public static final String APP_VERSION_NAME = "appVersionName";

    }

    public static class ResultCodes {
        /**
         * The two result codes are consecutive values, 100000 and 100001, and sit apart from the
         * small server response codes below.
         */
        public static final int DEFAULT_ERROR_CODE = 100000;
        public static final int NO_NETWORK_ERROR_CODE = 100001;
    }

    public static class ResponseCodes {
        public static final int RESPONSE_CODE_17 = 17;

        public static final int ERROR_CODE_MINUS_112 = -112;
    }

    public static class ModuleCode {
        public static final int MODULE_CODE = 305003;
    }

    public enum Error {
        DEFAULT,
        LOCATION_ERROR,
        INTERNET_ERROR,
        CONNECT_SERVER_ERROR,
        LOAD_DATA_ERROR,
        EMPTY_DATA_ERROR,
        OOBE_INTERNET_ERROR,
        LOCATION_OPEN_BOTTOM_BTN,
        LOCATION_MANUAL_SELECT_ADDRESS,
        LOCATION_MANUAL_SELECT_ADDRESS_ERROR,
        NO_SEARCH_RESULT,
        RETAILS_EMPTY_DATA_ERROR,
        FAQ_NO_DATA
    }

    public static class PrivacyKeys {
        public static final String UE_ENABLE_KEY = "msc.hiview.ue.enable";
        public static final String PRIVACY_NOTIFICATION_KEY = "nps_ouc_privacy_notification";
        public static final String PRIVACY_TIME_KEY = "nps_ouc_privacy_time";
        public static final String SURVEY_INVOLVED_KEY = "nps_survey_involved";
        public static final String USER_EXPERIENCE_INVOLVED_KEY = "user_experience_involved";
        public static final String NO_NETWORK_TIME_KEY = "nps_ouc_no_network_time";
    }

    public static class PrefKeys {

        public static final String IS_BETA_NPS_KEY = "is_beta_nps";

        public static final String ACTION_NPS = "action_nps";
        public static final String ACTION_AUDIO = "action_audio";

        public static final String ACTIVE_TIME_KEY = "active_time";

        public static final String AUDIO_ACTIVE_TIME_KEY = "audio_active_time";

        public static final String COMMON_FILE_KEY = "common_file";

        public static final String MULTI_OPTION_TYPE = "multioption";
        public static final String OPTION_TYPE = "option";
        public static final String ESSAY_TYPE = "essay";
        public static final String STAR_TYPE = "star";

        public static final String OUC_TAG = "OUC";

        public static final String DEVICE_PRODUCT_TYPE_KEY = "DEVICE_PRODUCTTYPE";
        public static final String HOTA_UPGRADE_TIME_KEY = "hota_upgrade_time";
        public static final String AUDIO_PRODUCT_TYPE_KEY = "audio_device_product_type";

        public static final String UUID_KEY = "nps_uuid";
        public static final String UUID2_KEY = "nps_uuid2";
        public static final String SHOW_CARD_KEY = "is_show_nps_card";
        /**
         * Evaluation runs left to right, so 24 * 60 * 60 = 86,400 is computed as int and only then
         * multiplied by 1000L, giving 86,400,000; a half day is 43,200,000 and a week 604,800,000.
         */
        public static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000L;
        public static final long HALF_DAY_MILLIS = 12 * 60*60 * 1000L;
        /**
         * 3 * 365 * 24 * 60 * 60 = 94,608,000 still fits in an int, and the final 1000L step
         * widens it to 94,608,000,000; without the L suffix that product would overflow int. Leap
         * days are not counted.
         */
        public static final long THREE_YEARS_MILLIS = 3 * 365 * 24 * 60 * 60 * 1000L;
        public static final long ONE_WEEK_MILLIS = 7 * 24 * 60 * 60 * 1000L;
        public static final String NPS_TIMES_KEY = "nps_times";
        public static final String JOIN_TIME_LIST_KEY = "join_time_list";
        public static final String LAST_QUESTIONNAIRE_TIME_KEY = "last_questionnaire_time";
        public static final String LAST_QUESTIONNAIRE_BATCH_KEY = "last_questionnaire_batch";
        public static final String AUDIO_NPS_TIMES_KEY = "audio_nps_times";
        public static final String AUDIO_NPS_CHECK_TIME_KEY = "audio_nps_check_time";
        /**
         * Key strings are used exactly as spelled; changing one stops values saved under the old
         * key from being read.
         */
        public static final String NPS_SAVE_INTERVAL_CONFIG_TIME_KEY = "nps_save_inteval_config_time";
        public static final String AUDIO_NPS_INTERVAL_UPDATE_TIME_KEY = "audio_nps_interval_update_time";
        public static final String NPS_INTERVAL_CONFIG_KEY = "nps_inteval_config";
        public static final String AUDIO_NPS_INTERVAL_KEY = "audio_nps_interval";

        public static final String PHONE_TYPE_CODE_80 = "80";
        public static final String PHONE_TYPE_CODE_26 = "26";
        public static final String PHONE_DEVICE_TYPE = "PHONE";

        public static final String NPS_NOTIFY_ID_KEY = "nps_notify_id";
        public static final String AUDIO_NPS_NOTIFY_ID_KEY = "audio_nps_notify_id";

        public static final String NPS_SURVEY_URL_KEY = "nps_survey_url";
        public static final String NPS_INFO_KEY = "nps_info";
        public static final String NPS_HAS_READ_KEY = "nps_has_read";
        public static final String NPS_HAS_SUBMIT_KEY = "nps_has_submit";
        public static final String NPS_MSG_TIME_KEY = "nps_msg_time";


        /**
         * The trailing space is part of the key, so putting and getting the extra must use this
         * exact string.
         */
        public static final String BUNDLE_NPS_INFO_KEY = "bundle_key_nps_info ";
        public static final String NPS_INFO_EXTRA_KEY = "nps_info_key";
        public static final String SURVEY_URL_EXTRA_KEY = "nps_survey_url_key";

        /**
         * Not final, so this limit can be reassigned at runtime; the same holds for
         * MAX_NOTIFY_TIMES and the three batch and settings keys below.
         */
        public static int MAX_DISPLAY_DAYS = 30;

        public static final int STATE_DISABLED = 0;
        public static final int STATE_ENABLED = 1;
        /**
         * STATE_ENABLED and STATE_SHOWN are both 1, so a stored 1 matches either; DialogUtil
         * compares submitPopConfirm with STATE_SHOWN.
         */
        public static final int STATE_SHOWN = 1;
        public static final float STAR_MAX_SCORE = 9f;
        public static final String OUC_CHANNEL = "OUC";
        public static final String OUC_CHANNEL_ID = "100001";
        public static int MAX_NOTIFY_TIMES = 3;
        public static final int SURVEY_BATCH_LIMIT = 11;

        public static String USER_OPERATED_BATCH_SET_KEY = "user_operated_batch_set";

        public static String NOTIFY_AGAIN_BATCH_SET_KEY = "notify_again_batch_set";

        public static String FROM_SETTINGS_CARD_KEY = "is_from_settings_card";

        public static final int MAX_RECORD_COUNT = 10000;

        /**
         * Captured once when PrefKeys is initialized; later changes to the system default locale
         * are not reflected unless this field is reassigned.
         */
        public static Locale defaultLocale = Locale.getDefault();
    }


}
