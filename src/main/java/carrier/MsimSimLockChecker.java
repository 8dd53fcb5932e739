/*
 * Reports whether a SIM slot is locked by calling getHWSimLockStatus(int) reflectively on the
 * manager returned by MSimTelephonyManager.getDefault. Any missing class, missing method or call
 * failure is logged and treated as not locked. The manager is looked up again on every check, and
 * instances come from a lazily created synchronized singleton.
 */
package carrier;

import com.hihonor.basemodule.carrier.MultiCard;
import com.hihonor.basemodule.log.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * sim locked checker implement for {@link MultiCard}. read from msim telephony.
 *
 */
public class MsimSimLockChecker implements MultiCard {
    private static MsimSimLockChecker instance;

    /**
     * get the default MSimTelephonyManager by reflection.
     *
     * @return the manager, or null if it can not be loaded
     */
    public static Object getMSimTelephonyManager() {
        // This stays null when any reflective step fails, and callers must treat null as "manager
        // unavailable".
        Object obj = null;
        try {
            Class<?> cls = Class.forName("com.hihonor.android.telephony.MSimTelephonyManager");
            Method method = cls.getDeclaredMethod("getDefault");
            // getDefault is static, so the receiver passed to invoke is ignored.
            // ExceptionInInitializerError is caught in case the class fails to initialise.
            obj = method.invoke(cls);
        } catch (ExceptionInInitializerError
                | ClassNotFoundException
                | NoSuchMethodException
                | IllegalAccessException
                | IllegalArgumentException
                | InvocationTargetException e) {
            LogUtil.logError(
                    "HnUpdateService", " getDefaultMSimTelephonyManager wrong " + e.getMessage());
        }

        return obj;
    }

    /**
     * get instance
     *
     * @return the instance of MsimSimLockChecker
     */
    public static synchronized MsimSimLockChecker getInstance() {
        if (instance == null) {
            instance = new MsimSimLockChecker();
        }

        return instance;
    }

    @Override
    public boolean isSimLocked(int slotId) {
        // The method name is resolved on the runtime class of the manager, with a single int
        // parameter for the slot id.
        String strMethodGetDeviceId = "getHWSimLockStatus";
        Class[] argsClass = new Class[1];
        argsClass[0] = int.class;
        Object[] args = {slotId};
        boolean isSimLocked = false;
        try {
            Object object = getMSimTelephonyManager();
            if (object != null) {
                Method methodGetStatus =
                        object.getClass().getMethod(strMethodGetDeviceId, argsClass);
                Object objectCard = methodGetStatus.invoke(object, args);
                // Anything other than a Boolean result, including null, leaves the answer false.
                if (objectCard instanceof Boolean) {
                    isSimLocked = (Boolean) objectCard;
                }
            }
        } catch (
                NoSuchMethodException
                        | IllegalAccessException
                        | IllegalArgumentException
                        | InvocationTargetException e) {
            // Failures here are logged at verbose level only, and the method still returns false.
            LogUtil.logVerbose("HnUpdateService", "getDeviceId exception:" + e.getMessage());
        }

        LogUtil.logDebug("HnUpdateService", "isSimLockedCard " + slotId + " is " + isSimLocked);
        return isSimLocked;
    }
}
