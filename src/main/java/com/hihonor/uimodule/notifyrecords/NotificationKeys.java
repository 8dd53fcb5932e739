/*
 * Names shared by the notification record code: two preference file names, the keys stored in
 * them, and a system property name. It also holds the type strings that are kept in the showing
 * set and used as broadcast actions.
 */
package com.hihonor.uimodule.notifyrecords;

/**
 * notification keys
 */
public class NotificationKeys {
    public static final String PREFERENCES_NAME = "com.hihonor.ouc_preferences";

    public static final String NPS_PREFERENCES_NAME = "nps_file2";

    /**
     * Key in the main file; its value is the JSON set of types currently showing.
     */
    public static final String KEY_NOTIFICATION_IN_SHOWING = "notification_in_showing";

    public static final String KEY_NPS_BETA_SURVEY_URL = "nps_beta_survey_url";

    /**
     * A system property name, not a preference key.
     */
    public static final String NOTIFY_RESTORE_PROPERTY = "mscw.tallavex.ouc_update.notify_restore";

    public static final String ROM_SURVEY_TYPE = "rom_survey";

    public static final String NPS_SURVEY_TYPE = "nps_survey";

    public static final String NPS_BETA_SURVEY_TYPE = "nps_beta_survey";

    public static final String NPS_BETA_BATCH_TYPE = "nps_beta_batch";

    public static final String HOTA_NOTIFY_TYPE = "hota_notify";

    public static final String COTA_NOTIFY_TYPE = "cota_notify";

    public static final String ECOTA_NOTIFY_TYPE = "ecota_notify";

    public static final String PARA_NOTIFY_TYPE = "para_notify";

    public static final String DEFAULT_REMIND_TYPE = "default_remind";

    public static final String DOWNLOAD_REMIND_TYPE = "download_remind";

    public static final String INSTALL_REMIND_TYPE = "install_remind";

    public static final String REBOOT_REMIND_TYPE = "reboot_remind";
}
