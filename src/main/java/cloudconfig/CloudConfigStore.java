/*
 * Reads cloud parameters stored as JSON text back as typed objects, and turns the paraCheck
 * parameter into a share of the polling cycle according to charging and Wi-Fi state. One eagerly
 * created instance serves all callers.
 */
package cloudconfig;

import com.hihonor.basemodule.utils.JsonUtils;
import com.hihonor.basemodule.utils.PreferenceUtils;

import java.util.Optional;

/**
 * The cloud parameters (JSON objects such as "npsConfig" or "resConfig") as last received, kept
 * in the preference store under "cloud_config_" plus the key.
 */
public class CloudConfigStore {
    private static final String KEY_PREFIX = "cloud_config_";

    /**
     * Created when the class loads, so getInstance needs no lock.
     */
    private static final CloudConfigStore INSTANCE = new CloudConfigStore();

    public static CloudConfigStore getInstance() {
        return INSTANCE;
    }

    /** The stored parameter as the given type; empty when none was received or it is malformed. */
    public <T> Optional<T> getConfig(String key, Class<T> type) {
        // The text is parsed on every call and nothing is cached, so a newly stored value is seen
        // at once; a null parse result becomes an empty Optional.
        return Optional.ofNullable(JsonUtils.fromJson(PreferenceUtils.getString(KEY_PREFIX + key, ""), type));
    }

    /**
     * The share (0 to 100) of the resource polling cycle after which a system event may start a
     * resource check, from the "paraCheck" parameter by whether the device charges and is on
     * Wi-Fi; 100 (the whole cycle) when the parameter was not received.
     */
    public static int getAutoCheckProbability(android.content.Context context) {
        Optional<com.hihonor.basemodule.cloudpara.bean.PowerConnectedParaCheck> check = getInstance().getConfig(
                com.hihonor.basemodule.cloudpara.bean.PowerConnectedParaCheck.FEATURE_NAME,
                com.hihonor.basemodule.cloudpara.bean.PowerConnectedParaCheck.class);
        if (!check.isPresent()) {
            return 100;
        }
        // When not charging, the unconditional share applies whatever the network; when charging,
        // the Wi-Fi or the non-Wi-Fi share is picked.
        if (!com.hihonor.basemodule.utils.BatteryUtils.isDeviceInCharge()) {
            return check.get().getUnconditional();
        }
        return com.hihonor.basemodule.net.NetworkUtils.isWifiNetwork(context)
                ? check.get().getChargeAndWifi() : check.get().getChargeAndNoWifi();
    }
}
