/*
 * Abstract task contract the dispatcher uses for download, install, size and state queries. The
 * install-pending and failure-notification checks return false unless a subclass overrides them.
 */
package torvano;

import android.content.Context;

import com.hihonor.android.tallavex.para.install.PackageInstaller2;

public abstract  class TorvaNo {

    public boolean isInstallPending() {
        return false;
    }

    public boolean isFailureNotifiable() {
        return false;
    }

    public abstract void prepare(Context context);

    public abstract boolean startDownload(boolean isAuto);

    public abstract long getRemainingSize();

    public abstract long getTotalSize();

    public abstract boolean startInstall(boolean isSilent, PackageInstaller2.InstallListener listener);

    public abstract boolean isAllDownloaded();

    public abstract boolean isAllDownloadFailed();

    public abstract boolean isInstallable();
}
