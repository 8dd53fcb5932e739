/*
 * Turns a string key-value map into typed update rule settings: battery and temperature
 * thresholds, an auto-update mode, download dialog texts packed as JSON, a dialog switch and a
 * notification bar value. All are parsed once in the constructor and read through getters; the map
 * itself is kept so getOptionalValue and the network and force-update getters read keys on demand.
 * Subclasses read further keys from the same map after this constructor ends.
 */
package app.update.rule;

import android.text.TextUtils;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.JsonUtils;
import com.hihonor.basemodule.utils.StringUtils;

import java.util.HashMap;
import java.util.Optional;

public class RuleAttributes {

    public static final String DL_WLAN_ON_DIALOG_KEY = "dlWlanOnDialog";
    public static final String DL_WLAN_OFF_DIALOG_KEY = "dlWlanOffDialog";

    private static final int DEFAULT_BATTERY_THRESHOLD = -1;
    private static final int DEFAULT_TEMPERATURE_THRESHOLD = -1;

    private static final String KEY_BATTERY_THRESHOLD = "batteryDownloadThreshold";
    private static final String KEY_TEMPERATURE_THRESHOLD = "temperatureDownloadThreshold";
    private static final String KEY_SHOW_NOTIFICATION_BAR = "showNotificationBar";
    private static final String KEY_AUTO_UPDATE = "autoUpdate";
    private static final String KEY_DIALOG_SWITCH = "dialogSwitch";
    private static final int DIALOG_SWITCH_DEFAULT = 2;
    private static final String SWITCH_OFF_VALUE = "0";
    private static final String SWITCH_ON_VALUE = "1";
    private HashMap<String, String> attributes;
    private int autoUpdateMode = 0;
    private String notificationBar = "";
    private int dialogSwitch = 0;
    private String dialogParams = "";
    private int batteryThreshold = DEFAULT_BATTERY_THRESHOLD;
    private int temperatureThreshold = DEFAULT_TEMPERATURE_THRESHOLD;

    /**
     * The map must not be null, since each parse step calls get on it; each step reads its own
     * keys and writes its own field, so their order does not matter.
     */
    public RuleAttributes(HashMap<String, String> data) {
        attributes = data;
        parseBatteryThreshold();
        parseTemperatureThreshold();
        parseAutoUpdate();
        parseDialogParams();
        parseDialogSwitch();
        parseNotificationBar();
    }

    /**
     * Paired form "switch,pluginFlag": 0,0 gives 1, 1,0 gives 2, 1,1 gives 3, and any other pair
     * or part count gives 0; "1," splits to one part since trailing empties are dropped. The plain
     * form parses a number and clamps anything not positive to 0, so "5" stays 5.
     */
    private void parseAutoUpdate() {
        String autoUpdate = attributes.get(KEY_AUTO_UPDATE);
        if (TextUtils.isEmpty(autoUpdate)) {
            autoUpdateMode = 0;
            return;
        }
        if (autoUpdate.contains(",")) {
            String[] autoValue = autoUpdate.split(",");
            if (autoValue.length != 2) {
                autoUpdateMode = 0;
                return;
            }
            String value = autoValue[0];
            String pluginSettingFlag = autoValue[1];
            if (TextUtils.equals(value, SWITCH_OFF_VALUE) && TextUtils.equals(pluginSettingFlag, SWITCH_OFF_VALUE)) {
                autoUpdateMode = 1;
            } else if (TextUtils.equals(value, SWITCH_ON_VALUE) && TextUtils.equals(pluginSettingFlag, SWITCH_OFF_VALUE)) {
                autoUpdateMode = 2;
            } else if (TextUtils.equals(value, SWITCH_ON_VALUE) && TextUtils.equals(pluginSettingFlag, SWITCH_ON_VALUE)) {
                autoUpdateMode = 3;
            } else {
                autoUpdateMode = 0;
            }
        } else {
            autoUpdateMode = StringUtils.parseIntOrDefault(autoUpdate);
            if (autoUpdateMode <= 0) {
                autoUpdateMode = 0;
            }
        }
    }

    private void parseBatteryThreshold() {
        String batteryThresholdStr = attributes.get(KEY_BATTERY_THRESHOLD);
        if (!TextUtils.isEmpty(batteryThresholdStr)) {
            batteryThreshold = StringUtils.parseIntOrDefault(batteryThresholdStr);
        }
        // Runs even when the key is missing; the accepted range is 1 to 100, so "0" and "150" both
        // end as -1.
        if (batteryThreshold <= 0 || batteryThreshold > 100) {
            batteryThreshold = DEFAULT_BATTERY_THRESHOLD; // return to default value
        }
    }

    /**
     * A missing key passes null, which Integer.parseInt rejects with NumberFormatException, so
     * dialogSwitch stays 0 and the exception is only logged.
     */
    private void parseDialogSwitch() {
        String dialogSwitchStr = attributes.get(KEY_DIALOG_SWITCH);
        try {
            dialogSwitch = Integer.parseInt(dialogSwitchStr);
        } catch (NumberFormatException e) {
            LogUtil.logError("HnUpdateService", "NumberFormatException.");
        }
    }

    /**
     * Only non-empty dialog texts go into the JSON, so an absent key is left out instead of
     * written as empty.
     */
    private void parseDialogParams() {
        String dlWlanOnDialog = attributes.get(DL_WLAN_ON_DIALOG_KEY);
        String dlWlanOffDialog = attributes.get(DL_WLAN_OFF_DIALOG_KEY);
        HashMap<String, String> dataMap = new HashMap<>();
        if (!TextUtils.isEmpty(dlWlanOnDialog)) {
            dataMap.put(DL_WLAN_ON_DIALOG_KEY, dlWlanOnDialog);
        }
        if (!TextUtils.isEmpty(dlWlanOffDialog)) {
            dataMap.put(DL_WLAN_OFF_DIALOG_KEY, dlWlanOffDialog);
        }
        dialogParams = JsonUtils.toJson(dataMap);
    }

    private void parseNotificationBar() {
        // Replaces the empty-string default with null when the key is absent.
        notificationBar = attributes.get(KEY_SHOW_NOTIFICATION_BAR);
    }

    private void parseTemperatureThreshold() {
        String temperatureThresholdStr = attributes.get(KEY_TEMPERATURE_THRESHOLD);
        if (!TextUtils.isEmpty(temperatureThresholdStr)) {
            temperatureThreshold = StringUtils.parseIntOrDefault(temperatureThresholdStr);
        }
        // Unlike the battery threshold there is no upper bound; only values not above 0 fall back
        // to -1.
        if (temperatureThreshold <= 0) {
            temperatureThreshold = DEFAULT_TEMPERATURE_THRESHOLD; // return to default value
        }
    }

    public int getAutoUpdateMode() {
        return autoUpdateMode;
    }

    public int getBatteryThreshold() {
        return batteryThreshold;
    }

    public int getDialogSwitch() {
        return dialogSwitch;
    }

    public String getDialogParams() {
        return dialogParams;
    }

    /**
     * Empty both for a missing key and for a key mapped to null, so orElse covers both cases.
     */
    public Optional<String> getOptionalValue(String key) {
        if (attributes.containsKey(key)) {
            return Optional.ofNullable(attributes.get(key));
        } else {
            return Optional.empty();
        }
    }

    public String getNotificationBar() {
        return notificationBar;
    }

    public int getTemperatureThreshold() {
        return temperatureThreshold;
    }

    public boolean hasAttributes() {
        return attributes != null && !attributes.isEmpty();
    }

    /**
     * Networks a download may use: 1 WLAN only (default), 2 also mobile data, 3 also roaming.
     */
    public int getUpdateNetworkType() {
        int type = StringUtils.parseIntOrDefault(attributes.get("updateNetworkType"));
        // A parse result not above 0 falls back to 1; larger numbers are returned unchanged.
        return type > 0 ? type : 1;
    }

    public boolean isForceUpdate() {
        // Only the exact string "1" counts; a missing key gives false.
        return SWITCH_ON_VALUE.equals(attributes.get("forceUpdate"));
    }
}
