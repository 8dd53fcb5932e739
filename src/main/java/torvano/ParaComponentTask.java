/*
 * Wraps a list of ParaComponent entries as one download-and-install task and answers size and
 * state queries by summing or checking every component. Downloads start through a ParaInstallTask
 * run by ParaStateChecker. Installs go to the shared PackageInstaller2 on the thread pool, which
 * receives only the components the checker filters as successful. Auto or silent requests can be
 * refused according to VeldaRoUtils and ParaPreferences; the start methods then return false and
 * nothing is started.
 */
package torvano;

import android.content.Context;

import androidx.annotation.NonNull;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.para.ParaComponent;
import com.hihonor.android.tallavex.para.install.PackageInstaller2;
import com.hihonor.android.tallavex.para.notification.ParaNotifier;
import com.hihonor.android.tallavex.para.utils.ParaPreferences;
import com.hihonor.android.tallavex.para.utils.VeldaRoUtils;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;

import melvanex.ParaInstallTask;
import melvanex.ParaStateChecker;

import java.util.ArrayList;
import java.util.List;

public class ParaComponentTask extends TorvaNo {

    /**
     * Holds its own copy of the caller's list and stays empty when null or an empty list is
     * passed, so every loop below then does nothing.
     */
    private final List<ParaComponent> components = new ArrayList<>();

    public ParaComponentTask(List<ParaComponent> components) {
        if (components == null || components.isEmpty()) {
            return;
        }
        this.components.addAll(components);
    }

    private boolean hasReadyComponent() {
        if (components == null || components.isEmpty()) {
            OucLog.warn("PARA_OUC", "hasInitDownloadState fileInfoList is null");
            return false;
        }
        for (ParaComponent component : components) {
            // Returns on the first component whose download state equals 5; one match is enough.
            if (component.getDownloadState() == 5) {
                return true;
            }
        }
        return false;
    }

    private void installComponents(PackageInstaller2.InstallListener listener) {
        ParaStateChecker checker = new ParaStateChecker();
        PackageInstaller2 installer = PackageInstaller2.getInstance();
        // Runs on a pool thread from startInstall, and the listener is passed straight to the
        // installer.
        installer.install(checker.filterSuccessful(components), listener);
    }

    @Override
    public void prepare(@NonNull Context context) {
        VeldaRoUtils.resetVeldaRo(context);
    }

    @Override
    public boolean startDownload(boolean isAuto) {
        // Manual requests always proceed; auto requests need VeldaRoUtils to allow auto download.
        boolean canStart = !isAuto || VeldaRoUtils.isAllowAutoDownload(TallaVexApplication.getInstance());
        if (!canStart) {
            return false;
        }

        OucLog.info("PARA_OUC", "download");
        // Before the task runs, the data-download preference is set true only for a manual start
        // with no encryption pending, and false otherwise.
        ParaPreferences.getInstance().setDataDownload(!isAuto && !VeldaRoUtils.isEncryptionPending());

        ParaInstallTask task = new ParaInstallTask(isAuto, components);
        ParaStateChecker stateChecker = new ParaStateChecker();
        stateChecker.runAction(task);

        ParaNotifier.getInstance().cancelNotification();
        return true;
    }

    @Override
    public long getRemainingSize() {
        long remainSize = 0L;
        for (ParaComponent info : components) {
            // Each component adds its bytes not yet downloaded; for example, 100 total and 40
            // downloaded adds 60.
            remainSize += (info.getByteSize() - info.getDownloadSize());
        }
        return remainSize;
    }

    @Override
    public long getTotalSize() {
        long totalSize = 0L;
        for (ParaComponent info : components) {
            totalSize += info.getByteSize();
        }
        return totalSize;
    }

    @Override
    public boolean startInstall(boolean isSilent, PackageInstaller2.InstallListener listener) {
        // The notification is cancelled before the check, so even a refused silent install clears
        // it.
        ParaNotifier.getInstance().cancelNotification();

        // A silent install is refused while auto download is enabled in preferences; a non-silent
        // one always proceeds.
        boolean canStart = !isSilent || !ParaPreferences.getInstance().isAutoDownload();
        if (!canStart) {
            return false;
        }

        OucLog.info("PARA_OUC", "install");

        ThreadPoolManager.getInstance().execute(() -> installComponents(listener));
        return true;
    }

    @Override
    public boolean isAllDownloaded() {
        ParaStateChecker stateChecker = new ParaStateChecker();
        boolean isComplete = stateChecker.isAllFinished(components);
        OucLog.info("PARA_OUC", "isAllDownloadComplete:" + isComplete);
        return isComplete;
    }

    @Override
    public boolean isAllDownloadFailed() {
        ParaStateChecker stateChecker = new ParaStateChecker();
        return stateChecker.isAllFailed(components);
    }

    @Override
    public boolean isInstallable() {
        ParaStateChecker stateChecker = new ParaStateChecker();
        return stateChecker.isAllInit(components);
    }

    @Override
    public boolean isInstallPending() {
        // Pending means every component has finished downloading and at least one is in the state
        // that hasReadyComponent checks for.
        return isAllDownloaded() && hasReadyComponent();
    }

    @Override
    public boolean isFailureNotifiable() {
        // Failures are surfaced only when auto download is off.
        return !ParaPreferences.getInstance().isAutoDownload();
    }
}
