/*
 * Wraps the system class android.tallavex.TallaVexNative, reached only through reflection, as
 * static calls for vendor-file operations, patch merging, signature checks, update authorization
 * and cloud parameters. Each public method loads the class by name, gets its singleton through
 * getNativeInstance, looks up the target method by exact name and parameter types, invokes it, and
 * accepts the result only if it has the expected boxed type. Nothing is cached, so every call
 * repeats these lookups. On failure the caller gets a sentinel instead of an exception: -1, false,
 * an empty string, -1L or an empty Optional.
 */
package com.hihonor.basemodule.utils;

import androidx.annotation.Nullable;

import com.hihonor.basemodule.log.LogUtil;

import java.io.FileDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.util.Optional;

// Calls the system class android.tallavex.TallaVexNative through reflection.
public final class TallaVexNativeBridge {
    /**
     * Resolved with Class.forName on every call; when the class is absent, each public method
     * returns its failure value.
     */
    private static final String NATIVE_CLASS_NAME = "android.tallavex.TallaVexNative";

    /**
     * Returns the Integer produced by bspatchMergeVendor. It returns -1 when the class, instance
     * or method cannot be reached, when the call throws, or when the result is not an Integer, so
     * a native -1 looks the same as any of these.
     */
    public static int applyVendorPatch(String oldPath, String newPath, String patchPath, int[] attributes) {
        LogUtil.logDebug("HnUpdateService", "bspatchMergeVendor begin");
        try {
            Class<?> cls = Class.forName(NATIVE_CLASS_NAME);
            Object nativeInstance = getNativeInstance(cls);
            if (nativeInstance != null) {
                // The parameter types must match the system method exactly; a different signature
                // raises NoSuchMethodException and ends in -1.
                Object result = cls.getMethod("bspatchMergeVendor", String.class, String.class, String.class, int[].class).invoke(nativeInstance, oldPath, newPath, patchPath, attributes);
                if (result instanceof Integer) {
                    return ((Integer) result).intValue();
                }
            } else {
                LogUtil.logError("HnUpdateService", "bspatchMergeVendor, obj = null");
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException | SecurityException e) {
            // InvocationTargetException wraps whatever the native method itself throws, so
            // failures inside it also land here. The same message is logged for every caught type,
            // so the log does not show which step failed.
            LogUtil.logError("HnUpdateService", "bspatchMergeVendor, ClassNotFoundException");
        }
        return -1;
    }

    /**
     * Returns the Boolean from copyVendorRes, or false on any failure or on a non-Boolean result,
     * including null.
     */
    public static boolean copyVendorResources(String sourcePath, String targetPath, int type, int[] attributes, int flags) {
        LogUtil.logInfo("HnUpdateService", "copyVendorRes begin");
        try {
            Class<?> cls = Class.forName(NATIVE_CLASS_NAME);
            Object nativeInstance = getNativeInstance(cls);
            if (nativeInstance != null) {
                // Integer.TYPE selects the primitive int parameters, and Method.invoke unboxes the
                // Integer arguments to match them.
                Object result = cls.getMethod("copyVendorRes", String.class, String.class, Integer.TYPE, int[].class, Integer.TYPE).invoke(nativeInstance, sourcePath, targetPath, Integer.valueOf(type), attributes, Integer.valueOf(flags));
                if (result instanceof Boolean) {
                    Boolean bool = (Boolean) result;
                    // The end message is logged only when a Boolean came back.
                    LogUtil.logInfo("HnUpdateService", "copyVendorRes end");
                    return bool.booleanValue();
                }
            } else {
                LogUtil.logError("HnUpdateService", "copyVendorRes, obj = null");
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException | SecurityException e) {
            LogUtil.logError("HnUpdateService", "copyVendorRes, ClassNotFoundException");
        }
        return false;
    }

    /**
     * Wraps the returned FileDescriptor in an Optional; every failure, and any null or
     * non-FileDescriptor result, gives Optional.empty().
     */
    public static Optional<FileDescriptor> createVendorFile(String path, int[] attributes) {
        LogUtil.logDebug("HnUpdateService", "createVendorFile begin");
        try {
            Class<?> cls = Class.forName(NATIVE_CLASS_NAME);
            Object nativeInstance = getNativeInstance(cls);
            if (nativeInstance != null) {
                Object result = cls.getMethod("createVendorFile", String.class, int[].class).invoke(nativeInstance, path, attributes);
                if (result instanceof FileDescriptor) {
                    return Optional.of((FileDescriptor) result);
                }
            } else {
                LogUtil.logError("HnUpdateService", "createVendorFile, obj = null");
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException | SecurityException e) {
            LogUtil.logError("HnUpdateService", "createVendorFile, ClassNotFoundException");
        }
        return Optional.empty();
    }

    /**
     * Same contract as applyVendorPatch, but calls doBspatchMerge with three paths and no
     * attribute array.
     */
    public static int applyBspatchMerge(String oldPath, String newPath, String patchPath) {
        LogUtil.logDebug("HnUpdateService", "doBspatchMerge begin");
        try {
            Class<?> cls = Class.forName(NATIVE_CLASS_NAME);
            Object nativeInstance = getNativeInstance(cls);
            if (nativeInstance != null) {
                Object result = cls.getMethod("doBspatchMerge", String.class, String.class, String.class).invoke(nativeInstance, oldPath, newPath, patchPath);
                if (result instanceof Integer) {
                    return ((Integer) result).intValue();
                }
            } else {
                LogUtil.logError("HnUpdateService", "doBspatchMerge, obj = null");
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException | SecurityException e) {
            LogUtil.logError("HnUpdateService", "doBspatchMerge, ClassNotFoundException");
        }
        return -1;
    }

    /**
     * Returns the Integer from doVerifySignature for the path; -1 covers both a native -1 and any
     * reflection failure.
     */
    public static int verifySignature(String path) {
        LogUtil.logDebug("HnUpdateService", "doVerifySignature begin");
        try {
            Class<?> cls = Class.forName(NATIVE_CLASS_NAME);
            Object nativeInstance = getNativeInstance(cls);
            if (nativeInstance != null) {
                Object result = cls.getMethod("doVerifySignature", String.class).invoke(nativeInstance, path);
                if (result instanceof Integer) {
                    return ((Integer) result).intValue();
                }
            } else {
                LogUtil.logError("HnUpdateService", "doVerifySignature, obj = null");
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException | SecurityException e) {
            LogUtil.logError("HnUpdateService", "doVerifySignature, ClassNotFoundException");
        }
        return -1;
    }

    /**
     * Invokes the static no-argument getInstance with a null target. The result is null when
     * getInstance returns null or any reflection step fails, and callers log that as obj = null.
     */
    private static Object getNativeInstance(Class<?> cls) {
        return invokeNativeMethod(cls, "getInstance", null);
    }

    /**
     * Starts from an empty string, which is kept when the class is missing or no instance is
     * obtained. If getUpdateAuthParams cannot be invoked, invokeNativeMethod yields null, and that
     * null is returned instead of the empty string.
     */
    public static String loadUpdateAuthParams() {
        String authParams = "";
        try {
            Class<?> cls = Class.forName(NATIVE_CLASS_NAME);
            Object nativeInstance = getNativeInstance(cls);
            if (nativeInstance != null) {
                // invokeNativeMethod already handles the other reflection exceptions, which is why
                // the catch below lists only two types.
                authParams = (String) invokeNativeMethod(cls, "getUpdateAuthParams", nativeInstance);
            } else {
                LogUtil.logError("HnUpdateService", "getUpdateAuthParams, obj = null");
            }
        } catch (ClassNotFoundException | IllegalArgumentException e) {
            LogUtil.logError("HnUpdateService", "getUpdateAuthParams exception=" + e.getMessage());
        }
        return authParams;
    }

    /**
     * Like createVendorFile, returns Optional.empty() unless getVendorFile hands back a
     * FileDescriptor.
     */
    public static Optional<FileDescriptor> openVendorFile(String path) {
        LogUtil.logDebug("HnUpdateService", "getVendorFile begin");
        try {
            Class<?> cls = Class.forName(NATIVE_CLASS_NAME);
            Object nativeInstance = getNativeInstance(cls);
            if (nativeInstance != null) {
                Object result = cls.getMethod("getVendorFile", String.class).invoke(nativeInstance, path);
                if (result instanceof FileDescriptor) {
                    return Optional.of((FileDescriptor) result);
                }
            } else {
                LogUtil.logError("HnUpdateService", "getVendorFile, obj = null");
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException | SecurityException e) {
            LogUtil.logError("HnUpdateService", "getVendorFile, ClassNotFoundException");
        }
        return Optional.empty();
    }

    /**
     * Returns the String from getVendorPathInfo, or an empty string on failure or a non-String
     * result, so an empty native answer and a failure look alike.
     */
    public static String queryVendorPathInfo(String path) {
        LogUtil.logDebug("HnUpdateService", "getVendorPathInfo begin");
        try {
            Class<?> cls = Class.forName(NATIVE_CLASS_NAME);
            Object nativeInstance = getNativeInstance(cls);
            if (nativeInstance != null) {
                Object result = cls.getMethod("getVendorPathInfo", String.class).invoke(nativeInstance, path);
                if (result instanceof String) {
                    return (String) result;
                }
            } else {
                LogUtil.logError("HnUpdateService", "getVendorPathInfo, obj = null");
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException | SecurityException e) {
            LogUtil.logError("HnUpdateService", "getVendorPathInfo, ClassNotFoundException");
        }
        return "";
    }

    /**
     * Only a boxed Long is accepted; an Integer or null result falls through to -1L, just like a
     * reflection failure.
     */
    public static long queryVendorPathSize(String path) {
        LogUtil.logDebug("HnUpdateService", "getVendorPathSize begin");
        try {
            Class<?> cls = Class.forName(NATIVE_CLASS_NAME);
            Object nativeInstance = getNativeInstance(cls);
            if (nativeInstance != null) {
                Object result = cls.getMethod("getVendorPathSize", String.class).invoke(nativeInstance, path);
                if (result instanceof Long) {
                    return ((Long) result).longValue();
                }
            } else {
                LogUtil.logError("HnUpdateService", "getVendorPathSize, obj = null");
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException | SecurityException e) {
            LogUtil.logError("HnUpdateService", "getVendorPathSize, ClassNotFoundException");
        }
        return -1L;
    }

    /**
     * Calls a public no-argument method by name: a null target makes it a static call, and a
     * non-null target an instance call. A null class gives null. Reflection errors also give null,
     * and are logged with a message naming the instance lookup even when another method was
     * requested.
     */
    @Nullable
    private static Object invokeNativeMethod(Class<?> cls, String methodName, Object target) {
        if (cls == null) {
            return null;
        }
        try {
            return cls.getMethod(methodName, new Class[0]).invoke(target, new Object[0]);
        } catch (NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException | SecurityException e) {
            LogUtil.logError("HnUpdateService", "getTallaVexNativeInstance exception=" + e.getMessage());
            return null;
        }
    }

    /**
     * Returns the Boolean from isVendorPathExist, so false means either a negative answer or that
     * the check could not run.
     */
    public static boolean isVendorPathExist(String path) {
        LogUtil.logDebug("HnUpdateService", "isPathExistNative begin");
        try {
            Class<?> cls = Class.forName(NATIVE_CLASS_NAME);
            Object nativeInstance = getNativeInstance(cls);
            if (nativeInstance != null) {
                Object result = cls.getMethod("isVendorPathExist", String.class).invoke(nativeInstance, path);
                if (result instanceof Boolean) {
                    Boolean bool = (Boolean) result;
                    return bool.booleanValue();
                }
            } else {
                LogUtil.logError("HnUpdateService", "isPathExistNative, obj = null");
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException | SecurityException e) {
            LogUtil.logError("HnUpdateService", "isPathExistNative, ClassNotFoundException");
        }
        return false;
    }

    /**
     * Passes type, key and value unchanged to notifyCloudParamUpdated and returns its Boolean, or
     * false on any failure.
     */
    public static boolean notifyCloudParam(String type, String key, String value) {
        LogUtil.logDebug("HnUpdateService", "notifyCloudParamUpdated begin");
        try {
            Class<?> cls = Class.forName(NATIVE_CLASS_NAME);
            Object nativeInstance = getNativeInstance(cls);
            if (nativeInstance != null) {
                Object result = cls.getMethod("notifyCloudParamUpdated", String.class, String.class, String.class).invoke(nativeInstance, type, key, value);
                if (result instanceof Boolean) {
                    Boolean bool = (Boolean) result;
                    return bool.booleanValue();
                }
            } else {
                LogUtil.logError("HnUpdateService", "notifyCloudParamUpdated, obj = null");
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException | SecurityException e) {
            LogUtil.logError("HnUpdateService", "notifyCloudParamUpdated, ClassNotFoundException");
        }
        return false;
    }

    /**
     * Returns the String from readVendorFile, or an empty string on any failure, so an empty
     * native result and a failed call give the same value.
     */
    public static String readVendorFile(String path) {
        LogUtil.logDebug("HnUpdateService", "readVendorFile begin");
        try {
            Class<?> cls = Class.forName(NATIVE_CLASS_NAME);
            Object nativeInstance = getNativeInstance(cls);
            if (nativeInstance != null) {
                Object result = cls.getMethod("readVendorFile", String.class).invoke(nativeInstance, path);
                if (result instanceof String) {
                    return (String) result;
                }
            } else {
                LogUtil.logError("HnUpdateService", "readVendorFile, obj = null");
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException | SecurityException e) {
            LogUtil.logError("HnUpdateService", "readVendorFile, ClassNotFoundException");
        }
        return "";
    }

    /**
     * Returns true only when removeVendorDir itself reports Boolean true.
     */
    public static boolean removeVendorDir(String path) {
        LogUtil.logDebug("HnUpdateService", "removeDirNative begin");
        try {
            Class<?> cls = Class.forName(NATIVE_CLASS_NAME);
            Object nativeInstance = getNativeInstance(cls);
            if (nativeInstance != null) {
                Object result = cls.getMethod("removeVendorDir", String.class).invoke(nativeInstance, path);
                if (result instanceof Boolean) {
                    Boolean bool = (Boolean) result;
                    return bool.booleanValue();
                }
            } else {
                LogUtil.logError("HnUpdateService", "removeDirNative, obj = null");
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException | SecurityException e) {
            LogUtil.logError("HnUpdateService", "removeDirNative, ClassNotFoundException");
        }
        return false;
    }

    /**
     * Returns the Boolean from renameVendorDir for the two paths, or false for any reflection or
     * invocation failure.
     */
    public static boolean renameVendorDir(String oldPath, String newPath) {
        LogUtil.logDebug("HnUpdateService", "renameDirNative begin");
        try {
            Class<?> cls = Class.forName(NATIVE_CLASS_NAME);
            Object nativeInstance = getNativeInstance(cls);
            if (nativeInstance != null) {
                Object result = cls.getMethod("renameVendorDir", String.class, String.class).invoke(nativeInstance, oldPath, newPath);
                if (result instanceof Boolean) {
                    Boolean bool = (Boolean) result;
                    return bool.booleanValue();
                }
            } else {
                LogUtil.logError("HnUpdateService", "renameDirNative, obj = null");
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException | SecurityException e) {
            LogUtil.logError("HnUpdateService", "renameDirNative, ClassNotFoundException");
        }
        return false;
    }

    /**
     * Hands both strings to saveUpdateAuth and returns its Integer status, with -1 also standing
     * for any failure on the bridge side.
     */
    public static int saveUpdateAuth(String updateAuth, String authParams) {
        LogUtil.logDebug("HnUpdateService", "saveUpdateAuth begin");
        try {
            Class<?> cls = Class.forName(NATIVE_CLASS_NAME);
            Object nativeInstance = getNativeInstance(cls);
            if (nativeInstance != null) {
                Object result = cls.getMethod("saveUpdateAuth", String.class, String.class).invoke(nativeInstance, updateAuth, authParams);
                if (result instanceof Integer) {
                    return ((Integer) result).intValue();
                }
            } else {
                LogUtil.logError("HnUpdateService", "saveUpdateAuth, obj = null");
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException | SecurityException e) {
            LogUtil.logError("HnUpdateService", "saveUpdateAuth, ClassNotFoundException");
        }
        return -1;
    }
}
