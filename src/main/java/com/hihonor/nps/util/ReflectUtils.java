/*
 * Null-tolerant helpers for closing streams and for reflection: building an instance, reading a
 * static field, and invoking public or static methods. Lookups go class, then member, then call,
 * and stop at the first step that fails. The expected reflective and I/O exceptions are logged
 * under NPS_OUC and become a null result or a quiet return. A caller therefore cannot tell a
 * failure from a real null.
 */
package com.hihonor.nps.util;

import androidx.annotation.Nullable;

import com.hihonor.basemodule.log.LogUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtils {

    /**
     * Closes the stream if it is non-null. An IOException from close is logged and swallowed, so
     * this never throws it. The two close helpers below work the same way.
     */
    public static void closeDataOutputStream(DataOutputStream close) {
        if (close != null) {
            try {
                close.close();
            } catch (IOException e) {
                LogUtil.logError("NPS_OUC", "closeStream: %s", e);
            }
        }
    }

    public static void closeInputStream(InputStream close) {
        if (close != null) {
            try {
                close.close();
            } catch (IOException e) {
                LogUtil.logError("NPS_OUC", "closeStream: %s", e);
            }
        }
    }

    public static void closeOutputStream(OutputStream close) {
        if (close != null) {
            try {
                close.close();
            } catch (IOException e) {
                LogUtil.logError("NPS_OUC", "closeStream: %s", e);
            }
        }
    }

    @Nullable
    public static Object reflectNewInstance(Class cls, Object arg) {
        if (cls == null) {
            LogUtil.logError("NPS_OUC", "getReflectConstructor is null");
            return null;
        }
        Object instance = null;
        // Uses whichever constructor comes first in the declared list and passes arg as its single
        // argument, so that constructor must take exactly one parameter.
        Constructor declaredConstructor = cls.getDeclaredConstructors()[0];
        // Lets a non-public constructor be called. A wrong argument type, or a constructor that
        // throws, is caught by the Throwable handler and leaves null.
        declaredConstructor.setAccessible(true);
        try {
            instance = declaredConstructor.newInstance(arg);
        } catch (Throwable e) {
            LogUtil.logError("NPS_OUC", "getReflectConstructor exception");
        }
        return instance;
    }

    @Nullable
    public static Object getStaticFieldValue(String className, String fieldName) {
        Class cls;
        Object value = null;
        try {
            // Class.forName loads and initializes the class, so its static initializers run here.
            // An unknown name logs the error and gives null.
            cls = Class.forName(className);
        } catch (ClassNotFoundException e) {
            LogUtil.logError("NPS_OUC", e.getMessage());
            cls = null;
        }
        if (cls != null) {
            try {
                // getDeclaredField sees only fields declared by this class itself, not inherited
                // ones. The field is made accessible so private statics can be read.
                Field declaredField = cls.getDeclaredField(fieldName);
                makeAccessible(declaredField, true);
                // The receiver is ignored for a static field. Any failure leaves value null, the
                // same result as a field that holds null.
                value = declaredField.get(cls);
            } catch (IllegalArgumentException | IllegalAccessException | NoSuchFieldException e2) {
                LogUtil.logError("NPS_OUC", e2.getMessage());
            }
        }
        return value;
    }

    /**
     * getMethod only finds public methods, including inherited ones. Pass null as receiver for a
     * static method.
     */
    @Nullable
    public static Object invokeMethod(
            Class<?> cls, Object receiver, String methodName, Class<?>[] paramTypes, Object[] args) {
        Object result = null;
        Method method;
        try {
            // A missing method is logged and leaves method null, so nothing is invoked. Void
            // methods also yield null.
            method = cls.getMethod(methodName, paramTypes);
        } catch (NoSuchMethodException e) {
            LogUtil.logError("NPS_OUC", e.getMessage());
            method = null;
        }
        if (method != null) {
            try {
                result = method.invoke(receiver, args);
            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e2) {
                LogUtil.logError("NPS_OUC", e2.getMessage());
            }
        }
        return result;
    }

    @Nullable
    public static Object invokeStaticMethod(String className, String methodName, Class<?>[] paramTypes, Object[] args) {
        Object result = null;
        // Both arrays must be non-null and the same length, for example two types with two
        // arguments. Otherwise null is returned at once, with nothing logged.
        if (!(paramTypes == null
                || args == null
                || paramTypes.length != args.length)) {
            // The class that gets loaded is the one named by ClassNameResolver.resolve's result,
            // not the raw argument.
            className = ClassNameResolver.resolve(className);
            Class cls;
            try {
                cls = Class.forName(className);
            } catch (ClassNotFoundException e) {
                LogUtil.logError("NPS_OUC", e.getMessage());
                cls = null;
            }
            if (cls == null) {
                return null;
            }
            Method method;
            try {
                // getDeclaredMethod searches only this class, at any visibility. The method is not
                // made accessible, so invoke works only where normal access rules allow. An
                // IllegalAccessException is logged and yields null.
                method = cls.getDeclaredMethod(methodName, paramTypes);
            } catch (NoSuchMethodException e2) {
                LogUtil.logError("NPS_OUC", e2.getMessage());
                method = null;
            }
            if (method != null) {
                try {
                    // The receiver is ignored for static methods, so passing cls acts like passing
                    // null.
                    result = method.invoke(cls, args);
                } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e3) {
                    LogUtil.logError("NPS_OUC", e3.getMessage());
                }
            }
        }
        return result;
    }

    public static void makeAccessible(AccessibleObject accessibleObject, boolean flag) {
        if (accessibleObject != null) {
            accessibleObject.setAccessible(flag);
        }
    }
}
