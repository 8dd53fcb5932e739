// Stand-in for the phone vendor's package manager callback of the same name (framework extension).
package com.hihonor.android.content.pm;

import android.os.RemoteException;

/**
 * The installer's side of a dependency request: told once all dependencies are handled.
 */
public interface DependencyInstallerCallback {
    /**
     * @param sessionIds install sessions the installer should wait for (empty when none)
     */
    void onAllDependenciesResolved(int[] sessionIds) throws RemoteException;
}
