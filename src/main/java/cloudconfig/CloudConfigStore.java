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

    private static final CloudConfigStore INSTANCE = new CloudConfigStore();

    public static CloudConfigStore getInstance() {
        return INSTANCE;
    }

    /** The stored parameter as the given type; empty when none was received or it is malformed. */
    public <T> Optional<T> getConfig(String key, Class<T> type) {
        return Optional.ofNullable(JsonUtils.fromJson(PreferenceUtils.getString(KEY_PREFIX + key, ""), type));
    }
}
