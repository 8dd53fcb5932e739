package app.reflect;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.hihonor.android.tallavex.util.log.OucLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Optional;

/**
 * Reflection helpers.
 */
public class ReflectUtils {
    private static final String REFLECT_TAG = "P_OUC";
    private static final String INVOKE_METHOD_PREFIX = "invokeMethod ";

    private ReflectUtils() {

    }

    /**
     * Returns empty, never throws, for an empty name or an unknown class.
     */
    private static Optional<Class<?>> loadClass(String className) {
        if (TextUtils.isEmpty(className)) {
            OucLog.warn(REFLECT_TAG, "className is null");

            return Optional.empty();
        }
        try {
            Class<?> cls = Class.forName(className);
            if (cls != null) {
                return Optional.ofNullable(cls);
            }
        } catch (ClassNotFoundException exception) {
            OucLog.error(REFLECT_TAG, "classNotFoundException:" + className);
        }

        return Optional.empty();
    }

    /**
     * Gets the public constructor of a class with the given parameter types.
     *
     * @param cls Class to look up.
     * @param parameterTypes Parameter types of the constructor.
     * @return The constructor, or empty if not found.
     */
    public static Optional<Constructor<?>> getConstructor(Class<?> cls,
        Class<?>... parameterTypes) {
        if (cls == null || parameterTypes == null) {
            return Optional.empty();
        }
        return findConstructor(cls, parameterTypes);
    }

    @SuppressWarnings("unchecked")
    private static Optional<Constructor<?>> findConstructor(Class<?> cls,
        Class<?>... parameterTypes) {
        if (cls == null || parameterTypes == null) {
            return Optional.empty();
        }
        try {
            // getConstructor finds public constructors only, and the parameter types must match
            // exactly.
            Constructor<?> constructor = cls.getConstructor(parameterTypes);
            return Optional.ofNullable(constructor);
        } catch (SecurityException exception) {
            OucLog.error(REFLECT_TAG, "getConstructor SecurityException");
        } catch (NoSuchMethodException exception) {
            OucLog.error(REFLECT_TAG, "getConstructor NoSuchMethodException");
        }
        return Optional.empty();
    }

    /**
     * Get the class based on the reflection class name.
     *
     * @param className Reflection class name.
     * @return Reflection class.
     */
    public static Optional<Class<?>> getClassForName(String className) {
        if (TextUtils.isEmpty(className)) {
            OucLog.warn(REFLECT_TAG, "className is null");
            return Optional.empty();
        }
        return loadClass(className);
    }

    /**
     * Picks the first public method, inherited ones included, whose name and parameter count
     * match; parameter types are not checked. With overloads of equal arity the pick depends on
     * the order getMethods returns, and a type mismatch then only shows up as an
     * IllegalArgumentException on invoke.
     */
    @SuppressWarnings("unchecked")
    private static Optional<Method> findMethod(Class<?> cls, String methodName, Object[] args) {
        try {
            for (Method m : cls.getMethods()) {
                if (m.getName().equals(methodName)) {
                    Class<?>[] types = m.getParameterTypes();
                    // A null args array matches only a method with no parameters.
                    if (args == null) {
                        if (types.length == 0) {
                            return Optional.of(m);
                        }
                    } else {
                        if (args.length == types.length) {
                            return Optional.of(m);
                        } else {
                            OucLog.info(REFLECT_TAG, "invalid branch.");
                        }
                    }
                }
            }
        } catch (SecurityException exception) {
            OucLog.error(REFLECT_TAG, "getMethod SecurityException");
        }
        OucLog.info(REFLECT_TAG, "getMethod unsupported error");
        return Optional.empty();
    }

    /**
     * Execute static reflection method.
     *
     * @param method Execute the name of the method.
     * @param instance Class that declares the static method.
     * @param parameters Input parameters required for reflection execution.
     * @return Result of reflection execution.
     */
    public static Object invokeStatic(String method, Class<?> instance, Object... parameters) {
        // Unlike invokeInstance there is no null guard here, so a null class throws a
        // NullPointerException in findMethod.
        Optional<Method> target = findMethod(instance, method, parameters);
        if (!target.isPresent()) {
            // Failures return Optional.empty() while success returns the method's raw result, so
            // callers have to tell the two apart by type.
            return Optional.empty();
        }
        try {
            // The null receiver only works for a static method; an instance method found by name
            // throws inside invoke.
            return target.get().invoke(null, parameters);
        } catch (IllegalAccessException exception) {
            OucLog.error(REFLECT_TAG, INVOKE_METHOD_PREFIX + method + "IllegalAccessException");
        } catch (IllegalArgumentException exception) {
            OucLog.error(REFLECT_TAG, INVOKE_METHOD_PREFIX + method + "IllegalArgumentException");
        } catch (InvocationTargetException exception) {
            OucLog.error(REFLECT_TAG, INVOKE_METHOD_PREFIX + method + "InvocationTargetException");
        }

        return Optional.empty();
    }

    /**
     * Execute instance reflection method.
     *
     * @param method Execute the name of the method.
     * @param instance Instance that requires reflection execution.
     * @param parameters Input parameters required for reflection execution.
     * @return Result of reflection execution.
     */
    public static Object invokeInstance(String method, Object instance,
        @Nullable Object... parameters) {
        if (TextUtils.isEmpty(method) || instance == null) {
            return Optional.empty();
        }

        Optional<Method> target = findMethod(instance.getClass(), method, parameters);
        if (!target.isPresent()) {
            return Optional.empty();
        }
        try {
            return target.get().invoke(instance, parameters);
        } catch (IllegalAccessException exception) {
            OucLog.error(REFLECT_TAG, INVOKE_METHOD_PREFIX + method + "IllegalAccessException");
        } catch (IllegalArgumentException exception) {
            OucLog.error(REFLECT_TAG, INVOKE_METHOD_PREFIX + method + "IllegalArgumentException");
        } catch (InvocationTargetException exception) {
            OucLog.error(REFLECT_TAG, INVOKE_METHOD_PREFIX + method + "InvocationTargetException");
        }

        return Optional.empty();
    }

    /**
     * Create an instance with the given constructor.
     *
     * @param ctor Construction method.
     * @param args The parameter that the construction method needs to enter.
     * @return Generate the results of the instance.
     */
    public static Optional<Object> createInstance(Constructor<?> ctor, Object... args) {
        if ((ctor == null) || (args == null)) {
            return Optional.empty();
        }
        return Optional.ofNullable(newInstanceUnchecked(ctor, args));
    }

    /**
     * Returns null on failure, so createInstance returns empty.
     */
    private static Object newInstanceUnchecked(Constructor<?> ctor, Object... args) {
        if ((ctor == null) || (args == null)) {
            return null;
        }

        try {
            return ctor.newInstance(args);
        } catch (InstantiationException exception) {
            OucLog.error(REFLECT_TAG, "newInstance: InstantiationException");
        } catch (IllegalAccessException exception) {
            OucLog.error(REFLECT_TAG, "newInstance: IllegalAccessException");
        } catch (IllegalArgumentException exception) {
            OucLog.error(REFLECT_TAG, "newInstance: IllegalArgumentException");
        } catch (InvocationTargetException exception) {
            OucLog.error(REFLECT_TAG, "newInstance: InvocationTargetException");
        }

        return null;
    }
}
