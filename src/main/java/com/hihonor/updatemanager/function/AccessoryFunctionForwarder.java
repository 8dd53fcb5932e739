/*
 * Serves the accessory Binder interface by passing each incoming call to a search engine or an
 * install facade, both supplied by the constructor. Searches go to the SearchEngine and every
 * install-related call goes to InstallFacade. Results from the facade are returned unchanged to
 * the Stub, which writes them into the reply.
 */
package com.hihonor.updatemanager.function;

import android.os.RemoteException;

import app.install.InstallFacade;

import com.hihonor.accessory.AccessoryInfo;
import com.hihonor.accessory.install.AccGetDeviceInfoCallback;
import com.hihonor.accessory.install.AccCommunicationCallback;
import com.hihonor.accessory.install.AccInstallCallback;
import com.hihonor.accessory.install.GetDeviceVersionInfoCallback;
import com.hihonor.accessory.install.bean.AccInstallInputBean;
import com.hihonor.searchmodule.SearchEngine;
import com.hihonor.searchmodule.SearchListener;

import java.util.List;

public class AccessoryFunctionForwarder extends AccessoryFunction.Stub {
    /**
     * Supplied by the constructor and used without null checks, so both must be non-null before
     * the first call arrives.
     */
    private SearchEngine searchModule;
    private InstallFacade installModule;

    public AccessoryFunctionForwarder(SearchEngine searchModule, InstallFacade installModule) {
        this.searchModule = searchModule;
        this.installModule = installModule;
    }

    @Override
    public void searchAccessories(List<AccessoryInfo> list, SearchListener listener) throws RemoteException {
        searchModule.queryAccessories(list, listener);
    }

    @Override
    public void startInstall(String systemVersion, int type,
                             AccGetDeviceInfoCallback accGetDeviceInfoCallback) throws RemoteException {

        // systemVersion receives the first string a client passes to startInstall, which the
        // interface names sn.
        installModule.startInstall(systemVersion,type, accGetDeviceInfoCallback);
    }

    @Override
    public int installAccessory(AccInstallInputBean accInstallInputBean, AccInstallCallback accInstallCallback)
            throws RemoteException {
        return installModule.installAccessory(accInstallInputBean,accInstallCallback);
    }

    @Override
    public void cancelInstall(String sn) throws RemoteException {
        installModule.cancel(sn);
    }

    @Override
    public void setInstallCallback(AccCommunicationCallback accCommunicationCallback)
            throws RemoteException {
        installModule.addCallback(accCommunicationCallback);
    }

    @Override
    public boolean checkInstallFile(String filePath, long requiredSpaceInMB) throws RemoteException {
        // The second argument is the long the client sent as checkSize.
        return installModule.hasEnoughSpace(filePath,requiredSpaceInMB);
    }

    @Override
    public boolean isAccessoryInstalled(String sn) throws RemoteException {
        // Answers with the facade's isRunning result for this sn.
        return installModule.isRunning(sn);
    }

    @Override
    public boolean isInstalling(String s) {
        // Answers with the facade's isInstalled result for this string.
        return installModule.isInstalled(s);
    }

    @Override
    public void setProgressListener(String sn, GetDeviceVersionInfoCallback callback) {
        installModule.addListener(sn,callback);
    }
}
