// Stand-in for the framework's dependency installer service base (the package installer binds to it).
package com.hihonor.android.content.pm;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Service the package installer binds to when an app declares dependencies; each request is
 * passed to onDependenciesRequired.
 */
public abstract class DependencyInstallerService extends Service {
    public abstract void onDependenciesRequired(DependencyInfoQuery query, DependencyInstallerCallback callback);

    @Override
    public IBinder onBind(Intent intent) {
        return new InstallerBinder();
    }

    /**
     * What the installer holds after binding.
     */
    public final class InstallerBinder extends Binder {
        public void requestDependencies(DependencyInfoQuery query, DependencyInstallerCallback callback) {
            onDependenciesRequired(query, callback);
        }
    }
}
