/*
 * Reflection helpers that find a method by name, call it and return its result, returning null
 * after logging when the class or method is missing or the call fails. getSystemProperty uses them
 * to call a static get(key, defaultValue) on the SystemPropertiesEx class, passing a null target.
 */
package app.lighteffect;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtil {
    private static final String TAG = "a";

    private static final String GET_METHOD = "get";

    private static final String SYSTEM_PROPERTIES_CLASS = "com.hihonor.android.os.SystemPropertiesEx";

    private ReflectUtil() {

    }

    /**
     * Only methods declared on clazz itself are found, not inherited ones, and setAccessible lets
     * private ones be called. A null result can mean a failure, a null return value or a void
     * method.
     */
    public static Object invokeMethod(Object target, String methodName, Class[] parameterTypes, Object[] args, Class<?> clazz) {
        try {
            Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "there is no " + methodName + " method");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException in reflect call " + methodName);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "IllegalAccessException in reflect call " + methodName);
        } catch (InvocationTargetException e) {
            // The invoked method's own exception is logged and swallowed here, so the caller only
            // sees null.
            Log.e(TAG, "InvocationTargetException in reflect call " + methodName);
        }
        return null;
    }

    public static Object invokeMethodByName(Object target, String methodName, Class[] parameterTypes, Object[] args, String className) {
        try {
            Class<?> clazz = Class.forName(className);
            return invokeMethod(target, methodName, parameterTypes, args, clazz);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "callMethod: class not fount " + className);
        }
        return null;
    }

    // Reads a system property through SystemPropertiesEx.get(key, defaultValue)
    public static Object getSystemProperty(String key, String defaultValue) {
        return invokeMethodByName(null,
                GET_METHOD,
                new Class[] {String.class, String.class},
                new Object[] {key, defaultValue},
                SYSTEM_PROPERTIES_CLASS);
    }
}
