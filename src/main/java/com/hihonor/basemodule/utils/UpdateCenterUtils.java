/*
 * Sends file-permission and parameter-package requests to the system binder service
 * "update.center". Each public method runs its matching private task on the thread pool with a 10
 * second limit, and returns -10, the value of ERROR_TIMEOUT, when no result comes back. Each task
 * looks up the binder again on every call and returns the service's own status code. It returns
 * -11, the ERROR_EXCEPTION value, when the service is unavailable or the call throws
 * RemoteException.
 */
package com.hihonor.basemodule.utils;

import android.os.RemoteException;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;

import honor.updatecenter.IUpdateCenter;
import honor.updatecenter.PermissionIUpdate;

import java.util.concurrent.FutureTask;

public class UpdateCenterUtils {
    private static final int ERROR_EXCEPTION = -11;

    private static final int ERROR_TIMEOUT = -10;

    private static final String SERVICE_NAME = "update.center";

    private static final long TIMEOUT_MS = 10000;

    public static int changeOwner(final String path) {
        // An empty result from executeWithTimeout, such as a timeout, becomes -10. That lets a
        // caller tell it apart from the -11 the task returns when the service fails.
        return ThreadPoolManager.getInstance().executeWithTimeout(new FutureTask<>(() -> doChangeOwner(path)), 10000).orElse(-10);
    }

    public static int deleteFileDir(final String path) {
        return ThreadPoolManager.getInstance().executeWithTimeout(new FutureTask<>(() -> doDeleteFileDir(path)), 10000).orElse(-10);
    }

    public static int saveParaChangeLog(final String paraName, final String changeLog) {
        return ThreadPoolManager.getInstance().executeWithTimeout(new FutureTask<>(() -> doSaveParaChangeLog(paraName, changeLog)), 10000).orElse(-10);
    }

    public static int startRemovePara(final String paraName, final String paraInfo) {
        return ThreadPoolManager.getInstance().executeWithTimeout(new FutureTask<>(() -> doStartRemovePara(paraName, paraInfo)), 10000).orElse(-10);
    }

    public static int startUpdateParaZip(final String zipPath, final String paraName, final String paraInfo) {
        return ThreadPoolManager.getInstance().executeWithTimeout(new FutureTask<>(() -> doStartUpdateParaZip(zipPath, paraName, paraInfo)), 10000).orElse(-10);
    }

    /**
     * Asks the service to hand the path to the root uid and gid. 493 and 420 are the decimal forms
     * of octal 0755 and 0644, used for directories and files.
     */
    private static Integer doChangeOwner(String path) throws Exception {
        int state = -11;
        try {
            IUpdateCenter updateCenter = IUpdateCenter.Stub.asInterface(ServiceManagerHelper.waitForBinder("update.center"));
            if (updateCenter != null) {
                PermissionIUpdate permissionIUpdate = new PermissionIUpdate();
                permissionIUpdate.dirMode = 493;
                permissionIUpdate.fileMode = 420;
                permissionIUpdate.uid = FileUtils.ROOT_UID;
                permissionIUpdate.gid = FileUtils.ROOT_GID;
                state = updateCenter.changeOwner(path, permissionIUpdate);
                LogUtil.logInfo("HnUpdateService", "UpdateCenter changeOwner state: " + state);
            }
        } catch (RemoteException e) {
            LogUtil.logError("HnUpdateService", "UpdateCenter changeOwner exception");
        }
        return state;
    }

    /**
     * The resource directory owners are adjusted before the delete request. Any exception from
     * those two calls is not caught here and leaves the task.
     */
    private static Integer doDeleteFileDir(String path) throws Exception {
        ResDirOwnerUtils.fixAllResDirOwners();
        ResDirOwnerUtils.changeResDirOwner(path);
        int state = -11;
        try {
            IUpdateCenter updateCenter = IUpdateCenter.Stub.asInterface(ServiceManagerHelper.waitForBinder("update.center"));
            if (updateCenter != null) {
                state = updateCenter.deleteFileDir(path);
                LogUtil.logInfo("HnUpdateService", "UpdateCenter deleteFileDir state: " + state);
            }
        } catch (RemoteException e) {
            LogUtil.logError("HnUpdateService", "UpdateCenter deleteFileDir exception");
        }
        return state;
    }

    /**
     * Passes the change log for the named parameter package to the service and returns its status.
     * It returns -11 if the binder is missing or the call fails.
     */
    private static Integer doSaveParaChangeLog(String paraName, String changeLog) throws Exception {
        int state = -11;
        try {
            IUpdateCenter updateCenter = IUpdateCenter.Stub.asInterface(ServiceManagerHelper.waitForBinder("update.center"));
            if (updateCenter != null) {
                state = updateCenter.saveParaChangeLog(paraName, changeLog);
                LogUtil.logInfo("PARA_OUC", "UpdateCenter saveParaChangLog state: " + state);
            }
        } catch (RemoteException e) {
            LogUtil.logError("PARA_OUC", "UpdateCenter saveParaChangLog exception");
        }
        return state;
    }

    /**
     * Asks the service to start removing the named parameter package, with the same -11 fallback.
     */
    private static Integer doStartRemovePara(String paraName, String paraInfo) throws Exception {
        int state = -11;
        try {
            IUpdateCenter updateCenter = IUpdateCenter.Stub.asInterface(ServiceManagerHelper.waitForBinder("update.center"));
            if (updateCenter != null) {
                state = updateCenter.startRemovePara(paraName, paraInfo);
                LogUtil.logInfo("PARA_OUC", "UpdateCenter startRemovePara state: " + state);
            }
        } catch (RemoteException e) {
            LogUtil.logError("PARA_OUC", "UpdateCenter startRemovePara exception");
        }
        return state;
    }

    /**
     * Asks the service to start installing the parameter zip at zipPath under the given name and
     * info, with the same -11 fallback.
     */
    private static Integer doStartUpdateParaZip(String zipPath, String paraName, String paraInfo) throws Exception {
        int state = -11;
        try {
            IUpdateCenter updateCenter = IUpdateCenter.Stub.asInterface(ServiceManagerHelper.waitForBinder("update.center"));
            if (updateCenter != null) {
                state = updateCenter.startUpdateParaZip(zipPath, paraName, paraInfo);
                LogUtil.logInfo("PARA_OUC", "UpdateCenter startUpdateParaZip state: " + state);
            }
        } catch (RemoteException e) {
            LogUtil.logError("PARA_OUC", "UpdateCenter startUpdateParaZip exception");
        }
        return state;
    }
}
