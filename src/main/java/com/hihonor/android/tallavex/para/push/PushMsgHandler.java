/*
 * Parses a pushed JSON message and acts on each group whose match condition fits this device.
 * Callers set the raw text with setPushMsg and then call handlePushMsg. For a "check" group,
 * handlePushMsg either runs the check at once through dispatchCheckAction, or records the
 * channel's trigger in a channel-to-trigger JSON map in ParaPreferences and arms a delayed alarm
 * through PushAlarmManager. When that alarm fires, handlePushAction removes the channel from the
 * map and runs the check with the recorded trigger. After the loop, rollback groups are evaluated
 * on a pool thread and saved before a rollback dialog is shown, and a beta survey batch, if any,
 * is fetched.
 */
package com.hihonor.android.tallavex.para.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.adapter.JsonHelper;
import com.hihonor.android.tallavex.check.auto.AutoCheckService;
import com.hihonor.android.tallavex.hotpatch.util.HotPatchUtil;
import com.hihonor.android.tallavex.newUtils.CotaPropUtils;
import com.hihonor.android.tallavex.para.ParaNetworkJobService;
import com.hihonor.android.tallavex.para.database.ParaInfoManager;
import com.hihonor.android.tallavex.para.dialog.ParaRollbackDialog;
import com.hihonor.android.tallavex.para.register.ParaRegisterInfo;
import com.hihonor.android.tallavex.para.register.ParaRegisterManager;
import com.hihonor.android.tallavex.para.report.ParaStatusReporter;
import com.hihonor.android.tallavex.para.result.ParaCheckRunner;
import com.hihonor.android.tallavex.para.rollback.ParaRollbackHelper;
import com.hihonor.android.tallavex.para.utils.ParaPreferences;
import com.hihonor.android.tallavex.para.utils.VeldaRoUtils;
import com.hihonor.android.tallavex.protocol.UpgradeCheckThread;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.config.StringTypeConfigEnum;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.JsonUtils;
import com.hihonor.dataupdate.resupdate.search.ResSearchManager;
import com.hihonor.tallavex.vab.util.SpaceClearUtil;
import com.hihonor.nps.question.beta.BetaSurveyLoader;
import com.hihonor.pluginupdate.PluginUpdateScheduler;

import java.lang.reflect.Type;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import para.alarm.scheduler.AlarmScheduler;

/**
 * 【push触发功能】
 * 作用：处理push下发的消息，包括解析消息，1-延迟处理，2-执行立即处理动作（立即检查hota、para、resource、plugin），
 * 3-异步处理参数回退消息，4-处理beta问卷消息
 */
public class PushMsgHandler {

    /**
     * 收到的push消息原文。
     */
    private String pushMsg;

    /**
     * 立即检查。
     *
     * @param channel 检查项：hota、para、resource、plugin
     * @param isPushCheck 消息中trigger是否为1
     */
    private void dispatchCheckAction(String channel, boolean isPushCheck) {
        // Channel names are compared case-sensitively here, unlike the match helpers, so an
        // unknown or differently cased channel starts nothing. The plugin branch ignores
        // isPushCheck.
        if ("hota".equals(channel)) {
            startAutoCheckService(isPushCheck);
        }
        if ("para".equals(channel)) {
            startParaCheck(isPushCheck);
        }
        if ("resource".equals(channel)) {
            ResSearchManager.pushSearch(isPushCheck);
        }
        if ("plugin".equals(channel)) {
            PluginUpdateScheduler.getInstance().startAutoCheckAsync(205);
        }
    }

    /**
     * 检查hota，调用AutoCheckService进行检查。
     *
     * @param isPushCheck 消息中trigger是否为1，为false时仅在自动检查开启时检查
     */
    private void startAutoCheckService(boolean isPushCheck) {
        // A trigger of 1 forces the hota check; any other trigger runs it only when automatic
        // checking is enabled.
        boolean needDoCheck = isPushCheck || CommonUtils.isAutoCheckEnabled();
        if (!needDoCheck) {
            OucLog.info("PARA_OUC", "doAutoCheck no need autoCheck");
            return;
        }

        Context context = TallaVexApplication.getInstance();
        Intent checkIntent = new Intent(context, AutoCheckService.class);
        checkIntent.setAction("hihonor.android.intent.action.AUTO_CHECK_FOR_NEW_VERSION");
        // The "isPush" extra carries the inverse of isPushCheck, so it is true when the message
        // trigger was not 1.
        checkIntent.putExtra("isPush", !isPushCheck);
        checkIntent.putExtra("auto_check_reason", "push");
        context.startService(checkIntent);
    }

    private void doBetaNpsAction(List<PushMsg.PushMsgGroup> pushMsgGroupList) {
        // batch starts empty, and the last qualifying beta_nps group overwrites it. When no group
        // qualifies, or beta NPS is disabled, no survey is fetched.
        String batch = "";
        for (PushMsg.PushMsgGroup pushMsgGroup : pushMsgGroupList) {
            if (pushMsgGroup != null && isNeedDoAction(pushMsgGroup)) {
                if ("beta_nps".equalsIgnoreCase(pushMsgGroup.getChannel())
                        && "beta_nps".equalsIgnoreCase(pushMsgGroup.getAction())) {
                    if (CommonUtils.isBetaNpsEnabled()) {
                        batch = pushMsgGroup.getBatch();
                        OucLog.info("PARA_OUC", "doBetaNpsAction batch:" + batch);
                    }
                }
            } else {
                OucLog.info("PARA_OUC", "doBetaNpsAction do nothing.");
            }
        }

        // Both an empty and a null batch from getBatch end here without loading a survey.
        if (TextUtils.isEmpty(batch)) {
            return;
        }
        new BetaSurveyLoader(TallaVexApplication.getInstance().getApplicationContext(), batch).fetchSurvey();
    }

    /**
     * Only logs groups that fail the device match; it starts no action.
     */
    private void doActionWhenReceivePushMsgGroups(List<PushMsg.PushMsgGroup> pushMsgGroupList) {
        for (PushMsg.PushMsgGroup pushMsgGroup : pushMsgGroupList) {
            if (!isNeedDoAction(pushMsgGroup)) {
                OucLog.info("PARA_OUC", "doActionWhenReceivePushMsg do nothing.");
            }
        }
    }

    /**
     * checkSource is the trigger == 1 flag and is passed inverted as the second argument to
     * startCheckPara.
     */
    private void startParaCheck(boolean checkSource) {
        Context context = TallaVexApplication.getInstance();

        boolean isAvailable = VeldaRoUtils.isNetworkAvailableNotRoaming(context);
        // With no usable network, or only roaming, the check is deferred: a one-hour random
        // polling flag is set, the para job is scheduled, and an upgrade check thread is started.
        if (!isAvailable) { // 网络不可用时，改为设置定时任务
            ParaPreferences.getInstance().setPollingRandomOneHour(true);
            ParaNetworkJobService.scheduleParaJob(context);
            UpgradeCheckThread.startUpgradeCheck();
            return;
        }

        ParaInfoManager dbMgr = ParaInfoManager.getInstance();
        // While the database reports unfinished work, this polling is skipped and a retry flag is
        // set instead.
        if (dbMgr.isUndone()) {
            OucLog.info("PARA_OUC", "need block polling");
            ParaPreferences.getInstance().setNeedRetryCheck(true);
            return;
        }
        ParaCheckRunner.startCheckPara(true, !checkSource);
    }

    /**
     * buildRollbackMap runs on a pool thread, and its map is handed to saveRollbackMsg as the
     * callback result.
     */
    private void runCallbackAsync(List<PushMsg.PushMsgGroup> pushMsgGroupList) {
        // 开启线程组装回退信息，不为空时保存并触发回退
        ThreadPoolManager.getInstance().submitWithCallback(() -> buildRollbackMap(pushMsgGroupList), map -> saveRollbackMsg(map));
    }

    // 触发回退拉弹窗功能
    private void doParaRollback() {
        // The rollback alarm is set and the start is reported for all loaded rollback components
        // before the dialog is shown.
        OucLog.info("PARA_OUC", "doParaRollback");
        AlarmScheduler.getInstance().setAlarm("com.hihonor.android.tallavex.action.ACTION_ROLLBACK", true);
        // 上报回退开始
        ParaRollbackHelper.reportAll(ParaRollbackHelper.loadRollbackComponents(), "paraRollbackStart", null);
        ParaRollbackDialog paraRollbackDialog = new ParaRollbackDialog();
        paraRollbackDialog.showDialog(TallaVexApplication.getInstance());
    }

    /**
     * 判断是否要进行处理。
     *
     * @param pushMsgGroup 同一组消息体
     * @return true为需要处理，false为不处理
     */
    private boolean isNeedDoAction(PushMsg.PushMsgGroup pushMsgGroup) {
        // A group with no condition matches every device. Each field below acts as a wildcard when
        // empty in the message; otherwise it must equal the local value, ignoring case. For
        // example, base "v1" matches local "V1", and an empty base matches anything.
        PushMsg.MatchCondition condition = pushMsgGroup.getMatchCondition();
        if (condition == null) {
            OucLog.error("PARA_OUC", "isNeedDoAction condition is null");
            return true;
        }
        // 根据条件看是否指定为当前客户端的推送
        if (!isMatchOrEmpty(condition.getBaseVersion(), CommonUtils.getBaseVersion())) {
            OucLog.debug("PARA_OUC", "isEqualBase is not same");
            return false;
        }
        if (!isMatchOrEmpty(condition.getCustVersion(), CommonUtils.getCustVersion())) {
            OucLog.debug("PARA_OUC", "isEqualCust is not same");
            return false;
        }
        if (!isMatchOrEmpty(condition.getPreloadVersion(), CommonUtils.getPreloadVersion())) {
            OucLog.debug("PARA_OUC", "isEqualPreload is not same");
            return false;
        }

        // 支持热补丁条件判断
        if (!isMatchOrEmpty(condition.getPatchVersion(), HotPatchUtil.readHotPatchVersion())) {
            OucLog.debug("PARA_OUC", "isEqualPatch is not same");
            return false;
        }

        // The COTA condition passes when it matches either the SC COTA version or the plain COTA
        // version.
        if (!isMatchOrEmpty(condition.getCotaVersion(), CotaPropUtils.getScCotaVersion())) {
            if (!isMatchOrEmpty(condition.getCotaVersion(), CotaPropUtils.getCotaVersion())) {
                OucLog.debug("PARA_OUC", "isEqualCota is not same");
                return false;
            }
        }

        // The APK condition is compared with the version name of the package "com.hihonor.ouc".
        if (!isMatchOrEmpty(condition.getApkVersion(), CommonUtils.getAppVersionName("com.hihonor.ouc"))) {
            OucLog.debug("PARA_OUC", "isEqualApk is not same");
            return false;
        }

        String msgConditionVc = condition.getVendorCountry();
        String localVc = CommonUtils.getVendorCountry(true);
        if (!isMatchOrEmpty(msgConditionVc, localVc)) {
            OucLog.debug("PARA_OUC", "isEqualVc is not same");
            return false;
        }

        if (!isMatchOrEmpty(condition.getOs(), CommonUtils.getOs())) {
            OucLog.debug("PARA_OUC", "isEqualOs is not same");
            return false;
        }
        if (!isMatchOrEmpty(condition.getDeviceName(), CommonUtils.getDeviceName())) {
            OucLog.debug("PARA_OUC", "isEqualDevice is not same");
            return false;
        }
        OucLog.debug("PARA_OUC", "isNeedDoAction return true");
        return true;
    }

    /**
     * 判断是否要进行回退处理。
     *
     * @param pushMsgGroup 同一组消息体
     * @return true为需要处理，false为不处理
     */
    private boolean isNeedDoParaRollbackAction(PushMsg.PushMsgGroup pushMsgGroup) {
        // Unlike isNeedDoAction, a missing condition rejects the group. The item must be
        // registered, the channel must be "para" and the action "rollback". Type, subtype and
        // compatible version must be non-empty in the message and equal the registered values.
        // Finally, ParaRollbackHelper must accept the item's version.
        PushMsg.MatchCondition condition = pushMsgGroup.getMatchCondition();
        if (condition == null) {
            OucLog.debug("PARA_OUC", "isNeedDoParaRollbackAction condition is null");
            return false;
        }
        String itemId = condition.getItemId();
        ParaRegisterInfo info = ParaRegisterManager.getInstance().getRegisterInfo(itemId);
        if (info == null) {
            OucLog.debug("PARA_OUC", "registerInfo is null");
            return false;
        }

        if (!isChannelMatch("para", pushMsgGroup.getChannel())) {
            OucLog.debug("PARA_OUC", "isParaChannel return false");
            return false;
        }

        if (!isChannelMatch("rollback",
                pushMsgGroup.getAction())) {
            OucLog.debug("PARA_OUC", "isParaRollBackAction return false");
            return false;
        }

        String msgConditionType = condition.getType();
        String registerType = info.getType();
        // isChannelMatch is strict: an empty message value fails here instead of acting as a
        // wildcard.
        if (!isChannelMatch(msgConditionType, registerType)) {
            OucLog.debug("PARA_OUC", "isEqualType return false");
            return false;
        }

        String msgConditionSubType = condition.getSubtype();
        String registerSubType = info.getSubtype();
        if (!isChannelMatch(msgConditionSubType, registerSubType)) {
            OucLog.debug("PARA_OUC", "isEqualSubType return false");
            return false;
        }

        String msgConditionCompatibleVersion = condition.getCompatibleVersion();
        String registerConditionCompatibleVersion = info.getCompatibleVersion();
        if (!isChannelMatch(msgConditionCompatibleVersion, registerConditionCompatibleVersion)) {
            OucLog.debug("PARA_OUC", "isEqualCompatibleVersion return false");
            return false;
        }

        if (!ParaRollbackHelper.isRollbackVersion(condition.getItemId(), condition.getVersion())) { // 版本匹配条件
            OucLog.debug("PARA_OUC", "isEqualVersion return false");
            return false;
        }
        OucLog.debug("PARA_OUC", "isNeedDoParaRollbackAction return true");
        return true;
    }

    /**
     * The list arrives raw and is cast unchecked to groups. Null groups and groups without a
     * condition are skipped. Each accepted group adds an itemId-to-version entry, and a later
     * group with the same itemId overwrites the earlier one.
     */
    private HashMap buildRollbackMap(List pushMsgGroupList) throws Exception {
        List<PushMsg.PushMsgGroup> pushMsgGroups = (List<PushMsg.PushMsgGroup>) pushMsgGroupList;
        HashMap<String, String> map = new HashMap<>();
        for (PushMsg.PushMsgGroup pushMsgGroup : pushMsgGroups) {
            if (pushMsgGroup == null || pushMsgGroup.getMatchCondition() == null) {
                continue;
            }
            OucLog.debug("PARA_OUC", "channel :" + pushMsgGroup.getChannel()
                    + ", action :" + pushMsgGroup.getAction());
            // A group enters the map only when it passes both the rollback rules and the device
            // match.
            if (isNeedDoParaRollbackAction(pushMsgGroup) && isNeedDoAction(pushMsgGroup)) {
                // 符合回退条件
                map.put(pushMsgGroup.getMatchCondition().getItemId(), pushMsgGroup.getMatchCondition().getVersion());
            } else {
                OucLog.debug("PARA_OUC", "doParaRollBackActionWhenReceivePushMsg do nothing.");
            }
        }
        return map;
    }

    /**
     * An empty map saves nothing and starts no rollback. Otherwise the JSON is written before
     * doParaRollback runs, so the stored rollback message is in place when rollback begins.
     */
    private void saveRollbackMsg(HashMap map) {
        if (!map.isEmpty()) {
            // map不为空则保存到配置里
            StringTypeConfigEnum.PARA_ROLLBACK_MSG.writeValue(new JsonHelper().toJson2(map));
            // 触发参数回退
            doParaRollback();
        }
    }

    /**
     * A null or empty message value never matches, and equalsIgnoreCase returns false for a null
     * registered value.
     */
    private boolean isChannelMatch(String msgConditionStr, String registerInfoStr) {
        return !TextUtils.isEmpty(msgConditionStr)
                && msgConditionStr.equalsIgnoreCase(registerInfoStr);
    }

    /**
     * 判断消息体中数据与本地数据是否相匹配。
     *
     * @param msgConditionStr 消息体数据
     * @param localDataStr 本地数据
     * @return true为匹配，false为不匹配
     */
    private boolean isMatchOrEmpty(String msgConditionStr, String localDataStr) {
        // An empty message value matches anything. A non-empty value against a null local value
        // does not match.
        return TextUtils.isEmpty(msgConditionStr)
                || msgConditionStr.equalsIgnoreCase(localDataStr);
    }

    /**
     * The map holds channel to trigger as JSON. Only the first record for a channel arms an alarm
     * of randomTime minutes; later records keep the existing alarm and can only lower the stored
     * trigger. For example, stored 2 and new 1 becomes 1. A channel other than hota, para or
     * resource is recorded without an alarm.
     */
    private static void recordPushTrigger(String channel, int isPush, int randomTime) {
        String checkMsg = ParaPreferences.getInstance().getPushCheckMsg();
        Type type = new TypeToken<Map<String, Integer>>() {}.getType();
        // When parsing gives null, such as on the first push, a new map is used.
        Map<String, Integer> map = JsonUtils.fromJsonType(checkMsg, type);
        if (map == null) {
            map = new HashMap<>();
        }

        Integer value = map.get(channel);
        if (value == null) {
            map.put(channel, isPush);
            if ("hota".equals(channel)) {
                PushAlarmManager.getInstance().setAlarm(PushActionConstants.AlarmAction.HOTA_ALARM, randomTime);
            }
            if ("para".equals(channel)) {
                PushAlarmManager.getInstance().setAlarm(PushActionConstants.AlarmAction.PARA_ALARM, randomTime);
            }
            if ("resource".equals(channel)) {
                PushAlarmManager.getInstance().setAlarm(PushActionConstants.AlarmAction.RESOURCE_ALARM, randomTime);
            }
        } else {
            // 保留较小的trigger值
            if (value > isPush) {
                map.put(channel, isPush);
            }
        }
        // The map is saved on every call, even when nothing changed.
        String toJsonStr = JsonUtils.toJson(map);
        ParaPreferences.getInstance().setPushCheckMsg(toJsonStr);
    }

    /**
     * 处理收到的push消息。
     */
    public void handlePushMsg() {
        // pushMsg must have been set by setPushMsg before this call. The raw message is reported
        // before it is parsed.
        OucLog.info("PUSH_OUC", "doActionWhenReceivePushMsg mPushMsg:" + pushMsg);
        OucLog.log("[push]pushMsg:" + pushMsg);
        // 上报收到的push消息
        ParaStatusReporter.reportPushMessage(pushMsg);
        List<PushMsg.PushMsgGroup> pushMsgGroup = null;
        try {
            PushMsg msgObj = new JsonHelper().fromJson2(pushMsg, PushMsg.class);
            if (msgObj == null) {
                OucLog.info("PUSH_OUC", "doActionWhenReceivePushMsg msgObj is null");
                return;
            }
            pushMsgGroup = msgObj.getList();
        } catch (Exception e) {
            // After a parse failure, pushMsgGroup stays null and the method returns at the empty
            // check below.
            OucLog.error("PUSH_OUC", "doActionWhenReceivePushMsg Exception");
        }

        if (pushMsgGroup == null || pushMsgGroup.isEmpty()) {
            OucLog.info("PUSH_OUC", "doActionWhenReceivePushMsg pushMsgGroupList is null or empty");
            return;
        }

        for (PushMsg.PushMsgGroup pushMsgGroupTemp : pushMsgGroup) {
            if (pushMsgGroupTemp == null) {
                continue;
            }

            // Groups that fail the device match are skipped here. The rollback and beta passes
            // still receive them in the full list and filter them again on their own.
            boolean needDoAction = isNeedDoAction(pushMsgGroupTemp);
            if (!needDoAction) {
                continue;
            }

            String channel = pushMsgGroupTemp.getChannel();
            String action = pushMsgGroupTemp.getAction();
            int trigger = pushMsgGroupTemp.getTrigger();
            int peak = pushMsgGroupTemp.getPeak();
            if ("check".equals(action)) {
                // A peak of 0 or less, or the plugin channel, means the check runs at once.
                if (peak > 0 && !"plugin".equals(channel)) {
                    // peak范围内随机数，作为定时器延时的分钟数
                    int randomTime = new SecureRandom().nextInt(peak);
                    // nextInt(peak) yields 0 to peak - 1 minutes; for example, peak 60 gives 0 to
                    // 59. A draw of 0 falls through to an immediate check, so a peak of 1 always
                    // runs at once.
                    OucLog.debug("PUSH_OUC", "randomTime:" + randomTime);
                    // With a positive delay the trigger is recorded and an alarm may be armed, and
                    // the immediate dispatch below is skipped.
                    if (randomTime > 0) {
                        recordPushTrigger(channel, trigger, randomTime);
                        continue; // 如果开了定时器，此处跳过
                    }
                }
                // 没开定时器，直接检查即可
                dispatchCheckAction(channel, trigger == 1);
            }

            // A clear_scan group resets the cleaning state and is not run as a check.
            if ("clear_scan".equals(action)) {
                // 重置清理扫描状态
                SpaceClearUtil.resetCleanState();
            }
        }

        // runCallbackAsync returns at once while the rollback map is built on a pool thread.
        // doBetaNpsAction runs on the calling thread.
        runCallbackAsync(pushMsgGroup);
        doBetaNpsAction(pushMsgGroup);
    }

    /**
     * 处理定时器到达设置的时间的行为。
     *
     * @param action 定时器类型
     */
    public void handlePushAction(String action) {
        // An empty action is ignored. Otherwise cancelAlarm runs first, so the stored time and
        // pending alarm are cleared even when the map has no entry.
        if (TextUtils.isEmpty(action)) {
            return;
        }
        OucLog.info("PUSH_OUC", "handle push action:" + action);
        PushAlarmManager.getInstance().cancelAlarm(action);
        ParaPreferences prefs = ParaPreferences.getInstance();
        String checkMsg = prefs.getPushCheckMsg();
        Type type = new TypeToken<Map<String, Integer>>() {}.getType();
        Map<String, Integer> map = JsonUtils.fromJsonType(checkMsg, type);
        if (map == null) {
            return;
        }
        String channel;
        // Any action other than the HOTA and PARA constants maps to the resource channel.
        if (PushActionConstants.AlarmAction.HOTA_ALARM.equals(action)) {
            channel = "hota";
        } else if (PushActionConstants.AlarmAction.PARA_ALARM.equals(action)) {
            channel = "para";
        } else {
            channel = "resource";
        }
        if (TextUtils.isEmpty(channel)) {
            OucLog.debug("PUSH_OUC", "push channel empty");
            return;
        }

        if (!map.containsKey(channel)) {
            OucLog.debug("PUSH_OUC", "not contains push channel");
            return;
        }

        // The entry is removed and saved before dispatching, so the next push for this channel
        // arms a new alarm; recordPushTrigger arms one only when the channel is absent.
        Integer value = map.get(channel);
        map.remove(channel);
        prefs.setPushCheckMsg(JsonUtils.toJson(map));
        if (value != null) {
            // A recorded trigger of 1 runs the check as push-forced; any other value makes hota
            // depend on the auto-check setting.
            boolean isHigh = value == 1;
            dispatchCheckAction(channel, isHigh);
        }
    }

    /**
     * Must be called before handlePushMsg, which reads this field.
     */
    public void setPushMsg(String pushMsg) {
        this.pushMsg = pushMsg;
    }
}
