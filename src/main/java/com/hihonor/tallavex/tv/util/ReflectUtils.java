/*
 * Wraps Java reflection so that lookup failures become null and invocation failures become
 * UnsupportedOperationException, giving callers one failure path for each step. A class is loaded
 * by name, a public method is looked up on it, and then it is invoked.
 */
package com.hihonor.tallavex.tv.util;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.hihonor.basemodule.log.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 反射工具
 */
public class ReflectUtils {
    private ReflectUtils() {
    }

    /**
     * 获取类字节码对象
     * @param className 类名
     * @return 类字节码对象
     */
    @Nullable
    public static Class<?> loadClass(String className) {

        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            LogUtil.logError("HnUpdateService", "className not found:" + className);
            return null;
        }
    }

    /**
     * 获取类方法
     * @param clazz 类的字节码对象
     * @param methodName 方法名称
     * @param parameterTypes 方法参数类型
     * @return 方法
     */
    @Nullable
    public static Method getMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
        // A null class from a failed loadClass ends here as null, so lookups can be chained
        // without checks in between.
        if (null == clazz || TextUtils.isEmpty(methodName)) {
            return null;
        }

        try {
            // getMethod finds public methods only, inherited ones included; parameterTypes must
            // match the declared types exactly, e.g. boolean.class, not Boolean.class.
            return clazz.getMethod(methodName, parameterTypes);
        } catch (SecurityException e) {
            LogUtil.logError("HnUpdateService", "The security exception.");
        } catch (NoSuchMethodException e) {
            LogUtil.logError("HnUpdateService", methodName + ", not such method.");
        }

        return null;
    }

    /**
     * 反射调用方法
     * @param receiver 对象实例
     * @param method 反射方法
     * @param arguments 参数
     * @return 返回值
     */
    public static Object invokeMethod(Object receiver, Method method, Object... arguments) {
        // A null receiver is allowed for static methods; a null method, or an invocation that
        // threw, ends in UnsupportedOperationException after logging.
        if (null == method) {
            throw new UnsupportedOperationException();
        }

        try {
            return method.invoke(receiver, arguments);
        } catch (IllegalAccessException | InvocationTargetException e) {
            LogUtil.logError("HnUpdateService", "Exception in invoke method="
                + method.getName());
        }

        throw new UnsupportedOperationException();
    }
}
