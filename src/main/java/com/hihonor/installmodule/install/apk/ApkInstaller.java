/*
 * Wraps the platform PackageInstaller for the install manager. It builds SessionParams from a
 * ConfigHolder or explicit values, creates and opens sessions, streams APK files into a session,
 * and removes splits. Failures come back as -1, an empty Optional or false instead of exceptions,
 * so callers check results. Some session options are set by reflection and are logged and skipped
 * when the method is absent. Callers create an id, open it, write or remove content, then commit
 * elsewhere.
 */
package com.hihonor.installmodule.install.apk;

import android.content.pm.PackageInstaller;
import android.content.pm.PackageInstaller.Session;
import android.content.pm.PackageInstaller.SessionParams;

import app.settings.ConfigHolder;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.FileUtils;
import ouc.update.UpdateServiceHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Optional;

/**
 * apk 安装工具类
 *
 */
public class ApkInstaller {

    /**
     * 64 KiB copy buffer used when streaming each APK into a session.
     */
    private static final int BUFFER_SIZE = 64 * 1024;

    /**
     * 创建安装会话
     *
     * @param updateParams 单应用的信息
     * @return 安装会话的id
     */
    public static int createInstallSession(ConfigHolder updateParams) {
        // 设置安装参数
        SessionParams params = new SessionParams(SessionParams.MODE_INHERIT_EXISTING);
        // The config's title is used as the package name and its version as the install flags
        // passed to setInstallFlag.
        String packageName = updateParams.getTitle();
        int intentFlag = updateParams.getVersion();
        LogUtil.logDebug("InstallModule", "create session, package name = "
            + packageName + " flag = " + intentFlag);
        params.setAppPackageName(packageName);
        params.setPackageSource(1);
        setInstallFlag(params, intentFlag);
        // Only priority 1 gets aggressive allocation, the originating uid taken from getLimit, and
        // optional rollback from isEnabled; other priorities get a plain inheriting session.
        if (updateParams.getPriority() == 1) {
            LogUtil.logInfo("InstallModule", "install, setAllocateAggressive");
            setAllocateAggressive(params);
            params.setOriginatingUid(updateParams.getLimit());
            if (updateParams.isEnabled()) {
                LogUtil.logInfo("InstallModule", "install, setEnableRollback");
                setEnableRollback(params);
            }
        }
        PackageInstaller packageInstaller = UpdateServiceHelper.getApplication().getPackageManager()
            .getPackageInstaller();
        // createSession failures collapse to -1, which openInstallerSession later treats as no
        // session because it rejects ids of zero or below.
        try {
            int sessionId = packageInstaller.createSession(params);
            LogUtil.logInfo("InstallModule", "createInstallSession createSession id = " + sessionId);
            return sessionId;
        } catch (IOException | SecurityException | IllegalArgumentException e) {
            LogUtil.logError("InstallModule", "createInstallSession Exception");
            return -1;
        }
    }


    /**
     * 创建多包安装会话
     *
     * @param intentFlag 安装标志
     * @param originatingUid 发起安装的uid
     * @param enableRollback 是否开启回滚
     * @return 安装会话的id
     */
    public static int createMultiInstallerSession(int intentFlag, int originatingUid, boolean enableRollback) {
        // 设置安装参数
        SessionParams params = new SessionParams(SessionParams.MODE_FULL_INSTALL);
        params.setPackageSource(1);
        setInstallFlag(params, intentFlag);
        // Unlike the single-package path, the originating uid and aggressive allocation are always
        // applied here, whatever the priority.
        params.setOriginatingUid(originatingUid);
        LogUtil.logInfo("InstallModule", "createMultiInstallerSession, setAllocateAggressive");
        setAllocateAggressive(params);
        if (enableRollback) {
            LogUtil.logInfo("InstallModule", "createMultiInstallerSession, setEnableRollback");
            setEnableRollback(params);
        }
        // Marks this as a parent session that takes no APKs itself and only groups child sessions,
        // added with addChildSessionId, under one commit.
        params.setMultiPackage();
        PackageInstaller packageInstaller = UpdateServiceHelper.getApplication().getPackageManager()
            .getPackageInstaller();
        try {
            int sessionId = packageInstaller.createSession(params);
            LogUtil.logInfo("InstallModule", "createInstallSession createSession id = " + sessionId);
            return sessionId;
        } catch (IOException | SecurityException | IllegalArgumentException e) {
            LogUtil.logError("InstallModule", "createInstallSession Exception");
            return -1;
        }
    }

    /**
     * 打开安装会话
     *
     * @param sessionId 会话的id
     * @return 安装会话session
     */
    public static Optional<Session> openInstallerSession(int sessionId) {
        LogUtil.logDebug("InstallModule", "openInstallerSession sessionId: " + sessionId);
        // Ids of zero or below, including the -1 failure value from the create methods, never
        // reach openSession.
        if (sessionId <= 0) {
            return Optional.empty();
        }
        PackageInstaller packageInstaller = UpdateServiceHelper.getApplication().getPackageManager()
            .getPackageInstaller();
        try {
            return Optional.ofNullable(packageInstaller.openSession(sessionId));
        } catch (IOException | SecurityException e) {
            LogUtil.logError("InstallModule", "openInstallerSession Exception");
            return Optional.empty();
        }
    }

    /**
     * 移除split
     *
     * @param session 安装会话
     * @param splitName 分包名
     * @return true：成功
     */
    public static boolean removeSplit(Session session, String splitName) {
        try {
            session.removeSplit(splitName);
        } catch (IOException | IllegalStateException e) {
            LogUtil.logError("InstallModule", "removeSplit Exception");
            return false;
        }
        return true;
    }

    private static void setInstallFlag(SessionParams params, int intentFlag) {
        try {
            // Looks up a static vendor method by reflection and calls it with the params and flag;
            // if the class or method is absent, the flag is logged and skipped and the session is
            // still created.
            Class pmClz = Class.forName("com.hihonor.android.app.PackageManagerEx");
            Method method = pmClz.getMethod("setHwInstallFlags", new Class[]{SessionParams.class, Integer.TYPE});
            // The Class object is passed as the receiver, which Method.invoke ignores for a static
            // method.
            method.invoke(pmClz, params, intentFlag);
        } catch (NoSuchMethodException | ClassNotFoundException | IllegalAccessException
            | InvocationTargetException e) {
            LogUtil.logError("InstallModule", "setInstallFlag Exception" + e.getMessage());
        }
    }

    private static void setAllocateAggressive(SessionParams params) {
        try {
            // getDeclaredMethod searches only methods declared on the runtime class of params; on
            // failure the option stays unset and only a log remains.
            Method method = params.getClass().getDeclaredMethod("setAllocateAggressive", boolean.class);
            method.invoke(params, true);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            LogUtil.logError("InstallModule", "setAllocateAggressive exception");
        }
    }

    private static void setEnableRollback(SessionParams params) {
        try {
            // Same reflective pattern as setAllocateAggressive, enabling rollback with true.
            Method method = params.getClass().getDeclaredMethod("setEnableRollback", boolean.class);
            method.invoke(params, true);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            LogUtil.logError("InstallModule", "setEnableRollback exception");
        }
    }

    /**
     * 卸载一个split
     *
     * @param session 安装会话
     * @param splitName 分包名
     * @return true：成功
     */
    public static boolean uninstallSplit(Session session, String splitName) {
        try {
            session.removeSplit(splitName);
        } catch (IOException | IllegalStateException e) {
            LogUtil.logError("InstallModule", "uninstallSplit Exception");
            return false;
        }
        return true;
    }

    /**
     * 写apk文件到安装会话
     *
     * @param session 安装会话
     * @param fullPathName apk文件路径
     * @return true：写成功
     */
    public static boolean writeToInstallSession(Session session, String fullPathName) {
        File pathNameFile = new File(fullPathName);
        // Missing paths and directories are rejected before any stream or session entry is opened.
        if (!pathNameFile.isFile()) {
            LogUtil.logInfo("InstallModule", fullPathName + "not a file or not exist");
            return false;
        }
        // The exact length is declared to openWrite so the session knows the full size up front.
        long sizeBytes = pathNameFile.length();
        OutputStream out = null;
        FileInputStream inputDataStream = null;
        try {
            inputDataStream = new FileInputStream(fullPathName);
            // The session entry is named after the file's base name, e.g. /data/x/base.apk becomes
            // base.apk.
            out = session.openWrite(pathNameFile.getName(), 0, sizeBytes);
            byte[] buffer = new byte[BUFFER_SIZE];
            int bytesRead;
            while ((bytesRead = inputDataStream.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
            // fsync forces the written bytes to storage before the streams are closed, so a later
            // commit sees the complete file.
            session.fsync(out);
        } catch (FileNotFoundException e) {
            LogUtil.logError("InstallModule", "writeToInstallSession exception");
            return false;
        } catch (IOException e) {
            LogUtil.logError("InstallModule", "writeToInstallSession ", e);
            return false;
        } finally {
            // Both streams are closed on success and on each failure path through closeQuietly.
            FileUtils.closeQuietly(inputDataStream, " close inputDataStream");
            FileUtils.closeQuietly(out, " close outputDataStream");
        }
        return true;
    }
}
