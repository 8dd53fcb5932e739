/*
 * Gives one entry point for accessory installs, APK installs, module merges, update authentication
 * and package unzipping, each method delegating a single call. Accessory calls go to the
 * AccInstallManager singleton; device-info, communication and install callbacks are wrapped before
 * handing over, while the update-info listener is passed as is. APK installs use the
 * InstallManager singleton, whereas merges, authentication and unzipping build a new MergeManager,
 * UpdateAuthManager or PackageUnzipper per call. The facade has no fields, so any state across
 * calls lives in those singletons.
 */
package app.install;

import com.hihonor.accessory.install.bean.AccInstallInputBean;
import com.hihonor.accessory.install.AccGetDeviceInfoCallback;
import com.hihonor.accessory.install.AccInstallCallback;
import com.hihonor.accessory.install.AccInstallManager;
import com.hihonor.accessory.install.CommunicationCallbackWrap;
import com.hihonor.accessory.install.GetDeviceInfoCallback;
import com.hihonor.accessory.install.GetDeviceVersionInfoCallback;
import com.hihonor.accessory.install.InstallCallbackWrapper;
import com.hihonor.installmodule.install.InstallErrorCode;
import com.hihonor.installmodule.install.apk.InstallManager;
import com.hihonor.installmodule.updateauth.UpdateAuthManager;
import com.hihonor.installmodule.updateauth.utils.AuthErrorCode;

import java.util.List;

import app.settings.ConfigHolder;
import app.update.auth.AuthState;
import merge.MergeResult;
import merge.MergeManager;
import merge.PackageUnzipper;
import merge.ProgressListener;
import ouc.update.UpdateServiceHelper;

/**
 * 升级接口
 */

public class InstallFacade
{
  /**
   * 取消配件的安装
   *
   * @param packageName
   */
  public void cancel(String packageName) {
    AccInstallManager.getInstance().cancelInstall(packageName);
  }

  /**
   * 查询该模块是否已被安装，或正在安装
   *
   * @param packageName
   */
  public boolean isRunning(String packageName) {
    // The answer comes straight from AccInstallManager.cancelFilter for this package.
    return AccInstallManager.getInstance().cancelFilter(packageName);
  }

  /**
   * 获取设备升级信息
   *
   * @param packageName 包名
   */
  public void startInstall(String packageName, int versionCode, AccGetDeviceInfoCallback callback) {
    // Passes the application from UpdateServiceHelper and wraps the caller's callback in
    // GetDeviceInfoCallback; results arrive through that callback, not a return value.
    AccInstallManager.getInstance().getDeviceInfo(UpdateServiceHelper.getApplication(), packageName, versionCode, new GetDeviceInfoCallback(callback));
  }

  /**
   * 获取在线升级信息
   *
   * @param packageName 模块名称
   */
  public void addListener(String packageName, GetDeviceVersionInfoCallback listener) {
    // Unlike the other callbacks here, the listener reaches requestUpdateInfo unwrapped.
    AccInstallManager.getInstance().requestUpdateInfo(packageName, listener);
  }

  /**
   * 查询是否存在该模块的安装状态机
   *
   * @param packageName 模块名称
   */
  public boolean isInstalled(String packageName) {
    // The result comes from hasStateMachine for the package name.
    return AccInstallManager.getInstance().hasStateMachine(packageName);
  }

  public void addCallback(com.hihonor.accessory.install.AccCommunicationCallback callback) {
    // Wraps the callback in CommunicationCallbackWrap before handing it to
    // setCommunicationCallback.
    AccInstallManager.getInstance().setCommunicationCallback(new CommunicationCallbackWrap(callback));
  }

  /**
   * 查询空间是否足够
   *
   * @param omdPath 存放omd包的目录
   * @param omdSize omd包的大小
   * @return true - 有足够空间，false - 空间不够
   */
  public boolean hasEnoughSpace(String omdPath, long omdSize) {
    // Delegates to setFilter with the directory and size and returns its boolean unchanged.
    return AccInstallManager.getInstance().setFilter(omdPath, omdSize);
  }

  /**
   * 发起升级任务
   */
  public int installAccessory(AccInstallInputBean accInstallInput, AccInstallCallback accInstallCallback) {
    // The int result comes straight from startAccessoryInstall; updates reach the caller through
    // the InstallCallbackWrapper built around its callback.
    return AccInstallManager.getInstance().startAccessoryInstall(accInstallInput, new InstallCallbackWrapper(accInstallCallback));
  }

  public MergeResult installApk(ConfigHolder config)
  {
    // A single config goes to installSync, while installApks sends a list to installPlugins.
    return InstallManager.getInstance().installSync(config);
  }

  public MergeResult installApks(List<ConfigHolder> configs)
  {
    return InstallManager.getInstance().installPlugins(configs);
  }

  public MergeResult installModule(String packageName, String sfdPath, String localPath, boolean isSignCheck, ProgressListener progressListener)
  {
    // A new MergeManager per call; merge takes the signature-check flag and progress listener,
    // whereas installModuleWithKey calls mergePlugin with a key and no listener.
    MergeManager mergeManager = new MergeManager();
    return mergeManager.merge(packageName, sfdPath, localPath, isSignCheck, progressListener);
  }

  public MergeResult installModuleWithKey(String packageName, String sfdPath, String localPath, String key)
  {
    MergeManager mergeManager = new MergeManager();
    return mergeManager.mergePlugin(packageName, sfdPath, localPath, key);
  }

  public boolean verifyAuth(String packageName, String versionName)
  {
    // A fresh UpdateAuthManager per call, so nothing carries over between verifyAuth and
    // getAuthResult within this class.
    UpdateAuthManager authManager = new UpdateAuthManager();
    return authManager.verifyVersion(packageName, versionName);
  }

  public AuthErrorCode getAuthResult(AuthState authState)
  {
    UpdateAuthManager updateAuthManager = new UpdateAuthManager();
    return updateAuthManager.authenticate(authState);
  }

  /**
   * Hands on to PackageUnzipper.unzipDataPackage and returns its error code.
   */
  public InstallErrorCode unzipDataPackage(String packageName, String key, boolean isSignCheck, ProgressListener progressListener)
  {
    PackageUnzipper packageUnzipper = new PackageUnzipper();
    return packageUnzipper.unzipDataPackage(packageName, key, isSignCheck, progressListener);
  }

  /**
   * Hands on to PackageUnzipper.unzipPluginPackage.
   */
  public InstallErrorCode unzipPluginPackage(String packageName, String key)
  {
    PackageUnzipper packageUnzipper = new PackageUnzipper();
    return packageUnzipper.unzipPluginPackage(packageName, key);
  }
}
