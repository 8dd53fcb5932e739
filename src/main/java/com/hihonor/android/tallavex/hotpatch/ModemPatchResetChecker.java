/*
 * Asks a vendor HIDL modem-patch service, through reflection on android.os.HwBinder and HwParcel,
 * whether a modem patch reset succeeded. isModemPatchResetOk calls queryResetResult, which reaches
 * the "default" instance through callDefaultService and callService. callService first uses
 * containsService to check that the service reports the interface name. It then sends transaction
 * 1 with the interface token, and the caller reads an int32 from the reply. Parcels are built
 * reflectively by newParcel, the reply is released in a finally block, and any exception or null
 * value becomes -1, so only 0 counts as success.
 */
package com.hihonor.android.tallavex.hotpatch;

import android.text.TextUtils;

import app.reflect.ReflectUtils;
import com.hihonor.android.tallavex.util.log.OucLog;

import java.lang.reflect.Constructor;
import java.util.Optional;

/**
 * ModemPatchResetChecker
 */
public class ModemPatchResetChecker {

    private static final String TAG = "P_OUC";

    /**
     * Base HIDL interface token, used for the query in containsService.
     */
    private static final String I_BASE_DESCRIPTOR = "android.hidl.base@1.0::IBase";

    private static final String MODEM_PATCH_INTERFACE
            = "vendor.hihonor.hardware.modempatch@1.0::IHwmodempatch";

    private static final String DEFAULT_INSTANCE = "default";

    private static final int INTERFACE_CODE = 256067662;

    private static final String WRITE_INTERFACE_TOKEN = "writeInterfaceToken";

    private static final String TRANSACT = "transact";

    private static final String VERIFY_SUCCESS = "verifySuccess";

    private static final String RELEASE_TEMP_STORAGE = "releaseTemporaryStorage";

    private static final String RELEASE = "release";

    private static final String READ_INT32 = "readInt32";

    private static final String READ_STRING_VECTOR = "readStringVector";

    private static final String GET_SERVICE = "getService";

    private static final String HW_PARCEL_CLASS = "android.os.HwParcel";

    private static final String HW_BINDER_CLASS = "android.os.HwBinder";

    private static final int RESULT_OK = 0;

    private static final int RESULT_FAILED = -1;

    /**
     * Transaction code sent to the modem-patch interface to ask for the reset result.
     */
    private static final int RESET_CHECK_CODE = 1;

    private static final int ZERO_FLAG = 0;

    // checks whether the descriptor list returned by the service contains the given name
    private static boolean containsService(Object service, String name) {
        // Separate input and output parcels are needed; if either cannot be created the check
        // reports false.
        Optional<Object> hwParcelInput = newParcel();
        Optional<Object> hwParcelOut = newParcel();

        if (hwParcelInput.isPresent() && hwParcelOut.isPresent()) {
            Object input = hwParcelInput.get();
            Object out = hwParcelOut.get();
            // The query is sent against the base descriptor, so any HIDL service can answer it.
            ReflectUtils.invokeInstance(WRITE_INTERFACE_TOKEN, input, I_BASE_DESCRIPTOR);
            ReflectUtils.invokeInstance(TRANSACT, service, INTERFACE_CODE, input, out, ZERO_FLAG);
            ReflectUtils.invokeInstance(VERIFY_SUCCESS, out, (Object[]) null);
            // The input parcel's temporary storage is released once the transaction is done.
            ReflectUtils.invokeInstance(RELEASE_TEMP_STORAGE, input, (Object[]) null);

            Object stringList = ReflectUtils.invokeInstance(READ_STRING_VECTOR, out, (Object[]) null);
            // The match is a substring test on the list's string form, so for example a listed
            // "...::IHwmodempatchX" would also match "...::IHwmodempatch".
            if (stringList == null || TextUtils.isEmpty(stringList.toString())) {
                return false;
            } else if (!stringList.toString().contains(name)) {
                OucLog.error(TAG, name + " not exist!");
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Hook for appending call arguments after the interface token; the reset query passes null and
     * sends only the token.
     */
    private interface ParcelWriter<T> {
        void call(T hwParcelInput);
    }

    private static Object callService(final String iName, final String instance, final boolean retry,
            final int requestCode, ParcelWriter<Object> writer) {
        Optional<Class<?>> hwBinderOpt = ReflectUtils.getClassForName(HW_BINDER_CLASS);
        if (!hwBinderOpt.isPresent()) {
            // Returns an empty Optional, not a parcel, when the HwBinder class cannot be loaded.
            return Optional.empty();
        }
        // The retry flag is passed straight to HwBinder.getService together with the interface
        // name and instance.
        final Object service = ReflectUtils.invokeStatic(GET_SERVICE, hwBinderOpt.get(), iName, instance, retry);
        if (service == null || !containsService(service, iName)) {
            return Optional.empty();
        }

        Optional<Object> input = newParcel();
        Optional<Object> reply = newParcel();
        if (input.isPresent() && reply.isPresent()) {
            Object hwParcelInput = input.get();
            Object hwParcelReply = reply.get();
            ReflectUtils.invokeInstance(WRITE_INTERFACE_TOKEN, hwParcelInput, iName);
            if (writer != null) {
                writer.call(hwParcelInput);
            }
            ReflectUtils.invokeInstance(TRANSACT, service, requestCode, hwParcelInput, hwParcelReply, ZERO_FLAG);
            ReflectUtils.invokeInstance(VERIFY_SUCCESS, hwParcelReply, (Object[]) null);
            ReflectUtils.invokeInstance(RELEASE_TEMP_STORAGE, hwParcelInput, (Object[]) null);
            // The reply is returned unreleased, so the caller owns it and must release it.
            return hwParcelReply;
        } else {
            return Optional.empty();
        }
    }

    private static Object callDefaultService(final String iName, final boolean retry, final int requestCode,
            ParcelWriter<Object> writer) {
        return callService(iName, DEFAULT_INSTANCE, retry, requestCode, writer);
    }

    /**
     * Returns empty when the HwParcel class or its constructor cannot be found through
     * ReflectUtils; otherwise returns ReflectUtils.createInstance's result.
     */
    private static Optional<Object> newParcel() {
        Optional<Class<?>> hwParcelOptional = ReflectUtils.getClassForName(HW_PARCEL_CLASS);
        if (!hwParcelOptional.isPresent()) {
            return Optional.empty();
        }
        Optional<Constructor<?>> constructor = ReflectUtils.getConstructor(hwParcelOptional.get());
        if (!constructor.isPresent()) {
            return Optional.empty();
        }
        return ReflectUtils.createInstance(constructor.get());
    }

    /**
     * 获取 modem patch 重置结果
     *
     * @return false 重置失败，true 重置成功
     */
    public static boolean isModemPatchResetOk() {
        int ret = queryResetResult();
        // Only a reply value of exactly 0 is success; -1 from any failure path and any nonzero
        // service value both give false.
        return ret == RESULT_OK;
    }

    private static int queryResetResult() {
        Object reply = null;
        try {
            reply = callDefaultService(MODEM_PATCH_INTERFACE, false, RESET_CHECK_CODE, null);
            // The reset result is the first int32 in the reply parcel.
            Object value = ReflectUtils.invokeInstance(READ_INT32, reply, (Object[]) null);
            if (value == null) {
                return RESULT_FAILED;
            }
            // Unboxing cast; a non-Integer value throws ClassCastException and is mapped to -1
            // below.
            return (int) value;
        } catch (ClassCastException | UnsupportedOperationException e) {
            OucLog.error(TAG, "invoke isModemPatchResetOk failed");
            return RESULT_FAILED;
        } catch (Exception e) {
            OucLog.error(TAG, "invoke isModemPatchResetOk exception");
            return RESULT_FAILED;
        } finally {
            // Runs on every path once reply has been assigned, so the reply parcel is freed even
            // after a read failure.
            if (reply != null) {
                releaseParcel(reply);
            }
        }
    }

    private static void releaseParcel(Object hwParcelReply) {
        ReflectUtils.invokeInstance(RELEASE, hwParcelReply, (Object[]) null);
    }
}
