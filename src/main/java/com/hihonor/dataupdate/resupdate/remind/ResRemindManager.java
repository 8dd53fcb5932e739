/*
 * Decides whether and how to remind the user about resource downloads that have not started,
 * through either a notification or a dialog listing change logs. The notification path runs
 * isNeedRemind, which checks the stored remind count (RES_REMIND_TIMES_DIALOG) and last show time
 * (RES_REMIND_SHOW_TIME_DIALOG) against a "period:times,period:times" policy chosen by
 * parseRemindPeriod and obtainRemindPolicy. checkPolicyChange stores the policy in
 * RES_REMIND_POLICY under the current update-ID string and resets both counters when the ID set
 * gains an unknown ID. Until a valid policy is stored, the built-in defaults apply.
 */
package com.hihonor.dataupdate.resupdate.remind;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.hihonor.android.tallavex.util.config.LongTypeConfigEnum;
import com.hihonor.android.tallavex.util.config.StringTypeConfigEnum;
import com.hihonor.basemodule.changelog.ChangeLogDetail;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.JsonUtils;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.dataupdate.resupdate.notification.ResNotifyConstant;
import com.hihonor.dataupdate.resupdate.notification.ResNotifyManager;
import com.hihonor.dataupdate.resupdate.utils.ChangeLogUtils;
import com.hihonor.dataupdate.resupdate.utils.ResUpdateSettings;
import com.hihonor.dataupdate.resupdate.utils.ResUpdateState;
import com.hihonor.dataupdate.resupdate.utils.ResUpdateUtils;
import com.hihonor.dataupdate.resupdate.uereport.ResUeReporter;
import com.hihonor.uimodule.dialog.DialogWrapper;
import com.hihonor.uimodule.dialog.base.DialogController;
import com.hihonor.uimodule.dialog.base.DialogFactory;
import com.hihonor.uimodule.dialog.launcherdialog.LauncherDialogManager;
import com.hihonor.uimodule.dialog.type.res.SingletonDialog;
import com.hihonor.uimodule.utils.UiAdaptUtils;

import ouc.update.UpdateServiceHelper;

import app.update.rule.RuleParser;
import app.update.ui.ResRemindListener;
import app.version3.VersionDetail;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * 资源下载提醒管理类
 */
public class ResRemindManager
{
    private static final String LOG_TAG = "RES_OUC";
    /**
     * Each policy value is a comma list of period:times segments, with the period in hours;
     * "0:1,24:3" means one reminder at once, then up to three more, each at least 24 hours after
     * the previous one.
     */
    private static final String DEFAULT_REMIND_POLICY = "dlWlanOnDialog=0:1,24:3|dlWlanOffDialog=0:1,24:3";
    /**
     * Looked up by obtainRemindPolicy with the key dlWlanOnDialog or dlWlanOffDialog to get the
     * fallback segment array.
     */
    private static final Map<String, String> DEFAULT_POLICY_MAP
        = RuleParser.parsePairs(DEFAULT_REMIND_POLICY);
    public static final String COMMA_SEPARATOR = ",";
    public static final String KEY_VALUE_SEPARATOR = ":";
    private static final int REMIND_TIMES_LIMIT = 2;
    // 提醒次数0代表还未开启提醒
    private static final int INITIAL_REMIND_TIMES = 0;
    // 无效周期值
    private static final int INVALID_PERIOD = -1;

    /**
     * 显示提醒弹窗
     */
    public static void showRemindDialog()
    {
        // When the launcher check passes, the dialog is scheduled at once; otherwise it is queued
        // with the launcher dialog manager as a RES_DOWNLOAD entry.
        if (UiAdaptUtils.shouldShowOnLauncher(UpdateServiceHelper.getApplication())) {
            scheduleRemindDialog();
        }
        else {
            new LauncherDialogManager().enqueue(LauncherDialogManager.Type.RES_DOWNLOAD);
        }
    }

    /**
     * 异步（线程池）检查提醒
     */
    public static void checkRemindAsync()
    {
        // Runs on the pool because the check reads several config entries and may post a
        // notification.
        ThreadPoolManager.getInstance().execute(ResRemindManager::notifyRemindIfNeeded);
    }

    /**
     * 递增提醒次数
     */
    private static void incrementRemindTimes()
    {
        // The new count is stored under the current update-ID string, so getRemindTimes and
        // checkPolicyChange see it for the current download set.
        String updateIdsString = ResUpdateUtils.getUpdateIdsString();
        String resRemindTimesDialog = StringTypeConfigEnum.RES_REMIND_TIMES_DIALOG.read();
        Type type = new TypeToken<Map<String, Integer>>()
        {
        }.getType();
        Map<String, Integer> map = (Map<String, Integer>)JsonUtils.fromJsonType(resRemindTimesDialog, type);
        if (map == null) {
            map = new HashMap<>();
        }
        // Only the first stored value counts; with no stored map the count starts from 0, so the
        // first increment stores 1.
        int times = map.values().stream().findFirst().orElse(0);
        times++;
        // Because the map is cleared first, the key lookup always falls back to updateIdsString,
        // and the stored JSON ends up as one entry, for example {"a_b": 2}.
        map.clear();
        String key = map.keySet().stream().findFirst().orElse(updateIdsString);
        map.put(key, times);
        LogUtil.logInfo(LOG_TAG, "addRemindTimes map is " + JsonUtils.toJson(map));
        StringTypeConfigEnum.RES_REMIND_TIMES_DIALOG.writeValue(JsonUtils.toJson(map));
    }

    /**
     *  清除最后的提醒时间
     */
    private static void clearLastRemindTime()
    {
        // -1 is the "never reminded" marker that isNeedRemind tests with lastRemindTime < 0; the
        // write is skipped when the marker is already stored.
        if (LongTypeConfigEnum.RES_REMIND_SHOW_TIME_DIALOG.readValue() != -1) {
            LongTypeConfigEnum.RES_REMIND_SHOW_TIME_DIALOG.writeValue(-1L);
        }
    }

    /**
     * Writing an empty string makes getRemindTimes return 0 when parsing yields no map, which
     * restarts the policy from its first segment.
     */
    private static void clearRemindTimes()
    {
        if (!TextUtils.isEmpty(StringTypeConfigEnum.RES_REMIND_TIMES_DIALOG.read())) {
            StringTypeConfigEnum.RES_REMIND_TIMES_DIALOG.writeValue("");
        }
    }

    /**
     * 获取提醒次数
     *
     * @return 提醒次数
     */
    private static int getRemindTimes()
    {
        String resRemindTimesDialog = StringTypeConfigEnum.RES_REMIND_TIMES_DIALOG.read();
        Map<String, Integer> map = (Map<String, Integer>)JsonUtils.fromJsonType(resRemindTimesDialog,
            new TypeToken<Map<String, Integer>>()
        {
        }.getType());
        if (map == null) {
            map = new HashMap<>();
        }
        // Returns the first stored value, or 0 when nothing is stored or the JSON gives no map.
        return map.values().stream().findFirst().orElse(0);
    }

    /**
     * 获取提醒次数总和最大的提醒策略
     *
     * @return 提醒策略
     */
    private static String getMostFrequentPolicyKey()
    {
        // Builds a map from each resource's raw remindPolicy JSON string to the sum of the remind
        // counts across all of its keys; equal strings from several resources share one entry.
        List<VersionDetail> resInfoList = ResUpdateUtils.getResInfoList();
        Map<String, Integer> policyPeriodMap = new HashMap<>();
        if (SystemInfoUtils.isListNotEmpty(resInfoList)) {
            List<String> policyValueList = new ArrayList<>();
            Type policyType = new TypeToken<Map<String, String>>()
            {
            }.getType();
            resInfoList.forEach(info ->
            {
                accumulatePolicyPeriod(policyValueList, policyType, policyPeriodMap, info);
            });
        }
        // Picks the policy string with the largest sum; ties fall to HashMap iteration order, and
        // an empty or missing resource list gives "".
        return policyPeriodMap.entrySet().stream()
            .max(Comparator.comparingInt(Map.Entry::getValue))
            .map(Map.Entry::getKey)
            .orElse("");
    }

    /**
     * 解析提醒策略
     *
     * @param info 提醒策略
     * @param defaultArray 策略不合法时返回的默认策略
     */
    private static String[] parseRemindPolicy(String info, String[] defaultArray) {
        // Validates a server segment list. Any bad segment makes the whole list fall back to
        // defaultArray, never a partly valid list.
        String[] policyArray = info.split(COMMA_SEPARATOR);
        int policyArrayLength = policyArray.length;
        for (int i = 0; i < policyArrayLength; i++) {
            String[] policyArrayLength2 = policyArray[i].split(KEY_VALUE_SEPARATOR);
            if (policyArrayLength2.length != 2) {
                LogUtil.logWarn(LOG_TAG, "obtainRemindPolicyArray policy.length error");
                return defaultArray;
            }
            int period;
            int policyRemindTimes;
            try {
                period = Integer.parseInt(policyArrayLength2[0]);
                policyRemindTimes = Integer.parseInt(policyArrayLength2[1]);
            } catch (NumberFormatException e) {
                LogUtil.logError(LOG_TAG, "obtainRemindPolicyArray policy NumberFormatException");
                return defaultArray;
            }
            // times may be -1, which parseRemindPeriod treats as unlimited, but no other negative
            // value is allowed, and periods must not be negative.
            if (period < 0 || policyRemindTimes < -1) {
                LogUtil.logWarn(LOG_TAG, "obtainRemindPolicyArray period < 0 or policyRemindTimes < -1");
                return defaultArray;
            }
            // A leading immediate segment (period 0) may fire at most once, so "0:2" is rejected
            // but "0:1" passes.
            if (i == 0 && period == 0 && policyRemindTimes > 1) {
                LogUtil.logWarn(LOG_TAG, "obtainRemindPolicyArray i == 0 and period == 0 and policyRemindTimes > 1");
                return defaultArray;
            }
            // Only the first segment may have period 0; "0:1,0:3" is rejected because later
            // reminders need a gap in hours.
            if (i > 0 && period == 0) {
                LogUtil.logWarn(LOG_TAG, "obtainRemindPolicyArray i > 0 and period == 0");
                return defaultArray;
            }
        }
        return policyArray;
    }

    /**
     * 判断是否需要提醒
     *
     * @return 是否需要提醒
     */
    private static boolean isNeedRemind()
    {
        // No reminder while a download runs, or unless every resource is still unstarted.
        if (ResUpdateState.getInstance().isDownloadRunning()) {
            LogUtil.logWarn(LOG_TAG, "isNeedRemind  downloading running");
            return false;
        }

        if (!ResUpdateUtils.allNotStarted()) {
            LogUtil.logWarn(LOG_TAG, "isNeedRemind not init");
            return false;
        }
        int remindTimes = getRemindTimes();
        int policyPeriod = parseRemindPeriod(remindTimes);
        LogUtil.logInfo(LOG_TAG, "isNeedRemind remindTimes = " + remindTimes + "; Period = " + policyPeriod);
        // INVALID_PERIOD covers a missing or unparsable policy, a segment with 0 times, and a
        // remind count that has used up every segment.
        if (policyPeriod == INVALID_PERIOD) {
            return false;
        }
        //第一次展示
        if (remindTimes == INITIAL_REMIND_TIMES && policyPeriod == 0) {
            return true;
        }
        // Elapsed time is measured from the last successful notification, which
        // notifyRemindIfNeeded records.
        long currentTimeMillis = System.currentTimeMillis();
        long lastRemindTime = LongTypeConfigEnum.RES_REMIND_SHOW_TIME_DIALOG.readValue();
        LogUtil.logInfo(LOG_TAG, "isNeedRemind lastRemindTime = " + new Date(lastRemindTime));
        // Handles a first-segment period above 0 when no reminder has been recorded yet, such as
        // after clearLastRemindTime, so the first reminder need not wait.
        if (remindTimes == INITIAL_REMIND_TIMES && policyPeriod > 0 && lastRemindTime < 0) {
            return true;
        }
        // Compares elapsed milliseconds with the period in hours; period 24 needs 24 * 3,600,000 =
        // 86,400,000 ms. Math.abs makes a clock moved backwards count as elapsed time too.
        if (lastRemindTime > 0 && Math.abs(currentTimeMillis - lastRemindTime) >= policyPeriod * 3600000L) {
            return true;
        }
        return false;
    }

    /**
     * Keeps only the part after ':', so "24:3" adds "3"; a segment without ':' adds nothing.
     */
    private static void addPolicyValue(List<String> policyValueList, String policyValue) {
        String[] valueArray = policyValue.split(KEY_VALUE_SEPARATOR);
        if (valueArray.length > 1) {
            policyValueList.add(valueArray[1]);
        }
    }

    /**
     * A null value for a key adds nothing, and each comma segment goes through addPolicyValue.
     */
    private static void collectPolicyValues(List<String> policyValueList, String policyKey, String policyValue) {
        if (policyValue != null) {
            Arrays.stream(policyValue.split(COMMA_SEPARATOR))
                .forEach(value -> addPolicyValue(policyValueList, value));
        }
    }

    private static void collectAllPolicyValues(List<String> policyValueList,
        Map<String, String> policyMap) {
        policyMap.forEach((policyKey, policyValue) -> collectPolicyValues(policyValueList, policyKey, policyValue));
    }

    /**
     * policyValueList is shared across resources, so it is cleared first so that each sum covers
     * only this resource's policy.
     */
    private static void accumulatePolicyPeriod(List<String> policyValueList, Type policyType,
        Map<String, Integer> policyPeriodMap, VersionDetail info) {
        policyValueList.clear();
        String remindPolicy = info.getRemindPolicy();
        Optional.ofNullable((Map<String, String>) JsonUtils.fromJsonType(remindPolicy, policyType))
            .ifPresent(policyMap -> collectAllPolicyValues(policyValueList, policyMap));
        // For {"dlWlanOnDialog":"0:1,24:3","dlWlanOffDialog":"0:1,24:3"} the sum is 1+3+1+3 = 8; a
        // -1 entry lowers the sum.
        int sum = policyValueList.stream().mapToInt(Integer::parseInt).sum();
        policyPeriodMap.put(info.getRemindPolicy(), sum);
    }

    private static void showResDownloadDialog(List<ChangeLogDetail.Section> changeLogList)
    {
        // If the singleton dialog already has a visible dialog, a second one is not stacked on it.
        DialogWrapper singleton = (DialogWrapper)Optional.ofNullable(SingletonDialog.getInstance())
            .map(DialogController::getCurrentDialog)
            .orElse(null);
        if (singleton != null && singleton.isShowing()) {
            LogUtil.logDebug("HnUpdateService", "ResDownloadRemindDialog is show");
            return;
        }
        // Only a SingletonDialog can be filled in below; any other result ends without showing
        // anything.
        DialogController createDialog = DialogFactory.createDialog(1);
        SingletonDialog resDownloadDialog = null;
        if (createDialog instanceof SingletonDialog)
        {
            resDownloadDialog = (SingletonDialog)createDialog;
        }
        if (resDownloadDialog == null)
        {
            return;
        }
        resDownloadDialog.setItems(changeLogList);
        resDownloadDialog.setMessage(ResUpdateUtils.getFormattedTotalSize());
        // The cancel and positive listeners differ only in their second argument, so each button's
        // result can be told apart.
        resDownloadDialog.setCancelListener(new ResRemindListener(1, "1"));
        resDownloadDialog.setPositiveListener(new ResRemindListener(1, "0"));
        // The dialog cannot be dismissed by back or an outside tap, so the user must press one of
        // the two buttons.
        resDownloadDialog.setCancelable(false);
        resDownloadDialog.showAsync();
        ResUeReporter.reportEvent819(0, 1);
    }

    /**
     * 提醒
     */
    private static void showRemindDialogAsync()
    {
        // Change logs are read on the pool, and the result goes to showResDownloadDialog as a
        // callback.
        ThreadPoolManager.getInstance().submitWithCallback(ChangeLogUtils::getXmlChangeLogs,
                ResRemindManager::showResDownloadDialog);
    }

    /**
     * 按需发送提醒通知
     */
    private static void notifyRemindIfNeeded()
    {
        if (!isNeedRemind())
        {
            return;
        }
        boolean showNotify = ResNotifyManager.getInstance()
                .setSubText(ResUpdateUtils.getFormattedTotalSize())
                .showNotify(UpdateServiceHelper.getApplication(), ResNotifyConstant.NotifyType.RES_DOWNLOAD_REMIND);
        // The count and timestamp advance only when the notification was actually shown, so a
        // failed post does not use up a reminder segment.
        if (showNotify)
        {
            incrementRemindTimes();
            LongTypeConfigEnum.RES_REMIND_SHOW_TIME_DIALOG.writeValue(System.currentTimeMillis());
        }
    }

    @Nullable
    private static String[] obtainRemindPolicy(String policyKey) {
        String policy = DEFAULT_POLICY_MAP.get(policyKey);
        // The fallback array comes from the built-in default for this key, for example ["0:1",
        // "24:3"].
        String[] defaultRemindPolicyArray = TextUtils.isEmpty(policy) ? null : policy.split(",");
        String versionRemindPolicy = StringTypeConfigEnum.RES_REMIND_POLICY.read();
        Type type = new TypeToken<Map<String, String>>() {}.getType();
        // The stored JSON has the form {"<update ids>": "<policy JSON>"}, as written by
        // saveRemindPolicy, so the inner value must be parsed a second time.
        Map<String, String> versionRemindPolicyMap = (Map<String, String>)JsonUtils.fromJsonType(versionRemindPolicy, type);
        if (versionRemindPolicyMap == null) {
            LogUtil.logWarn(LOG_TAG, "obtainRemindPolicyArray versionRemindPolicyMap is null");
            return defaultRemindPolicyArray;
        }
        // Only the first stored entry is read, whatever its key; saveRemindPolicy always writes a
        // single entry.
        Optional<String> first = versionRemindPolicyMap.keySet().stream().findFirst();
        if (first.isEmpty()) {
            return defaultRemindPolicyArray;
        }
        String serverRemindPolicy = versionRemindPolicyMap.get(first.get());
        Map<String, String> serverRemindPolicyMap = (Map<String, String>)JsonUtils.fromJsonType(serverRemindPolicy, type);
        if (serverRemindPolicyMap == null) {
            LogUtil.logWarn(LOG_TAG, "obtainRemindPolicyArray serverRemindPolicyMap is null");
            return defaultRemindPolicyArray;
        }
        // A server policy that lacks this key, or maps it to an empty string, uses the default for
        // this key only.
        String serverSingleRemindPolicy = serverRemindPolicyMap.get(policyKey);
        if (TextUtils.isEmpty(serverSingleRemindPolicy)) {
            LogUtil.logWarn(LOG_TAG, "obtainRemindPolicyArray serverSingleRemindPolicy is null");
            return defaultRemindPolicyArray;
        }
        return parseRemindPolicy(serverSingleRemindPolicy, defaultRemindPolicyArray);
    }

    /**
     * 解析提醒周期
     *
     * @param remindTimes 提醒次数
     * @return 提醒周期
     */
    private static int parseRemindPeriod(int remindTimes) {
        // With auto-download enabled the dlWlanOnDialog policy applies; otherwise the
        // dlWlanOffDialog policy applies.
        String policyKey = ResUpdateSettings.isAutoDownloadEnabled()
            ? "dlWlanOnDialog"
            : "dlWlanOffDialog";
        LogUtil.logInfo(LOG_TAG, "parseRemindPeriod policyKey is " + policyKey);
        String[] policyArray = obtainRemindPolicy(policyKey);
        if (policyArray == null || policyArray.length == 0) {
            return INVALID_PERIOD;
        }
        // totalCount is the running total of reminds allowed up to and including the current
        // segment; the first segment whose total is above remindTimes gives the period.
        int totalCount = 0;
        for (String policy : policyArray) {
            String[] policyArray2 = policy.split(KEY_VALUE_SEPARATOR);
            try {
                int period = Integer.parseInt(policyArray2[0]);
                int policyRemindTimes = Integer.parseInt(policyArray2[1]);
                totalCount += policyRemindTimes;
                // A segment with 0 reminds stops all further reminders, even if later segments
                // exist.
                if (policyRemindTimes == 0) {
                    return INVALID_PERIOD;
                }
                // With "0:1,24:3": remindTimes 0 gives totals 1 and returns 0, remindTimes 1
                // reaches 4 and returns 24, and remindTimes 4 passes every segment, ending at
                // INVALID_PERIOD. A -1 segment returns its period however many reminders were
                // shown.
                if (policyRemindTimes == INVALID_PERIOD || remindTimes < totalCount) {
                    return period;
                }
                continue;
            } catch (NumberFormatException e) {
                return INVALID_PERIOD;
            }
        }
        return INVALID_PERIOD;
    }

    /**
     * Stores only under a non-empty update-ID key, and saves the resource policy with the highest
     * remind total.
     */
    private static void saveRemindPolicy(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        HashMap<String, String> businessPolicyMap = new HashMap<>();
        String higherRemindPolicy = getMostFrequentPolicyKey();
        businessPolicyMap.put(key, higherRemindPolicy == null ? "" : higherRemindPolicy);
        String json = JsonUtils.toJson(businessPolicyMap);
        LogUtil.logInfo(LOG_TAG, "saveAboutRemindPolicy RemindPolicy is " + json);
        StringTypeConfigEnum.RES_REMIND_POLICY.writeValue(json);
    }

    /**
     * 检查提醒策略是否变化
     */
    public static void checkPolicyChange() {
        // lastKey ends as the key of the last entry iterated; the stored map has a single entry
        // when written by saveRemindPolicy.
        String lastKey = null;
        String policy = StringTypeConfigEnum.RES_REMIND_POLICY.read();
        Type type = new TypeToken<Map<String, String>>() {}.getType();
        Map<String, String> policyMap = (Map<String, String>)JsonUtils.fromJsonType(policy, type);
        if (policyMap != null && !policyMap.isEmpty()) {
            for (Map.Entry<String, String> entry : policyMap.entrySet()) {
                lastKey = entry.getKey();
            }
        }
        String newKey = ResUpdateUtils.getUpdateIdsString();
        LogUtil.logInfo(LOG_TAG, "saveAboutRemindPolicy last key is " + lastKey + ", new key " + newKey);
        // With no previous key there are no counters to keep or reset, so the policy is simply
        // stored.
        if (TextUtils.isEmpty(lastKey)) {
            saveRemindPolicy(newKey);
        }
        else {
            String[] newIdArray = newKey.split("_");
            String[] oldIdArray = lastKey.split("_");
            List<String> oldIdList = Arrays.asList(oldIdArray);
            // Update-ID strings are joined by '_'. For old "a_b_c" and new "a_c" every new ID is
            // known, so the counts are kept; new "a_d" brings in d and resets them.
            if (Arrays.stream(newIdArray).allMatch(oldIdList::contains)) {
                saveRemindPolicy(newKey);
            }
            else {
                // A new ID set restarts reminding: the count goes to 0 and the time goes to -1, so
                // isNeedRemind's first-reminder branches apply, and any queued launcher dialog is
                // dropped.
                clearRemindTimes();
                clearLastRemindTime();
                new LauncherDialogManager().clearResDownload();
                saveRemindPolicy(newKey);
            }
        }
    }

    /**
     * 异步展示提醒
     */
    public static void scheduleRemindDialog()
    {
        // Same guards as isNeedRemind, plus a check that no dialog is showing, but without the
        // count or period rules.
        if (ResUpdateState.getInstance().isDownloadRunning()) {
            return;
        }
        if (DialogController.isCurrentShowing())
        {
            return;
        }

        if (!ResUpdateUtils.allNotStarted())
        {
            return;
        }
        // The dialog is built only after change logs are fetched, through showRemindDialogAsync.
        ChangeLogUtils.fetchChangeLogs(ResRemindManager::showRemindDialogAsync);
    }
}
