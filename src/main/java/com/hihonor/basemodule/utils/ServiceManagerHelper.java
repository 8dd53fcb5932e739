/*
 * Looks up a system binder by name by calling the static ServiceManager.waitForService through
 * reflection. It returns null instead of throwing when the class, the method or the call is
 * unavailable.
 */
package com.hihonor.basemodule.utils;

import android.os.IBinder;

import androidx.annotation.Nullable;

import com.hihonor.basemodule.log.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ServiceManagerHelper {
    private static final String SERVICE_MANAGER_CLASS = "android.os.ServiceManager";
    private static final String WAIT_FOR_SERVICE_METHOD = "waitForService";

    /**
     * Get binder from ServiceManager through waitForService.
     *
     * @param name The name of the service to get.
     * @return The service specified by name, or null if not exists or on reflection failure.
     */
    @Nullable
    public static IBinder waitForBinder(String name) {
        try {
            Class<?> clazz = Class.forName(SERVICE_MANAGER_CLASS);
            Method method = clazz.getMethod(WAIT_FOR_SERVICE_METHOD, String.class);
            method.setAccessible(true);
            // The receiver is null because waitForService is static; setAccessible above lets the
            // invoke proceed even if access checks would otherwise refuse it.
            Object result = method.invoke(null, name);
            // A result that is not an IBinder, including null, falls through to the final return
            // null.
            if (result instanceof IBinder) {
                return (IBinder) result;
            }
        } catch (ClassNotFoundException e) {
            LogUtil.logError("HnUpdateService", "getBinderFromServiceManager: ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            LogUtil.logError("HnUpdateService", "getBinderFromServiceManager: NoSuchMethodException");
        } catch (InvocationTargetException e) {
            LogUtil.logError("HnUpdateService", "getBinderFromServiceManager: InvocationTargetException");
        } catch (IllegalAccessException e) {
            LogUtil.logError("HnUpdateService", "getBinderFromServiceManager: IllegalAccessException");
        }
        // Also reached after each caught reflective failure, which is only logged, so callers must
        // handle null.
        return null;
    }
}
