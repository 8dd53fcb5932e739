package com.hihonor.android.tallavex.install.impl;

import com.hihonor.android.tallavex.install.info.NewVersionInfo;
import com.hihonor.android.tallavex.install.info.UpgradeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 升级安装器，定义了升级前、升级安装过程中及升级安装后执行的动作。
 */
public interface UpgradeInstaller {
    /**
     * 当前是否允许升级。
     *
     * @return 允许返回true
     */
    boolean isUpgradeAllowed();

    /**
     * 是否存在可安装的升级任务。
     *
     * @param isAutoInstall 是否为自动安装
     * @return 可安装返回true
     */
    boolean isInstallReady(boolean isAutoInstall);

    /**
     * 获取优先级。
     *
     * @return 优先级
     */
    int getPriority();

    /**
     * 获取待安装的升级包列表。
     *
     * @param fileList 新版本信息列表
     * @return 升级包列表
     */
    ArrayList<String> getInstallPackages(List<NewVersionInfo> fileList);

    /**
     * 升级安装前的清理动作。
     */
    void clearBeforeInstall();

    /**
     * 获取执行优先级。
     *
     * @return 执行优先级
     */
    int getExecutePriority();

    /**
     * 升级包是否存在
     *
     * @param upgradeInfo 升级信息
     * @return 升级包存在返回true
     */
    boolean isUpdatePackageExist(UpgradeInfo upgradeInfo);

    /**
     * 升级安装前的准备动作。
     */
    void prepareInstall();

    /**
     * 升级安装前的提示动作。
     */
    void notifyBeforeInstall();

    /**
     * 重启提醒动作。
     */
    void notifyRestart();

    /**
     * 通知升级安装结果。
     *
     * @param upgradeInfo 升级信息
     */
    void notifyUpgradeResult(UpgradeInfo upgradeInfo);

    /**
     * 升级安装需要预留的空间大小。
     *
     * @param upgradeInfo 升级信息
     * @return 升级安装需要预留的空间大小
     */
    long getInstallSpace(UpgradeInfo upgradeInfo);

    /**
     * 安装失败后的清理动作。
     *
     * @param upgradeInfo 升级信息
     */
    void onInstallFail(UpgradeInfo upgradeInfo);

    /**
     * 升级安装是否已结束。
     *
     * @param upgradeInfo 升级信息
     * @return 结束返回true
     */
    boolean isInstallFinished(UpgradeInfo upgradeInfo);

    /**
     * 升级成功后的处理动作。
     */
    void onInstallSuccess();

    /**
     * 创建升级信息实例，升级信息类包括了安装类型、重启类型等信息。
     *
     * @return 升级信息实例
     */
    UpgradeInfo generateUpgradeInfo();
}
