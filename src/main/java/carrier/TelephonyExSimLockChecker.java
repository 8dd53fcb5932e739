/*
 * Reports whether a SIM slot is locked by calling getHWSimLockStatus(int) reflectively on the
 * object returned by TelephonyManagerEx.getDefault. A missing class or method, or a non-Boolean
 * result, counts as not locked. Instances come from a lazily created synchronized singleton, and
 * the private constructor keeps callers on getInstance.
 */
package carrier;

import com.hihonor.basemodule.carrier.MultiCard;
import com.hihonor.basemodule.log.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * sim locked checker implement for {@link MultiCard}. read from telephony ex.
 *
 */
public class TelephonyExSimLockChecker implements MultiCard {

    private static TelephonyExSimLockChecker instance;

    private TelephonyExSimLockChecker() {
    }

    /**
     * getDefault is static, so the receiver passed to invoke is ignored; any reflection failure is
     * logged and null is returned.
     */
    private static Object getTelephonyManagerEx() {
        Object obj = null;
        try {
            Class<?> cls = Class.forName("com.hihonor.android.telephony.TelephonyManagerEx");
            Method method = cls.getDeclaredMethod("getDefault");
            obj = method.invoke(cls);
        } catch (ClassNotFoundException
                | NoSuchMethodException
                | IllegalAccessException
                | IllegalArgumentException
                | InvocationTargetException e) {
            LogUtil.logError(
                    "HnUpdateService", " getDefaultTelephonyManagerEx wrong " + e.getMessage());
        }

        return obj;
    }

    /**
     * get instance
     *
     * @return the instance of TelephonyExSimLockChecker
     */
    public static synchronized TelephonyExSimLockChecker getInstance() {
        if (instance == null) {
            instance = new TelephonyExSimLockChecker();
        }

        return instance;
    }

    @Override
    public boolean isSimLocked(int slotId) {
        String strMethodGetDeviceId = "getHWSimLockStatus";
        Class[] argsClass = new Class[1];
        argsClass[0] = int.class;
        Object[] args = {slotId};
        boolean isSimLocked = false;
        // The manager is fetched on each call; when it is null the reflective lookup is skipped
        // and false is returned.
        Object object = getTelephonyManagerEx();
        if (object != null) {
            try {
                Method methodGetStatus =
                        object.getClass().getMethod(strMethodGetDeviceId, argsClass);
                Object objectCard = methodGetStatus.invoke(object, args);
                if (objectCard instanceof Boolean) {
                    isSimLocked = (Boolean) objectCard;
                }
            } catch (
                    NoSuchMethodException
                            | IllegalAccessException
                            | IllegalArgumentException
                            | InvocationTargetException e) {
                // Unlike the MSim checker, failures are logged at error level; the result stays
                // false.
                LogUtil.logError("HnUpdateService", "getDeviceId Exception:" + e.getMessage());
            }
        }

        LogUtil.logDebug("HnUpdateService", "isSimLockedCard " + slotId + " is " + isSimLocked);
        return isSimLocked;
    }
}
