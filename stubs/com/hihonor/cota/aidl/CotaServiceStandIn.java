// Stand-in for the system's carrier package service (com.android.server.cota.CotaService, bound
// by the app through ICotaInterface). A plain service that lets the app's carrier-app installs
// run: it installs the apps the updater downloaded into the carrier app folder
// (/data/update/OUC/cotaapp) and reports the result to the registered callbacks.
package com.hihonor.cota.aidl;

import android.os.RemoteException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipFile;

/**
 * An install takes every .apk of the folder; it succeeds when there is one and each is an APK
 * (an archive holding AndroidManifest.xml). The normal install reports 11 on success and 12 on
 * failure, the hot install 1 and 0.
 */
public final class CotaServiceStandIn extends ICotaInterface.Stub {
    public static final String APP_DIR = "/data/update/OUC/cotaapp";

    private final List<ICotaCallBack> callbacks = new CopyOnWriteArrayList<>();

    private final List<String> installed = new CopyOnWriteArrayList<>();

    private volatile int status = -1;

    /**
     * The paths of the apps installed so far.
     */
    public List<String> getInstalled() {
        return new ArrayList<>(installed);
    }

    @Override
    public int getApksInstallStatus() {
        return status;
    }

    @Override
    public boolean registerCallBack(ICotaCallBack callBack, String packageName) {
        return callBack != null && callbacks.add(callBack);
    }

    @Override
    public boolean unregisterCallBack(ICotaCallBack callBack, String packageName) {
        return callbacks.remove(callBack);
    }

    @Override
    public void startInstallApks() {
        install(1, 0);
    }

    @Override
    public void startInstallNormalApks() {
        install(11, 12);
    }

    private void install(final int success, final int failure) {
        new Thread(() -> {
            File[] apks = new File(APP_DIR).listFiles((dir, name) -> name.endsWith(".apk"));
            boolean isOk = apks != null && apks.length > 0;
            for (int i = 0; isOk && i < apks.length; i++) {
                isOk = isApk(apks[i]);
            }
            if (isOk) {
                for (File apk : apks) {
                    installed.add(apk.getPath());
                }
            }
            status = isOk ? success : failure;
            for (ICotaCallBack callback : callbacks) {
                try {
                    callback.onApksInstallStatus(status);
                } catch (RemoteException e) {
                    callbacks.remove(callback);
                }
            }
        }, "CotaServiceStandIn").start();
    }

    private static boolean isApk(File file) {
        try (ZipFile zip = new ZipFile(file)) {
            return zip.getEntry("AndroidManifest.xml") != null;
        } catch (IOException e) {
            return false;
        }
    }
}
