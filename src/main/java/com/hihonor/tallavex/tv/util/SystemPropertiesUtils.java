/*
 * Reads and writes Android system properties through android.os.SystemProperties, reached by
 * reflection. The class and its get, set and getBoolean methods are resolved once, when this class
 * initialises. A lookup that fails leaves a null Method, which makes ReflectUtils.invokeMethod
 * throw UnsupportedOperationException, and each public method catches that.
 */
package com.hihonor.tallavex.tv.util;

import com.hihonor.basemodule.log.LogUtil;

import java.lang.reflect.Method;

/**
 * 获取系统属性工具类
 */
public class SystemPropertiesUtils {
    private static final String SYSTEM_PROPERTIES_CLASS_NAME = "android.os.SystemProperties";
    private static final Class<?> systemPropertiesClass =
            ReflectUtils.loadClass(SYSTEM_PROPERTIES_CLASS_NAME);
    private static final Method getMethod = ReflectUtils.getMethod(systemPropertiesClass, "get",
            String.class, String.class);
    private static final Method setMethod = ReflectUtils.getMethod(systemPropertiesClass, "set",
            String.class, String.class);
    private static final Method getBooleanMethod = ReflectUtils.getMethod(systemPropertiesClass,
            "getBoolean", String.class, boolean.class);

    private SystemPropertiesUtils() {
    }

    /**
     * 获取系统某个属性的值
     * @param key 属性名
     * @param def 如果获取失败，则返回默认值（调用者可以控制）
     * @return 属性值
     */
    public static String getSystemProperty(String key, String def) {
        String result = def;
        try {
            // The methods are static, so the receiver is null; def is passed as the property's own
            // default and is also kept when the call fails or returns a non-String.
            Object output = ReflectUtils.invokeMethod(null, getMethod, key, def);
            if (output instanceof String) {
                result = (String) output;
            }
        } catch (UnsupportedOperationException e) {
            result = def;
        }
        return result;
    }

    /**
     * @param key the key of the property to get
     * @param def the default value to use if the property value is not a boolean
     * @return true：打开
     *
     */
    public static boolean getSystemBoolean(String key, boolean def) {
        try {
            // A non-Boolean result returns def, while a failed call is logged and returns false
            // whatever def is.
            Object output = ReflectUtils.invokeMethod(null, getBooleanMethod, key, def);
            if (output instanceof Boolean) {
                return (boolean) output;
            }
            return def;
        } catch (UnsupportedOperationException e) {
            LogUtil.logWarn("HnUpdateService", "Get the reflect value throw exception.");
        }
        return false;
    }

    /**
     * 设置某个属性的值
     * @param key 属性名
     * @param value 属性值
     */
    public static void setSystemProperty(String key, String value) {
        try {
            // Nothing is returned from set; a failure is only logged, so callers cannot tell
            // whether the property changed.
            ReflectUtils.invokeMethod(null, setMethod, key, value);
        } catch (UnsupportedOperationException e) {
            LogUtil.logError("HnUpdateService", "Invoke set method failure.");
        }
    }
}
