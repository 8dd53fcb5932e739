// Stand-in for the phone vendor's framework extension com.hihonor.android.os.ServiceManagerEx:
// looks up system services. The update engine is a device; its stand-in UpdateEngineStandIn
// answers while the engine switch property is "true", as the real service runs only then.
package com.hihonor.android.os;

import android.os.IBinder;
import android.os.ServiceManager;
import android.os.SystemProperties;

public class ServiceManagerEx {
    private static final String UPDATE_ENGINE_SERVICE = "android.os.UpdateEngineService";

    private static final String UPDATE_ENGINE_UP_PROP = "mscw.tallavex.update_engine.up";

    public static IBinder getService(String name) {
        if (UPDATE_ENGINE_SERVICE.equals(name)) {
            return "true".equals(SystemProperties.get(UPDATE_ENGINE_UP_PROP))
                ? UpdateEngineStandIn.getInstance() : null;
        }
        return ServiceManager.getService(name);
    }
}
