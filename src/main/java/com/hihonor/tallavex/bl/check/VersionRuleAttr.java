/*
 * Holds one string-to-string map of version rule attributes and turns it into typed settings. The
 * constructor parses part of the map once into fields: welcome file name, notification order, a
 * JSON reminder policy, auto-install extras, battery thresholds and flags. Many getters instead
 * read the map live on each call and return null for absent keys. The map is kept by reference, so
 * later changes to it show up in the live getters but not in the parsed fields.
 */
package com.hihonor.tallavex.bl.check;

import android.text.TextUtils;

import com.hihonor.android.tallavex.adapter.JsonHelper;
import com.hihonor.basemodule.log.LogUtil;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import com.hihonor.basemodule.utils.StringUtils;

public class VersionRuleAttr implements Serializable {
    /**
     * 配置值开头的数字可被delayReminderTime替换的提醒字段
     */
    private static final String[] DELAY_REMINDER_TIME_WHITE_LIST = {
        "dlWlanOnDialog",
        "dlWlanOnNoti",
        "dlWlanOffDialog",
        "dlWlanOffNoti",
        "installNightOnDialog",
        "installNightOnNoti"
    };
    /**
     * 全量属性 去自动安装选项
     */
    private static final String OTA_FIRST_UPDATE_AUTOINSTALL = "otaFirstUpdateAutoinstallDisable";
    private static final String LOCAL_UPGRADE_MARK = "localUpgradeMark";
    private static final String BATTERY_DOWNLOAD_THRESHOLD = "batteryDownloadThreshold";
    private static final String BATTERY_INSTALL_THRESHOLD = "batteryInstallThreshold";
    /**
     * 是否允许温控，值为空或1时允许，其他值则关闭
     */
    private static final String ALLOW_TEMP_CONTROL = "isAllowTempControl";

    /**
     * 不同版本包的超时配置
     */
    private static final String FWK_INSTALL_TIMEOUT = "fwkInstallTimeout";
    private static final String KERNEL_INSTALL_TIMEOUT = "kernelInstallTimeout";
    private static final String IHWHF_BIND_TIMEOUT = "ihwhfBindTimeout";
    private static final String UPDATE_ENGINE_TIMEOUT = "updateEngineTimeout";
    private static final String MODEM_INSTALL_RESULT_TIMEOUT = "modemInstallResultTimeout";
    private static final String HOT_MODEM_INSTALL_TIMEOUT = "hotModemInstallTimeout";
    private static final String APK_INSTALL_TIMEOUT = "apkInstallTimeout";

    /**
     * 提醒策略字段，解析后以json格式保存
     */
    public static final String DL_WLAN_ON_DIALOG = "dlWlanOnDialog";
    public static final String DL_WLAN_ON_NOTI = "dlWlanOnNoti";
    public static final String DL_WLAN_OFF_DIALOG = "dlWlanOffDialog";
    public static final String DL_WLAN_OFF_NOTI = "dlWlanOffNoti";
    public static final String INSTALL_NIGHT_ON_DIALOG = "installNightOnDialog";
    public static final String INSTALL_NIGHT_ON_NOTI = "installNightOnNoti";
    public static final String INSTALL_NIGHT_OFF_DIALOG = "installNightOffDialog";
    public static final String INSTALL_NIGHT_OFF_NOTI = "installNightOffNoti";
    public static final String REBOOT_NIGHT_ON_DIALOG = "rebootNightOnDialog";
    public static final String REBOOT_NIGHT_ON_NOTI = "rebootNightOnNoti";
    public static final String REBOOT_NIGHT_OFF_DIALOG = "rebootNightOffDialog";
    public static final String REBOOT_NIGHT_OFF_NOTI = "rebootNightOffNoti";
    public static final String ROM_SURVEY_ON = "romSurveyOn"; // 软件更新后的问卷调查弹窗开关
    // 静默升级特殊场景开关
    public static final String ENABLE_SPECIAL_SCENARIOS = "enableSpecialScenarios";
    /**
     * Matches the run of digits at the start of a reminder value, e.g. "30" in "30,abc".
     */
    private static final Pattern DELAY_REMINDER_PATTERN = Pattern.compile("^\\d+");

    private static final String DELAY_REMINDER_TIME = "delayReminderTime";
    private static final String OTA_DEMO_ALWAYS_SHOW = "ota_demo_always_show";
    private static final String PARA_REMIND_POLICY = "paraRemindPolicy";
    private static final String AUTO_UPDATE = "autoUpdate";
    private static final String NOTIFY_CUSTOM_FILE_PREFIX = "notify_custom_";
    private static final String UPDATE_NOTIFY_CUSTOM = "updateNotifyCustom";
    private static final String PRODUCT_REGION = "productRegion";        // 产品区域标识
    private static final String SHOW_NOTIFICATION_BAR = "showNotificationBar";
    private static final String IS_TIPS_OPEN = "isTipsOpen";
    private static final String UPDATE_NOTICE_TIMES = "updateNoticeTimes";
    private static final String RD_ACC_PARA = "3rdAccPara";
    private static final long serialVersionUID = 1L;
    private static final String WELCOME = "welcome";
    private static final String WELCOME_FILE_PREFIX = "welcome_";
    /**
     * Must be non-null when passed in: the constructor reads it at once, so a null map throws
     * NullPointerException.
     */
    private final HashMap<String, String> ruleMap;
    private String welcomeFileName = "";
    private String notifyLevelOrder = "";
    private String remindPolicy = "";
    private String notifyTipOrder = "";
    private String notifyCustom = "";
    private String autoInstallExtra = "";
    private String productRegion;
    /**
     * -1 means unset or not an integer.
     */
    private int otaDemoAlwaysShowDelay = -1;
    private boolean romSurveyOn = false;
    /**
     * -1 means unset or outside 1..100; the same holds for the install threshold.
     */
    private int batteryDownloadThreshold = -1;
    private int batteryInstallThreshold = -1;
    private boolean isAllowTempControl = true;
    private String paraRemindPolicy = "";
    private String showNotification = "";
    private boolean isTipsOpen = false;

    /**
     * Each parse step reads only ruleMap and writes its own field, so their order does not affect
     * the results.
     */
    public VersionRuleAttr(HashMap<String, String> map) {
        ruleMap = map;
        parseWelcomeFileName();
        parseNotifyRule();
        parseNotifyPolicy();
        parseAutoInstallExtra();
        parseRomSurvey();
        parseOtaDemoAlwaysShowDelay();
        parseCustomDownloadBatteryThreshold();
        parseCustomInstallBatteryThreshold();
        parseAllowTempControl();
        parseParaRemindPolicy();
        parseShowNotificationBar();
        parseIsTipsOpen();
        parseProductRegion();
    }

    private void parseAllowTempControl() {
        String isAllowTempController = ruleMap.get(ALLOW_TEMP_CONTROL);
        // Missing or empty keeps the default true; any other value but "1", such as "0" or "no",
        // turns it off.
        if (!TextUtils.isEmpty(isAllowTempController) && !TextUtils.equals("1", isAllowTempController)) {
            isAllowTempControl = false;
        }
    }

    private void parseAutoInstallExtra() {
        String autoUpdate = ruleMap.get(AUTO_UPDATE);
        if (TextUtils.isEmpty(autoUpdate)) {
            return;
        }
        // autoUpdate字段可能为两种值：
        // mobileNet, roam或mobileNet, roam, allowDownloadNow, ignoreAutomaticUpdateSwitch, showCountdownDialog,
        // allowReDownload
        // 只有都存在时，才赋值
        String[] split = autoUpdate.split(",");
        // split(",") drops trailing empty parts, so "1,0," gives two parts and "1,0,1,0,1," gives
        // five, which matches neither form and leaves autoInstallExtra empty.
        if (split.length == 2) {
            String mobileNet = split[0].trim();
            String roam = split[1].trim();
            if (!TextUtils.isEmpty(mobileNet) && !TextUtils.isEmpty(roam)) {
                // For example "1, 0" becomes "mobilenetwork_autodownload:1;roam_autodownload:0".
                autoInstallExtra = "mobilenetwork_autodownload" + ":" + mobileNet
                    + ";" + "roam_autodownload" + ":" + roam;
            }
        } else if (split.length == 6) {
            String mobileNet = split[0].trim();
            String roam = split[1].trim();
            String allowDownloadNow = split[2].trim();
            String ignoreAutomaticUpdateSwitch = split[3].trim();
            String showCountdownDialog = split[4].trim();
            String allowReDownload = split[5].trim();
            // A single empty part among the six leaves autoInstallExtra empty, so getAutoUpdate
            // reports "0".
            if (!TextUtils.isEmpty(mobileNet) && !TextUtils.isEmpty(roam)
                    && !TextUtils.isEmpty(allowDownloadNow) && !TextUtils.isEmpty(ignoreAutomaticUpdateSwitch)
                    && !TextUtils.isEmpty(showCountdownDialog) && !TextUtils.isEmpty(allowReDownload)) {
                autoInstallExtra = "mobilenetwork_autodownload" + ":" + mobileNet
                    + ";" + "roam_autodownload" + ":" + roam
                    + ";" + "allow_download_now" + ":" + allowDownloadNow
                    + ";" + "ignore_automatic_update_switch" + ":" + ignoreAutomaticUpdateSwitch
                    + ";" + "show_countdown_dialog" + ":" + showCountdownDialog
                    + ";" + "allow_re_download" + ":" + allowReDownload;
            }
        }
    }

    private void parseIsTipsOpen() {
        String isTips = ruleMap.get(IS_TIPS_OPEN);
        // Only the exact value "1" turns tips on; anything else, including " 1", leaves it false.
        if (!TextUtils.isEmpty(isTips) && TextUtils.equals("1", isTips)) {
            isTipsOpen = true;
        }
    }

    /**
     * Builds remindPolicy as JSON from the twelve reminder keys, leaving out keys that are absent
     * or empty.
     */
    private void parseNotifyPolicy() {
        HashMap<String, String> policyMap = new HashMap<>();
        String[] reminderItems = new String[]{
            DL_WLAN_ON_DIALOG, DL_WLAN_ON_NOTI, DL_WLAN_OFF_DIALOG, DL_WLAN_OFF_NOTI,
            INSTALL_NIGHT_ON_DIALOG, INSTALL_NIGHT_ON_NOTI, INSTALL_NIGHT_OFF_DIALOG, INSTALL_NIGHT_OFF_NOTI,
            REBOOT_NIGHT_ON_DIALOG, REBOOT_NIGHT_ON_NOTI, REBOOT_NIGHT_OFF_DIALOG, REBOOT_NIGHT_OFF_NOTI
        };
        List<String> rDelayItemList = Arrays.asList(DELAY_REMINDER_TIME_WHITE_LIST);
        String delayReminderTime = ruleMap.get(DELAY_REMINDER_TIME);
        for (String item : reminderItems) {
            String reminderPolicyValue = ruleMap.get(item);
            if (!TextUtils.isEmpty(reminderPolicyValue)) {
                // Only the first six keys are in the white list; a value that does not start with
                // a digit stays unchanged.
                if (rDelayItemList.contains(item) && !TextUtils.isEmpty(delayReminderTime)) {
                    // 白名单中的字段，用delayReminderTime替换配置值开头的数字
                    reminderPolicyValue = DELAY_REMINDER_PATTERN.matcher(reminderPolicyValue)
                        .replaceFirst(delayReminderTime);
                }
                policyMap.put(item, reminderPolicyValue);
            }
        }
        // Put without a presence check, so the map always holds this key, with a null value when
        // the rule lacks it.
        policyMap.put(ENABLE_SPECIAL_SCENARIOS,
            ruleMap.get(ENABLE_SPECIAL_SCENARIOS));
        remindPolicy = new JsonHelper().toJson2(policyMap);
    }

    private void parseNotifyRule() {
        String content = ruleMap.get(UPDATE_NOTIFY_CUSTOM);
        // content按逗号拆分为通知等级、提示类型、自定义通知编号
        // -1参数时，保留无用空字段
        if (!TextUtils.isEmpty(content)) {
            // The -1 limit keeps empty parts, so ",2,abc" gives three parts: level stays "", tip
            // becomes "2", custom becomes "notify_custom_abc".
            String[] notifyCustom = content.split(",", -1);
            // Two parts, or four or more, leave all three fields at "".
            if (notifyCustom.length == 3) {
                // 拆分出3段时各取非空值
                if (!TextUtils.isEmpty(notifyCustom[0])) {
                    notifyLevelOrder = notifyCustom[0];
                }
                if (!TextUtils.isEmpty(notifyCustom[1])) {
                    notifyTipOrder = notifyCustom[1];
                }
                if (!TextUtils.isEmpty(notifyCustom[2])) {
                    // 自定义通知文件名
                    this.notifyCustom = NOTIFY_CUSTOM_FILE_PREFIX + notifyCustom[2];
                }
            } else if (notifyCustom.length == 1 && !TextUtils.isEmpty(notifyCustom[0])) {
                // A value with no comma sets only the notification level.
                if (!TextUtils.isEmpty(notifyCustom[0])) {
                    notifyLevelOrder = notifyCustom[0];
                }
            }
        }
    }

    private void parseOtaDemoAlwaysShowDelay() {
        String delayTime = ruleMap.get(OTA_DEMO_ALWAYS_SHOW);
        if (!TextUtils.isEmpty(delayTime)) {
            try {
                // Negative numbers are kept as given; only missing or non-numeric text leaves -1.
                otaDemoAlwaysShowDelay = Integer.parseInt(delayTime);
            } catch (NumberFormatException numberFormatException) {
                otaDemoAlwaysShowDelay = -1;
            }
        }
    }

    private void parseParaRemindPolicy() {
        String remindPolicy = ruleMap.get(PARA_REMIND_POLICY);
        // Overwrites the "" default with null when the key is absent; getShowNotification and
        // getProductRegion behave the same way.
        paraRemindPolicy = remindPolicy;
    }

    private void parseProductRegion () {
        productRegion = ruleMap.get(PRODUCT_REGION);
    }
    private void parseRomSurvey() {
        // Presence of the key alone turns the survey on, whatever its value, even "0".
        boolean isRomSurveyOn = ruleMap.containsKey(ROM_SURVEY_ON);
        if (isRomSurveyOn) {
            romSurveyOn = true;
        }
    }

    private void parseShowNotificationBar() {
        String showNotificationBar = ruleMap.get(SHOW_NOTIFICATION_BAR);
        showNotification = showNotificationBar;
    }

    private void parseWelcomeFileName() {
        String name = ruleMap.get(WELCOME);
        if (!TextUtils.isEmpty(name)) {
            // For example a value "v2" gives "welcome_v2"; absent or empty keeps "".
            welcomeFileName = WELCOME_FILE_PREFIX + name;
        }
    }

    /**
     * Values read from the map on each call, starting here, are raw strings and are null when the
     * key is absent.
     */
    public String getApkInstallTimeout() {
        return ruleMap.get(APK_INSTALL_TIMEOUT);
    }

    public String getAutoInstallExtra() {
        return autoInstallExtra;
    }

    /**
     * "1" whenever parseAutoInstallExtra built a non-empty extra, otherwise "0"; the raw
     * autoUpdate text is not consulted.
     */
    public String getAutoUpdate() {
        if (TextUtils.isEmpty(autoInstallExtra)) {
            return "0";
        } else {
            return "1";
        }
    }

    public int getBatteryDownloadThreshold() {
        return batteryDownloadThreshold;
    }

    public int getBatteryInstallThreshold() {
        return batteryInstallThreshold;
    }

    public String getFwkInstallTimeout() {
        return ruleMap.get(FWK_INSTALL_TIMEOUT);
    }

    public String getHotModemInstallTimeout() {
        return ruleMap.get(HOT_MODEM_INSTALL_TIMEOUT);
    }

    public String getHwHfKernelBindTimeout() {
        return ruleMap.get(IHWHF_BIND_TIMEOUT);
    }

    public String getIsSupportSystemClear() {
        String isAllowClear = ruleMap.get("isSupportSystemClear");
        // An absent or empty value reports "0"; any other value is returned as is.
        if (TextUtils.isEmpty(isAllowClear)) {
            return "0";
        }
        return isAllowClear;
    }

    public String getKernelInstallTimeout() {
        return ruleMap.get(KERNEL_INSTALL_TIMEOUT);
    }

    public String getModemInstallResultTimeout() {
        return ruleMap.get(MODEM_INSTALL_RESULT_TIMEOUT);
    }

    public String getNotifyCustom() {
        return notifyCustom;
    }

    /**
     * updateNotifyCustom中的通知等级
     */
    public String getNotifyLevelOrder() {
        return notifyLevelOrder;
    }

    /**
     * updateNotifyCustom中的提示类型
     */
    public String getNotifyTipOrder() {
        return notifyTipOrder;
    }

    public int getOtaDemoAlwaysShowDelay() {
        return otaDemoAlwaysShowDelay;
    }

    public String getOtaFirstUpdateAutoinstall() {
        return ruleMap.get(OTA_FIRST_UPDATE_AUTOINSTALL);
    }

    /**
     * autoUpdate为1时返回2，否则返回1
     */
    public int getParaAutoDownloadAndInstallType() {
        // Reads the raw field, not the parsed extra: " 1 " trims to "1" and gives 2, while a comma
        // form such as "1,0" gives 1.
        String autoUpdate = ruleMap.get(AUTO_UPDATE);
        LogUtil.logInfo("PARA_OUC", "TestLog-" + "ParaAutoUpdate autoUpdate=" + autoUpdate);
        if (TextUtils.isEmpty(autoUpdate)) {
            // 控制台下发空字段，视为1处理
            return 1;
        }
        if ("1".equals(autoUpdate.trim())) {
            return 2;
        } else {
            return 1;
        }
    }

    public String getParaRemindPolicy() {
        return paraRemindPolicy;
    }

    public String getProductRegion() {
        return productRegion;
    }

    public String getRemindPolicy() {
        return remindPolicy;
    }

    public boolean getRomSurvey() {
        return romSurveyOn;
    }

    public String getShowNotification() {
        return showNotification;
    }

    public String getThirdAccPara() {
        return ruleMap.get(RD_ACC_PARA);
    }

    public String getUpdateEngineTimeout() {
        return ruleMap.get(UPDATE_ENGINE_TIMEOUT);
    }

    public String getUpdateNoticeTimes() {
        return ruleMap.get(UPDATE_NOTICE_TIMES);
    }

    public String getUpdateNotifyCustom() {
        return ruleMap.get(UPDATE_NOTIFY_CUSTOM);
    }

    public String getWelcomeFileName() {
        return welcomeFileName;
    }

    public boolean isAllowTempControl() {
        return isAllowTempControl;
    }

    /**
     * True when the map has at least one entry.
     */
    public boolean isFieldsLegal() {
        return ruleMap != null && !ruleMap.isEmpty();
    }

    public boolean isLocalUpgradeMark() {
        // Case-sensitive exact match, so "TRUE" or "1" count as false.
        return TextUtils.equals("true", ruleMap.get(LOCAL_UPGRADE_MARK));
    }

    public boolean isTipsOpen() {
        return isTipsOpen;
    }

    /**
     * Public and can run again; with the key absent the current value is kept and then
     * range-checked.
     */
    public void parseCustomDownloadBatteryThreshold() {
        String downloadThreshold = ruleMap.get(BATTERY_DOWNLOAD_THRESHOLD);
        if (!TextUtils.isEmpty(downloadThreshold)) {
            batteryDownloadThreshold = StringUtils.parseIntOrDefault(downloadThreshold);
        }
        // Only 1..100 is accepted: "15" stays 15, while "0", "-5" and "101" all become -1.
        if (batteryDownloadThreshold <= 0 || batteryDownloadThreshold > 100) {
            batteryDownloadThreshold = -1;
        }
    }

    public void parseCustomInstallBatteryThreshold() {

        // An empty map leaves the threshold at -1.
        if (ruleMap == null || ruleMap.isEmpty()) {
            LogUtil.logError("PARA_OUC", "parseCustomInstallBatteryThreshold "
                + "ruleMap is empty");
            return;
        }

        String installThreshold = ruleMap.get(BATTERY_INSTALL_THRESHOLD);
        batteryInstallThreshold = StringUtils.parseIntOrDefault(installThreshold);
        // Same 1..100 rule as the download threshold, applied to whatever parseIntOrDefault
        // returned, including for an absent key.
        if (batteryInstallThreshold <= 0 || batteryInstallThreshold > 100) {
            batteryInstallThreshold = -1;
        }
    }
}
