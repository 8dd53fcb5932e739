/*
 * Declares three nested contracts with no implementation: a controller for plugin paths,
 * membership, downloads, install, verification and cleanup that is also a result callback typed to
 * the install callback; a per-plugin task giving name, version, URL, hash, progress and status;
 * and an install callback for start, progress, finish, success, failure, cancel and rollback
 * events.
 */
package app.update2;

import accessory3.AccessoryControl;
import app.callback.ResultCallback;
import app.lifecycle.LifecycleControl;

public interface PluginApi {

    interface PluginController extends ResultCallback<PluginInstallCallback> {

        void setUserId(String userId) ;

        void setPluginPath(String oucPath) ;

        void setDownloadPath(String downloadPath);

        void addPlugin(String packageName) ;

        void removePlugin(String packageName) ;

        void refresh();

        void load();

        void install();

        void verify();

        void startDownload() ;

        void stopDownload() ;

        void resumeDownload();

        void clearCache();

        void release() ;

        void reset();

        void dispose();

        void setInstallPath(String path);

        void setAutoInstall(boolean auto);

        void registerPlugin(String packageName, String version, String md5);
    }

    interface PluginTask extends AccessoryControl{
        String getPluginName() ;

        String getPluginVersion() ;

        String getDownloadUrl();

        String getHash() ;

        void pause() ;

        void cancel() ;

        void setPackageName(String packageName);

        boolean isEnabled() ;

        void setProgress(int progress);

        int getStatus();
    }

    /**
     * Also extends LifecycleControl, so implementers must supply that interface's methods too.
     */
    interface PluginInstallCallback extends LifecycleControl{
        void onInstallStart() ; // 安装开始

        void onInstallFinish ();  // 安装完成

        String getPackageName() ;

        void onCancel () ;

        void onProgress(int total) ;

        void onRollback () ;

        void onSuccess () ;

        void onFailure () ;

        int getErrorCode () ;

        void onComplete();
    }
}
