/*
 * Runs installs end to end on a worker thread. It creates a PackageInstaller session through
 * ApkInstaller and fills it by writing APKs or removing splits. It then commits with a
 * PendingIntent owned by an InstallSessionWaiter and blocks on that waiter for the result
 * broadcast. installSync handles one package; installPlugins builds a parent session with one
 * child per package and commits them together. Outcomes are returned as MergeResult, with failures
 * built from INSTALL_OTHER_ERROR plus a reason.
 */
package com.hihonor.installmodule.install.apk;

import android.app.PendingIntent;
import android.content.pm.PackageInstaller.Session;
import android.os.Looper;
import android.text.TextUtils;

import app.settings.ConfigHolder;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.IoUtils;
import com.hihonor.installmodule.install.InstallErrorCode;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import merge.MergeResult;

/**
 * 安装功能管理类
 *
 */
public class InstallManager {
    /**
     * volatile, so a thread that sees a non-null INSTANCE in the unlocked check also sees it fully
     * constructed.
     */
    private static volatile InstallManager INSTANCE;
    private static final Object LOCK = new Object();

    private InstallManager() {
    }

    /**
     * 获取安装管理类实例
     *
     * @return InstallManager
     */
    public static InstallManager getInstance() {
        if (INSTANCE == null) {
            synchronized (LOCK) {
                // The second check under the lock stops two racing threads from both constructing
                // an instance.
                if (INSTANCE == null) {
                    INSTANCE = new InstallManager();
                }
            }
        }
        return INSTANCE;
    }

    private MergeResult resultFail(String info) {
        LogUtil.logWarn("InstallModule", "resultFail: " + info);
        // These failures share INSTALL_OTHER_ERROR's code -339 and differ only in the appended
        // reason text.
        return InstallErrorCode.INSTALL_OTHER_ERROR.getValue().appendInfo(info);
    }

    private MergeResult installApks(Session session, List<String> fileList,
                                    PendingIntent pendInt) {
        if (!IoUtils.isListNotEmpty(fileList)) {
            return resultFail("apk file list is empty");
        }
        // Stops at the first failed write without committing; the caller abandons the session.
        for (String file : fileList) {
            if (!ApkInstaller.writeToInstallSession(session, file)) {
                return resultFail("write apk file to session error: " + file);
            }
        }
        // Commit is reached only after every file was written. The real result arrives later by
        // broadcast, so SUCCESS here only means the commit was issued.
        LogUtil.logInfo("InstallModule", "install plugin commit");
        // 成功提交安装
        session.commit(pendInt.getIntentSender());
        LogUtil.logSensitive("InstallModule", "commitPluginInstallSession",
            "\u5e94\u7528\u8f6f\u4ef6/\u63d2\u4ef6\u66f4\u65b0");
        return InstallErrorCode.SUCCESS.getValue();
    }


    private MergeResult uninstallSplits(Session session, List<String> splitNames,
                                        PendingIntent pendInt, boolean isWriteUpdate) {
        if (!IoUtils.isListNotEmpty(splitNames)) {
            return resultFail("split name list is empty");
        }
        // isWriteUpdate picks removeSplit or uninstallSplit for each name. The first failing name
        // stops the loop before commit, and the caller then abandons the session.
        for (String splitName : splitNames) {
            if (isWriteUpdate) {
                if (!ApkInstaller.removeSplit(session, splitName)) {
                    return resultFail("removeSplit error");
                }
            } else {
                if (!ApkInstaller.uninstallSplit(session, splitName)) {
                    return resultFail("uninstallSplit error");
                }
            }
        }
        LogUtil.logInfo("InstallModule", "uninstall split commit");
        // 成功提交安装
        session.commit(pendInt.getIntentSender());
        LogUtil.logSensitive("InstallModule", "commitUninstallSplitSession",
            "\u5e94\u7528\u8f6f\u4ef6/\u63d2\u4ef6\u66f4\u65b0");
        return InstallErrorCode.SUCCESS.getValue();
    }

    /**
     * 同步安装，请不要在主线程调用
     *
     * @param updateParams 单应用的更新参数
     * @return 安装结果
     */
    public MergeResult installSync(ConfigHolder updateParams) {
        // waitForResult can block for up to five minutes, so the main thread is refused up front.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            LogUtil.logError("InstallModule", "don't call in main thread");
            return InstallErrorCode.INSTALL_OTHER_ERROR.getValue();
        }
        LogUtil.logInfo("InstallModule", "sync install start");
        if (updateParams == null) {
            return resultFail("updateParams is null");
        }
        // 安装时，一个参数只代表一个应用升级
        String packageName = updateParams.getTitle();
        if (TextUtils.isEmpty(packageName)) {
            return resultFail("package name is null");
        }
        // 创建安装会话，并且开启
        int sessionId = ApkInstaller.createInstallSession(updateParams);
        // A failed create gives -1, which openInstallerSession maps to empty, so both failures
        // surface as the same "create session error".
        Optional<Session> pluginSession = ApkInstaller.openInstallerSession(sessionId);
        Session session = pluginSession.orElse(null);
        if (session == null) {
            return resultFail("create session error");
        }
        // The waiter registers its receiver in its constructor, so it must exist before commit to
        // catch the broadcast. It is released after a fill failure or after waiting.
        InstallSessionWaiter installSessionWaiter = new InstallSessionWaiter(sessionId);
        PendingIntent pendInt = installSessionWaiter.createPendingIntent();
        if (pendInt == null) {
            return resultFail("get broadcast pendingIntent failed");
        }
        // Priority 1 writes the APK files from getNames. Priority 3 removes the splits listed in
        // getTags through removeSplit, and any other priority removes them through uninstallSplit.
        MergeResult mergeResult;
        // 安装apk文件
        if (updateParams.getPriority() == 1) {
            mergeResult = installApks(session, updateParams.getNames(), pendInt);
        } else if (updateParams.getPriority() == 3) {
            mergeResult = uninstallSplits(session, updateParams.getTags(), pendInt, true);
        } else {
            mergeResult = uninstallSplits(session, updateParams.getTags(), pendInt, false);
        }
        // Closing this handle does not end the session: on failure it is then abandoned so its
        // staged changes are discarded, and on success the committed install carries on.
        session.close();
        if (mergeResult.getCode() != InstallErrorCode.SUCCESS.getCode()) {
            installSessionWaiter.release();
            session.abandon();
            return mergeResult;
        }
        // 等待安装完成
        InstallSessionWaiter.InstallResult result = installSessionWaiter
            .waitForResult(Collections.singletonList(updateParams));
        // The result comes from the broadcast, or, on timeout or error, from checking whether the
        // package's files already match the expected update.
        installSessionWaiter.release();
        if (!result.success) {
            return resultFail(result.code + ":" + result.message);
        }
        return InstallErrorCode.SUCCESS.getValue();
    }

    /**
     * 多应用安装，请不要在主线程调用
     *
     * @param updateParams 多应用的更新参数
     * @return 安装结果
     */
    public MergeResult installPlugins(List<ConfigHolder> updateParams) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            LogUtil.logError("InstallModule", "don't call in main thread");
            // Unlike installSync, this refusal goes through resultFail, so the reason is appended
            // to the info.
            return resultFail("don't call in main thread");
        }
        if (!IoUtils.isListNotEmpty(updateParams)) {
            return resultFail("updateParams is null");
        }
        // The first entry supplies the parent session's flags (getVersion), originating uid
        // (getLimit) and rollback choice (isEnabled) for the whole batch.
        ConfigHolder mainParams = updateParams.get(0);
        if (mainParams == null) {
            return resultFail("firstParams is null");
        }
        int mainSessionId = ApkInstaller.createMultiInstallerSession(
            mainParams.getVersion(), mainParams.getLimit(), mainParams.isEnabled());
        Optional<Session> pluginSession = ApkInstaller.openInstallerSession(mainSessionId);
        Session mainSession = pluginSession.orElse(null);
        if (mainSession == null) {
            return resultFail("create session error");
        }
        // 为每个包创建子session并写入apk文件
        for (ConfigHolder tempParams : updateParams) {
            // Each package gets its own inheriting child session. A failure for any child abandons
            // both that child and the parent before returning.
            int sessionId = ApkInstaller.createInstallSession(tempParams);
            Optional<Session> childSession = ApkInstaller.openInstallerSession(sessionId);
            Session session = childSession.orElse(null);
            if (session == null) {
                mainSession.abandon();
                return resultFail("create session error");
            }
            List<String> fileList = tempParams.getNames();
            if (!IoUtils.isListNotEmpty(tempParams.getNames())) {
                session.abandon();
                mainSession.abandon();
                return resultFail("apk file list is empty");
            }
            for (String file : fileList) {
                if (!ApkInstaller.writeToInstallSession(session, file)) {
                    session.abandon();
                    mainSession.abandon();
                    return resultFail("write apk file to session error: " + file);
                }
            }
            // The child handle is closed before it is attached; the parent then carries it into
            // the single commit with the others.
            session.close();
            mainSession.addChildSessionId(sessionId);
        }

        // 创建等待会话用于接收安装广播
        InstallSessionWaiter installSessionWaiter = new InstallSessionWaiter(mainSessionId);
        // The waiter is keyed to the parent id, so only a broadcast carrying the parent session id
        // completes it.
        PendingIntent pendInt = installSessionWaiter.createPendingIntent();
        if (pendInt == null) {
            return resultFail("get broadcast pendingIntent failed");
        }
        // 提交多个包安装
        mainSession.commit(pendInt.getIntentSender());
        LogUtil.logSensitive("InstallModule", "commitPluginInstallSession",
            "\u5e94\u7528\u8f6f\u4ef6/\u63d2\u4ef6\u66f4\u65b0");
        mainSession.close();

        // 等待安装广播
        InstallSessionWaiter.InstallResult result = installSessionWaiter.waitForResult(updateParams);
        installSessionWaiter.release();
        if (!result.success) {
            return resultFail(result.code + ":" + result.message);
        } else {
            // On success the reason text lists the parent's child session ids, joined by IoUtils,
            // one per package in the batch.
            String result_info = IoUtils.joinIntArray(mainSession.getChildSessionIds());
            return InstallErrorCode.SUCCESS.getValue().appendInfo(result_info);
        }
    }
}
