/*
 * Holds the state that decides when a survey card or questionnaire batch may be offered, and
 * answers those questions from it. Batch windows come from config strings of the form
 * id:start-end;..., which parseBatches turns into CardBatch entries. Those windows are matched
 * against the days elapsed since an activation date read from the NPS_FILE preferences, skipping
 * batches already joined and, on the phone path, requiring a week since the last questionnaire
 * time kept in Settings.Global. Audio devices keep the same kinds of values per product by
 * appending the product id to each key. Device eligibility comes from the cloud config's support
 * and exclusion lists, and suggestion updates go to a settings content provider on a thread pool
 * with up to three attempts. Static fields hold one completion callback, an enabled flag and a
 * busy counter shared by all callers.
 */
package com.hihonor.nps.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.hihonor.basemodule.cloudpara.bean.NpsConfig;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.DeviceInfoUtils;
import com.hihonor.basemodule.utils.JsonUtils;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.nps.bean.response.NpsInfo;
import com.hihonor.nps.report.ReportHelper;
import cloudconfig.CloudConfigStore;
import ouc.update.UpdateServiceHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

public class NpsHelper {
    /**
     * Preference key for the phone batch config string; changing any key string here stops reads
     * from finding values saved under the old string.
     */
    private static final String NPS_INTERVAL_CONFIG = "nps_inteval_config";
    private static final String NPS_SAVE_INTERVAL_CONFIG_TIME = "nps_save_inteval_config_time";
    private static final String ACTIVE_TIME = "active_time";
    private static final String TAG = "NPS_OUC";
    /**
     * Key for the JSON form of NpsInfo in preferences; buildNpsInfoBundle uses a different key,
     * "nps_info_key", for the Parcelable form.
     */
    private static final String NPS_INFO_KEY = "bundle_key_nps_info ";
    private static final String IS_SHOW_NPS_CARD = "is_show_nps_card";
    /**
     * String set of batch ids already joined; getJoinedBatches fills it from the older NPS_TIMES
     * integer when only that exists.
     */
    private static final String JOIN_TIME_LIST = "join_time_list";
    /**
     * Older single-integer join record, read by getNpsTimes and migrated by getJoinedBatches.
     */
    private static final String NPS_TIMES = "nps_times";
    private static final String NPS_SURVEY_URL_KEY = "nps_survey_url_key";
    private static final String CLIENT_ID_KEY = "clientId";
    private static final String FEEDBACK_ACTION = "com.hihonor.detectrepair.REMOTE_FEEDBACKLOG";
    private static final String DETECT_REPAIR_PACKAGE_NAME = "com.hihonor.detectrepair";
    /**
     * jumpToFeedback sends 7 when its isHnIntent flag is true and 10 when it is false.
     */
    private static final int JSON_CLIENT_ID = 7;
    private static final int NON_JSON_CLIENT_ID = 10;
    /**
     * Total number of provider calls, not retries after the first: at most three calls are made.
     */
    private static final int MAX_RETRY_COUNT = 3;
    private static final String UPDATE_SUGGESTION_METHOD = "update_suggestion_info";
    private static final String DELETE_SUGGESTION_METHOD = "delete_suggestion";
    private static final String HELP_CENTER_ACTIVITY_NAME = "com.hihonor.ouc/com.hihonor.nps.ui.HelpCenterActivity";
    private static final String HOTA_UPGRADE_TIME = "hota_upgrade_time";
    /**
     * The audio keys from here down are prefixes; each accessor appends the product id, so
     * "audio_nps_interval" with id P1 is stored as "audio_nps_intervalP1", one value per product.
     */
    private static final String AUDIO_NPS_INTERVAL = "audio_nps_interval";
    private static final String AUDIO_NPS_TIMES = "audio_nps_times";
    private static final String AUDIO_ACTIVE_TIME = "audio_active_time";
    private static final String AUDIO_LATEST_INTERVAL_CHECK_TIME = "audio_nps_check_time";
    private static final String AUDIO_NPS_INTERVAL_UPDATE_TIME = "audio_nps_interval_update_time";
    private static final String AUDIO_DEVICE_PRODUCT_TYPE = "audio_device_product_type";
    /**
     * Every SpUtils read and write in this class names this file.
     */
    private static final String NPS_FILE = "nps_file2";
    private static final String LAST_QUESTIONNAIRE_BATCH = "last_questionnaire_batch";
    /**
     * 7 × 24 × 60 × 60 = 604,800 as an int, then × 1000L promotes to long: 604,800,000 ms.
     */
    public static final long ONE_WEEK = 7 * 24 * 60 * 60 * 1000L;
    public static final long TWO_WEEKS = 2 * ONE_WEEK;
    /**
     * Half-width in days of the window that isInAnyBatch places around each batch start.
     */
    private static final int BATCH_INTERVAL = 3;
    /**
     * One callback for the whole process: setCallback replaces any earlier one and invokeCallback
     * calls whichever is set.
     */
    private static NpsHelper.NpsCallback callback = null;
    private static boolean enabled;
    /**
     * Nesting counter changed only by changeDepth and read by isBusy; increases and decreases have
     * to be paired for isBusy to return to false.
     */
    private static int depth;

    /**
     * Returns "" when nothing is stored, which parseBatches turns into an empty array.
     */
    public static String getIntervalConfig(Context context) {
        return SpUtils.getString(context, NPS_FILE, NPS_INTERVAL_CONFIG, "");
    }

    /**
     * The default of 0 keeps hasNpsConfig false until saveNpsConfigTime stores a positive time.
     */
    public static long getIntervalConfigTime(Context context) {
        return SpUtils.getLong(context, NPS_FILE, NPS_SAVE_INTERVAL_CONFIG_TIME, 0L);
    }

    /**
     * Out-of-range values are reset to 0, not clamped: 45 gives 0, -1 gives 0, 30 is kept. A
     * missing config also gives 0.
     */
    public static int getDelayDays() {
        Optional<NpsConfig> optionalConfig = CloudConfigStore
                .getInstance()
                .getConfig("npsConfig", NpsConfig.class);
        if (!optionalConfig.isPresent()) {
            return 0;
        }
        int delayDays = optionalConfig.get().getDelayDays();
        if (delayDays < 0 || delayDays > 30) {
            delayDays = 0;
        }
        return delayDays;
    }

    public static void saveNpsConfigTime(Context context, long timeMillis) {
        SpUtils.saveLong(context, NPS_FILE, NPS_SAVE_INTERVAL_CONFIG_TIME, timeMillis);
    }

    /**
     * Reads the device-wide Settings.Global value, not app preferences; returns null when the key
     * was never written.
     */
    @Nullable
    public static String getGlobalNpsInfo(Context context) {
        if (context == null) {
            return null;
        }
        return Settings.Global.getString(context.getContentResolver(), "nps_info");
    }

    /**
     * Writing to Settings.Global needs WRITE_SECURE_SETTINGS; without it the platform throws
     * SecurityException, which this method does not catch.
     */
    public static void setGlobalNpsInfo(Context context, String val) {
        if (context == null) {
            return;
        }
        Settings.Global.putString(context.getContentResolver(), "nps_info", val);
    }

    /**
     * An empty stored string returns null without calling the JSON parser.
     */
    @Nullable
    public static NpsInfo getNpsInfo(Context context) {
        String value = SpUtils.getString(context, NPS_FILE, NPS_INFO_KEY, "");
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        return JsonUtils.fromJson(value, NpsInfo.class);
    }

    @Nullable
    public static String getSurveyUrl(Context context) {
        if (context == null) {
            return null;
        }
        return Settings.Global.getString(context.getContentResolver(), "nps_survey_url");
    }

    public static void setSurveyUrl(Context context, String val) {
        if (context == null) {
            return;
        }
        Settings.Global.putString(context.getContentResolver(), "nps_survey_url", val);
    }

    /**
     * Any positive saved time counts as having a config; the default 0 does not.
     */
    public static boolean hasNpsConfig(Context context) {
        boolean hasNpsConfig = getIntervalConfigTime(context) > 0;
        LogUtil.logDebug(TAG, "hasNpsConfig:%s", hasNpsConfig);
        return hasNpsConfig;
    }

    /**
     * A batch counts when the activity day falls in [start − 3, start + 3); for start 30, days 27
     * to 32 match and 33 does not. The batch end date plays no part here, and an empty config
     * returns false.
     */
    public static boolean isInAnyBatch(Context context, long now) {
        CardBatch[] cardBatches = parseBatches(getIntervalConfig(context));
        int activityDays = getActivityDays(context, now);
        for (CardBatch batch : cardBatches) {
            if (activityDays >= batch.getStartDate() - BATCH_INTERVAL
                    && activityDays < batch.getStartDate() + BATCH_INTERVAL) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        NpsHelper.enabled = enabled;
    }

    /**
     * Three years is taken as 3 × 365 days, ignoring leap days; a missing or unparsable activation
     * date also counts as outdated.
     */
    public static boolean isActivityOutdated(Context context, long now) {
        Date activityDate = getActivityDate(context);
        // 3y
        return activityDate == null || now - activityDate.getTime() > 3 * 365 * 24 * 3600 * 1000L;
    }

    /**
     * The stored text is parsed as yyyy/MM/dd in the default locale and time zone, so the result
     * is local midnight of that day; empty text or a ParseException both yield null.
     */
    @Nullable
    public static Date getActivityDate(Context context) {
        String activeDateString = SpUtils.getString(context, NPS_FILE, ACTIVE_TIME, "");
        LogUtil.logDebug(TAG, "getActivityDate:%s", activeDateString);
        Date date = null;
        try {
            if (!TextUtils.isEmpty(activeDateString)) {
                date = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).parse(activeDateString);
            }
        } catch (ParseException ignored) {
        }

        return date;
    }

    /**
     * Each product id has its own activation text, stored in the same yyyy/MM/dd form that
     * getAudioActivityDate parses.
     */
    public static String getAudioActiveTime(Context context, String productId) {
        return SpUtils.getString(context, NPS_FILE, AUDIO_ACTIVE_TIME + productId, "");
    }

    public static void saveAudioActiveTime(Context context, String productId, String activeTime) {
        SpUtils.saveString(context, NPS_FILE, AUDIO_ACTIVE_TIME + productId, activeTime);
    }

    /**
     * Same parsing rules as getActivityDate, applied to the per-product value.
     */
    @Nullable
    public static Date getAudioActivityDate(Context context, String productId) {
        String activeDateString = getAudioActiveTime(context, productId);
        LogUtil.logDebug(TAG, "getAudioActivityDate: %s", activeDateString);
        Date date = null;
        try {
            if (!TextUtils.isEmpty(activeDateString)) {
                date = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).parse(activeDateString);
            }
        } catch (ParseException ignored) {
        }

        return date;
    }

    public static void saveAudioDeviceProductType(Context context, String productId, String deviceType) {
        SpUtils.saveString(context, NPS_FILE, AUDIO_DEVICE_PRODUCT_TYPE + productId, deviceType);
    }

    public static String getAudioDeviceProductType(Context context, String productId) {
        return SpUtils.getString(context, NPS_FILE, AUDIO_DEVICE_PRODUCT_TYPE + productId, "");
    }

    /**
     * True while increases passed to changeDepth outnumber decreases.
     */
    public static boolean isBusy() {
        return depth > 0;
    }

    /**
     * 判断是否超过有效期
     *
     * @param context        Context 上下文
     * @param batch          String 批次
     * @param npsBatchConfig String 意见征集的配置
     * @param now            long 当前时间
     * @return boolean 是否过期
     */
    public static boolean isBatchOutdated(Context context, String batch, String npsBatchConfig, long now) {
        LogUtil.logDebug(TAG, "isOutDate? batch:%s ,batchStr:%s ,now:%s", batch, npsBatchConfig, now);
        // An empty or wholly malformed config string yields no batches and so counts as outdated.
        CardBatch[] npsBatches = parseBatches(npsBatchConfig);
        if (npsBatches.length == 0) {
            LogUtil.logDebug(TAG, "isOutDate, npsBatches is null,isOutDate");
            return true;
        } else {
            // Only a batch whose id equals the given one and whose inclusive range holds the
            // activity day keeps it current. For "B:10-20", day 20 returns false and day 21
            // returns true; an id not in the config also returns true.
            for (CardBatch product : npsBatches) {
                if (TextUtils.equals(product.getBatchId(), batch)) {
                    int activityDays = getActivityDays(context, now);
                    if (activityDays >= product.getStartDate() && activityDays <= product.getEndDate()) {
                        return false;
                    }
                }
            }
            LogUtil.logDebug(TAG, "isOutDate, npsBatches is OutDate");
            return true;
        }
    }

    /**
     * Exactly one week counts as passed, and a record time later than the current time never does.
     */
    public static boolean isOneWeekPassed(long recordTimeStamp, long currentTimeStamp) {
        return (currentTimeStamp - recordTimeStamp) >= ONE_WEEK;
    }

    /**
     * Returns true in three cases, checked in order: the device does not support the card, the
     * card has never been shown, or more than two weeks have passed since the last questionnaire
     * time.
     */
    public static boolean shouldShowNpsCard(Context context) {
        // 不支持NPS卡片展示
        if (!isSupportNpsCard()) {
            return true;
        }

        // 首次展示
        if (!isNpsCardShown(context)) {
            return true;
        }

        // 最近一次问卷提交时间
        long recordTimeStamp = getLastQuestionnaireTime(context);
        // 两周
        return Math.abs(System.currentTimeMillis() - recordTimeStamp) > TWO_WEEKS;
    }

    public static boolean isNpsCardShown(Context context) {
        return SpUtils.getBoolean(context, NPS_FILE, IS_SHOW_NPS_CARD, false);
    }

    /**
     * Returns false only when the package is installed and its meta-data is missing or lacks the
     * key. The key's presence alone gives true whatever its value, and a NameNotFoundException
     * also falls through to true.
     */
    public static boolean isMyHonorMigrated(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo("com.hihonor.phoneservice",
                    PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                Bundle metaData = applicationInfo.metaData;
                if (metaData == null) {
                    return false;
                }
                Object migrateNps = metaData.get("is_myhonor_migrate_nps");
                if (migrateNps == null) {
                    return false;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.logError(TAG, "not found myhonor");
        }
        return true;
    }

    /**
     * Neither list set gives false. Only a support list needs the device name in it, and only an
     * exclusion list needs it absent. With both lists, the name must be in the first and not in
     * the second.
     */
    private static boolean isSupported(List<String> supportList, List<String> notSupportList) {
        if (!SystemInfoUtils.isListNotEmpty(supportList) && !SystemInfoUtils.isListNotEmpty(notSupportList)) {
            return false;
        }
        String deviceName = DeviceInfoUtils.getDeviceName();
        if (SystemInfoUtils.isListNotEmpty(supportList) && !SystemInfoUtils.isListNotEmpty(notSupportList)) {
            return supportList.contains(deviceName);
        }
        if (!SystemInfoUtils.isListNotEmpty(supportList) && SystemInfoUtils.isListNotEmpty(notSupportList)) {
            return !notSupportList.contains(deviceName);
        }
        return supportList.contains(deviceName) && !notSupportList.contains(deviceName);
    }

    /**
     * 判断当前设备是否支持nps卡片
     *
     * @return {@link boolean}
     */
    public static boolean isSupportNpsCard() {
        // A missing cloud config maps to false, so the card is unsupported until a config arrives.
        boolean shouldShowCard = CloudConfigStore.getInstance()
                .getConfig("npsConfig", NpsConfig.class)
                .map(NpsHelper::resolveNpsCardSupport)
                .orElse(Boolean.FALSE);
        LogUtil.logInfo(TAG, "isSupportNpsCard: " + shouldShowCard);
        return shouldShowCard;
    }

    /**
     * 当前设备是否启用新版NPS意见征集
     *
     * @return {@link boolean}
     */
    public static boolean isSupportNpsEnhanced() {
        // Uses the same rules as isSupportNpsCard, applied to the enhanced-notification lists.
        boolean shouldShowEnhanced = CloudConfigStore.getInstance()
                .getConfig("npsConfig", NpsConfig.class)
                .map(NpsHelper::resolveEnhancedSupport)
                .orElse(Boolean.FALSE);
        LogUtil.logInfo(TAG, "isSupportNpsEnhanced: " + shouldShowEnhanced);
        return shouldShowEnhanced;
    }

    private static Boolean resolveNpsCardSupport(NpsConfig config) {
        return isSupported(config.getSupportNpsCardList(), config.getUnsupportedNpsCardList());
    }

    private static Boolean resolveEnhancedSupport(NpsConfig config) {
        return isSupported(config
                .getSupportEnhancedNotification(), config.getUnsupportedEnhancedNotification());
    }

    /**
     * The Settings.Global copy and the preference copy of the last batch are independent stores;
     * each setter writes only its own.
     */
    public static void setLastQuestionnaireBatch(Context context, String batch) {
        if (context == null) {
            return;
        }
        Settings.Global.putString(context.getContentResolver(), LAST_QUESTIONNAIRE_BATCH, batch);
    }

    /**
     * 保存最后问卷批次
     *
     * @param context Context
     * @param batch   String
     */
    public static void setLastQuestionnaireBatchPref(Context context, String batch) {
        if (context == null) {
            return;
        }
        SpUtils.saveString(context, NPS_FILE, LAST_QUESTIONNAIRE_BATCH, batch);
    }

    @Nullable
    public static String getLastQuestionnaireBatch(Context context) {
        if (context == null) {
            return null;
        }
        return Settings.Global.getString(context.getContentResolver(), LAST_QUESTIONNAIRE_BATCH);
    }

    /**
     * 获取最后问卷批次
     *
     * @param context Context
     * @return 最后问卷批次
     */
    public static String getLastQuestionnaireBatchPref(Context context) {
        if (context == null) {
            return "";
        }
        return SpUtils.getString(context, NPS_FILE, LAST_QUESTIONNAIRE_BATCH, "");
    }

    public static void setLastQuestionnaireTime(Context context, long ts) {
        if (context == null) {
            return;
        }
        Settings.Global.putLong(context.getContentResolver(), "last_questionnaire_time", ts);
    }

    /**
     * Unset gives 0, which the one-week and two-week checks treat as far in the past.
     */
    public static long getLastQuestionnaireTime(Context context) {
        if (context == null) {
            return 0L;
        }
        return Settings.Global.getLong(context.getContentResolver(), "last_questionnaire_time", 0L);
    }

    public static void saveNpsIntervalConfig(Context context, String val) {
        SpUtils.saveString(context, NPS_FILE, NPS_INTERVAL_CONFIG, val);
    }

    public static void saveNpsCardShown(Context context, boolean isShown) {
        SpUtils.saveBooleanInFile(context, NPS_FILE, IS_SHOW_NPS_CARD, isShown);
    }

    /**
     * Returns null when no config exists, which callers have to tell apart from the config's own
     * list value.
     */
    @Nullable
    public static List<String> getNoTopNotifyList() {
        LogUtil.logInfo(TAG, "getNoTopNotifyList");
        Optional<NpsConfig> optionalConfig = CloudConfigStore.getInstance()
                .getConfig("npsConfig", NpsConfig.class);
        if (!optionalConfig.isPresent()) {
            return null;
        }
        return optionalConfig.get().getNoTopNotify();
    }

    /**
     * Whole days are truncated: an activation at local midnight and now 10 days 5 hours later give
     * 10. A missing date gives 0, and a date after now gives 0 or a negative count.
     */
    public static int getActivityDays(Context context, long now) {
        Date activityDate = getActivityDate(context);
        int days = activityDate == null ? 0 : (int) ((now - activityDate.getTime()) / (24 * 3600 * 1000L));
        LogUtil.logInfo(TAG, "getActivityDays :%s", days);
        return days;
    }

    private static int getAudioActivityDays(Context context, String productId, long now) {
        Date activityDate = getAudioActivityDate(context, productId);
        int days = activityDate == null ? 0 : (int) ((now - activityDate.getTime()) / (24 * 3600 * 1000L));
        LogUtil.logInfo(TAG, "getAudioActivityDays :%s", days);
        return days;
    }

    /**
     * Uses dashes, while activation dates are stored and parsed with slashes, so this output
     * cannot be read back by getActivityDate.
     */
    public static String formatDate(long timer) {
        Date date = new Date(timer);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
    }

    @Nullable
    public static CardBatch matchBatch(Context context, long now) {
        CardBatch[] cardBatches = parseBatches(getIntervalConfig(context));
        if (cardBatches.length == 0) {
            return null;
        }
        int activityDays = getActivityDays(context, now);
        // Null means no join record exists in either the new set or the older integer, so every
        // batch stays eligible.
        Set<String> joinedTimeSet = getJoinedBatches(context);
        if (joinedTimeSet != null) {
            LogUtil.logInfo(TAG, "joinedTimeSet:" + joinedTimeSet);
        }
        CardBatch matchedCardBatch = null;
        // Batches are tried in config order, and the first whose inclusive range holds the
        // activity day and whose id has not been joined wins.
        for (CardBatch cardBatch : cardBatches) {
            if (activityDays >= cardBatch.getStartDate() && activityDays <= cardBatch.getEndDate()
                    && (joinedTimeSet == null || !joinedTimeSet.contains(cardBatch.getBatchId()))) {
                // 在指定批次内,取第一个
                matchedCardBatch = cardBatch;
                break;
            }
        }
        if (matchedCardBatch != null) {
            LogUtil.logInfo(TAG, "matchBatch:" + matchedCardBatch.getBatchId());
            // This gap check uses the system clock rather than the now argument and applies only
            // when a batch matched; fewer than seven days on either side of the last questionnaire
            // time cancels the match.
            long lastQuestionnaireTime = getLastQuestionnaireTime(context);
            if (Math.abs(System.currentTimeMillis() - lastQuestionnaireTime) < ONE_WEEK) {
                LogUtil.logInfo(TAG, "Interval less than 7 days");
                return null;
            }
        }
        return matchedCardBatch;
    }

    @Nullable
    public static CardBatch matchAudioBatch(Context context, long now, String productId) {
        // Unlike matchBatch, this applies no joined-id set and no one-week gap: the only exclusion
        // is the numeric join count compared with numeric batch ids.
        CardBatch[] cardBatches = parseBatches(getAudioNpsInterval(context, productId));
        if (cardBatches.length == 0) {
            return null;
        }
        int activityDays = getAudioActivityDays(context, productId, now);
        CardBatch matchedCardBatch = null;
        String audioNpsJoinTimes = getAudioNpsTimes(context, productId);
        LogUtil.logDebug(TAG, "getAudioNpsJoinTimes: %s", audioNpsJoinTimes);
        // Stays -1 when no count is stored or the stored text does not parse, so any batch id
        // above -1 passes the count test.
        int joinTimes = -1;
        if (!TextUtils.isEmpty(audioNpsJoinTimes)) {
            try {
                joinTimes = Integer.parseInt(audioNpsJoinTimes);
            } catch (NumberFormatException e) {
                LogUtil.logError("HnUpdateService", "getAudioNpsBatch parse error");
            }
        }
        // With no stored count the null check short-circuits and the batch id is never parsed.
        // Otherwise a batch passes only when its id, read as a number, exceeds the count: with
        // count 1, batch "2" passes and batch "1" is skipped.
        for (CardBatch cardBatch : cardBatches) {
            if (activityDays >= cardBatch.getStartDate() && activityDays <= cardBatch.getEndDate()
                    && (audioNpsJoinTimes == null || joinTimes < Integer.parseInt(cardBatch.getBatchId()))) {
                // 在指定批次内,取第一个
                matchedCardBatch = cardBatch;
                break;
            }
        }
        return matchedCardBatch;
    }

    public static void saveJoinedBatch(Context context, String timeStr) {
        if (context == null) {
            return;
        }
        LogUtil.logInfo(TAG, "saveJoinedBatch:" + timeStr);
        // 读取已保存的参加时间数据
        Set<String> joinedTime = SpUtils.getStringSet(context, NPS_FILE, JOIN_TIME_LIST);
        LogUtil.logInfo(TAG, "saveJoinedBatch already save time:" + joinedTime);
        // A duplicate id returns before any write, so saving the same batch twice changes nothing.
        if (joinedTime.contains(timeStr)) {
            // 已保存
            return;
        }
        // 将当前参加的时间存到集合中
        Set<String> joinedTimeSet = new HashSet<>(joinedTime);
        joinedTimeSet.add(timeStr);
        SpUtils.saveStringSet(context, joinedTimeSet, NPS_FILE, JOIN_TIME_LIST);
    }

    public static void saveHotaUpgradeTime(Context context, long timeMillis) {
        SpUtils.saveLong(context, NPS_FILE, HOTA_UPGRADE_TIME, timeMillis);
    }

    public static long getHotaUpgradeTime(Context context) {
        // The default of -1 tells a time that was never saved apart from a stored 0.
        return SpUtils.getLong(context, NPS_FILE, HOTA_UPGRADE_TIME, -1L);
    }

    public static void saveAudioNpsIntervalUpdateTime(Context context, String productId, long timeMillis) {
        SpUtils.saveLong(context, NPS_FILE, AUDIO_NPS_INTERVAL_UPDATE_TIME + productId, timeMillis);
    }

    public static long getAudioNpsIntervalUpdateTime(Context context, String productId) {
        // The default of 0 means no update time has been stored for this product.
        return SpUtils.getLong(context, NPS_FILE, AUDIO_NPS_INTERVAL_UPDATE_TIME + productId, 0L);
    }

    public static void saveAudioNpsInterval(Context context, String productId, String interval) {
        SpUtils.saveString(context, NPS_FILE, AUDIO_NPS_INTERVAL + productId, interval);
    }

    public static String getAudioNpsInterval(Context context, String productId) {
        return SpUtils.getString(context, NPS_FILE, AUDIO_NPS_INTERVAL + productId, "");
    }

    public static void saveAudioNpsCheckTime(Context context, String productId, long checkTime) {
        SpUtils.saveLong(context, NPS_FILE, AUDIO_LATEST_INTERVAL_CHECK_TIME + productId, checkTime);
    }

    public static long getAudioNpsCheckTime(Context context, String productId) {
        // The default of 0 means no check has been recorded for this product.
        return SpUtils.getLong(context, NPS_FILE, AUDIO_LATEST_INTERVAL_CHECK_TIME + productId, 0L);
    }

    /**
     * Does nothing when no callback is set; otherwise onDone runs on the caller's thread.
     */
    public static void invokeCallback() {
        if (callback != null) {
            callback.onDone();
        }
    }

    public static void setCallback(NpsHelper.NpsCallback npsCallback) {
        callback = npsCallback;
    }

    /**
     * "1:0-30;2:31-60;" yields two batches, in the order they appear in the string; entries that
     * fail validation are dropped by parseBatchList, and empty input gives an empty array, never
     * null.
     */
    public static CardBatch[] parseBatches(String configValue) {
        LogUtil.logDebug(TAG, "configStr:%s", configValue);
        if (TextUtils.isEmpty(configValue)) {
            return new CardBatch[0];
        }
        // One trailing semicolon is removed, so an input of just ";" becomes empty and yields no
        // batches.
        if (configValue.lastIndexOf(';') == configValue.length() - 1) {
            configValue = configValue.substring(0, configValue.length() - 1);
        }
        String[] singleBatches = configValue.split(";");
        if (singleBatches.length == 0) {
            return new CardBatch[0];
        }
        List<CardBatch> batches = parseBatchList(singleBatches);
        CardBatch[] cardBatches = new CardBatch[batches.size()];
        LogUtil.logDebug(TAG, "sorted batches:%s", batches);
        return batches.toArray(cardBatches);
    }

    /**
     * The count is stored as text; matchAudioBatch parses it back with Integer.parseInt.
     */
    public static void saveAudioNpsTimes(Context context, String time, String productId) {
        SpUtils.saveString(context, NPS_FILE, AUDIO_NPS_TIMES + productId, time);
    }

    /**
     * Returns null when the key is absent, which matchAudioBatch treats as "no count recorded"; a
     * present key returns its text, possibly empty.
     */
    @Nullable
    public static String getAudioNpsTimes(Context context, String productId) {
        if (SpUtils.containsKey(context, NPS_FILE, AUDIO_NPS_TIMES + productId)) {
            LogUtil.logDebug(TAG, "contains key " + AUDIO_NPS_TIMES + productId);
            return SpUtils.getString(context, NPS_FILE, AUDIO_NPS_TIMES + productId, "");
        }
        LogUtil.logDebug(TAG, "not contains key " + AUDIO_NPS_TIMES + productId);
        return null;
    }

    /**
     * A stored negative value is returned as 0; an absent key returns null.
     */
    @Nullable
    public static Integer getNpsTimes(Context context) {
        if (SpUtils.containsKey(context, NPS_FILE, NPS_TIMES)) {
            LogUtil.logDebug(TAG, "contains key " + NPS_TIMES);
            int times = SpUtils.getInt(context, NPS_FILE, NPS_TIMES, 0);
            times = Math.max(0, times);
            return times;
        }
        LogUtil.logDebug(TAG, "not contains key " + NPS_TIMES);
        return null;
    }

    public static void saveNpsInfo(Context context, NpsInfo npsInfo) {
        SpUtils.saveString(context, NPS_FILE, NPS_INFO_KEY, JsonUtils.toJson(npsInfo));
    }

    public static void jumpToFeedback(Context context, boolean isHnIntent, String from) {
        if (context == null) {
            return;
        }
        LogUtil.logInfo(TAG, "jumpToFeedbackActivity isJson:" + isHnIntent);
        Intent intent = new Intent(FEEDBACK_ACTION);
        intent.setPackage(DETECT_REPAIR_PACKAGE_NAME);
        // NEW_TASK lets the activity start from a context that is not an Activity, where the
        // platform would otherwise refuse the start.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(CLIENT_ID_KEY, isHnIntent ? JSON_CLIENT_ID : NON_JSON_CLIENT_ID);
        context.startActivity(intent);
        // The report is sent only after startActivity returns; if the start throws, no event is
        // reported.
        ReportHelper.reportPageTypeEvent(992730808, from, isHnIntent);
    }

    public static Bundle buildNpsInfoBundle(NpsInfo npsInfo) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("nps_info_key", npsInfo);
        return bundle;
    }

    public static Bundle buildSurveyUrlBundle(String url) {
        Bundle bundle = new Bundle();
        bundle.putString(NPS_SURVEY_URL_KEY, url);
        return bundle;
    }

    /**
     * Each entry needs at least id:start-end; extra colon or dash parts are ignored. Negative or
     * reversed ranges such as "C:3-1" are logged and skipped. Because the try wraps the whole
     * loop, one bad number ends parsing: "A:5-x;B:1-2" returns an empty list and B is lost, while
     * batches parsed before the error are kept.
     */
    private static List<CardBatch> parseBatchList(String[] singleBatches) {
        List<CardBatch> batches = new ArrayList<>();
        try {
            for (String singleBatch : singleBatches) {
                if (!TextUtils.isEmpty(singleBatch)) {
                    String[] batchMessage = singleBatch.split(":");

                    if (batchMessage.length >= 2) {
                        String batchId = batchMessage[0];
                        String batchAge = batchMessage[1];
                        if (!TextUtils.isEmpty(batchAge)) {
                            String[] startAndEnd = batchAge.split("-");
                            if (startAndEnd.length >= 2) {
                                int startDate = Integer.parseInt(startAndEnd[0]);
                                int endDate = Integer.parseInt(startAndEnd[1]);
                                if (startDate < 0 || endDate < 0 || startDate > endDate) {
                                    LogUtil.logDebug(TAG, "error data  startDate:%s ,endDate:%s", startDate, endDate);
                                } else {
                                    batches.add(new CardBatch(batchId, startDate, endDate));
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable throwable) {
            LogUtil.logError(TAG, throwable.getMessage());
        }
        return batches;
    }

    @Nullable
    public static Set<String> getJoinedBatches(Context context) {
        if (context == null) {
            return null;
        }
        Set<String> joinedTime = null;
        // Once the new set exists, the older integer is no longer consulted.
        if (SpUtils.containsKey(context, NPS_FILE, JOIN_TIME_LIST)) {
            LogUtil.logInfo(TAG, "get join time list from new");
            joinedTime = SpUtils.getStringSet(context, NPS_FILE, JOIN_TIME_LIST);
        } else {
            LogUtil.logInfo(TAG, "get join time list from old");
            // The default of -1 marks "no older record"; then, as for any negative stored value,
            // the method returns null.
            int times = SpUtils.getInt(context, NPS_FILE, NPS_TIMES, -1);
            if (times >= 0) {
                joinedTime = new HashSet<>(1);
                joinedTime.add(String.valueOf(times));
                // Writing the migrated set back means later calls take the first branch and see
                // the same single id.
                SpUtils.saveStringSet(context, joinedTime, NPS_FILE, JOIN_TIME_LIST);
            }
        }
        return joinedTime;
    }

    /**
     * No bounds are enforced: extra decreases drive the counter below zero, and isBusy stays false
     * until enough increases bring it back above zero.
     */
    public static void changeDepth(boolean increase) {
        if (increase) {
            depth++;
        } else {
            depth--;
        }
    }

    /**
     * ContentResolver.call blocks the calling thread. Attempts run back to back with no delay and
     * stop at the first result whose execute_success is true. A null result, a false flag or one
     * of the three caught exceptions leads to the next attempt; other exceptions propagate, and
     * after three failures the method just returns.
     */
    private static void callSuggestionProvider(String method, Bundle extras) {
        ContentResolver contentResolver =
                UpdateServiceHelper.getApplication().getContentResolver();
        /* 接口名称 */
        String call = "content://com.hihonor.android.settings.intelligence/call";
        LogUtil.logInfo(TAG, "callSuggestionDataProvider method:" + method);
        for (int i = 0; i < MAX_RETRY_COUNT; i++) {
            try {
                Bundle result = contentResolver.call(Uri.parse(call), method, null, extras);
                if (result != null) {
                    if (result.getBoolean("execute_success", false)) {
                        LogUtil.logInfo(TAG, "callSuggestionDataProvider success " + (i + 1));
                        break;
                    } else {
                        LogUtil.logInfo(TAG, "callSuggestionDataProvider failed " + (i + 1));
                    }
                } else {
                    LogUtil.logError(TAG, "callSuggestionDataProvider result is null " + (i + 1));
                }
            } catch (NullPointerException | IllegalArgumentException | SecurityException exception) {
                LogUtil.logError(TAG, "callSuggestionDataProvider failed" + (i + 1) + ":"
                        + exception.getMessage());
            }
        }
    }

    private static void updateSuggestionInfo(boolean isCompleted) {
        Bundle extras = new Bundle();
        // The suggestion is identified by the full component string of the help-center activity,
        // and the delete call sends the same id.
        extras.putString("suggestion_id", HELP_CENTER_ACTIVITY_NAME);
        extras.putBoolean("candidate_is_complete", isCompleted);

        LogUtil.logInfo("HnUpdateService", "updateSuggestionInfo isCompleted:" + isCompleted);

        callSuggestionProvider(UPDATE_SUGGESTION_METHOD, extras);
    }

    private static void deleteSuggestion() {
        Bundle extras = new Bundle();
        extras.putString("suggestion_id", HELP_CENTER_ACTIVITY_NAME);

        callSuggestionProvider(DELETE_SUGGESTION_METHOD, extras);
    }

    /**
     * Runs the provider call on the shared pool so the caller never blocks on it; this class adds
     * no ordering between a scheduled update and a scheduled delete.
     */
    public static void scheduleUpdateSuggestion(boolean isCompleted) {
        ThreadPoolManager.getInstance().execute(() -> updateSuggestionInfo(isCompleted));
    }

    public static void scheduleDeleteSuggestion() {
        ThreadPoolManager.getInstance().execute(NpsHelper::deleteSuggestion);
    }

    /**
     * 意见征集完成接口回调
     */
    public interface NpsCallback {
        /**
         * 回调
         */
        void onDone();
    }
}
