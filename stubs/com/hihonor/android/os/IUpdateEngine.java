// Stand-in for the vendor form of the update engine's binder interface (the device's
// android.os.UpdateEngineService): the AOSP calls the app makes plus the vendor's zip, para,
// unpack and A/B state calls. Only the members the app calls.
package com.hihonor.android.os;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.IUpdateEngineCallback;
import android.os.RemoteException;

public interface IUpdateEngine extends IInterface {
    boolean bind(IUpdateEngineCallback callback) throws RemoteException;

    boolean unbind(IUpdateEngineCallback callback) throws RemoteException;

    void cancel() throws RemoteException;

    void resume() throws RemoteException;

    void cleanupSuccessfulUpdate(IUpdateEngineCallback callback) throws RemoteException;

    void applyMultiPayloads(String[] urls, long[] offsets, long[] sizes, String[] headerKeyValuePairs)
        throws RemoteException;

    void startUpdateZip(String zipPath) throws RemoteException;

    void StartUpdateZipWithPath(String zipPath, String installPath) throws RemoteException;

    void startUpdateParaZip(String zipPath, String installPartition, String cfgDir) throws RemoteException;

    void startRemovePara(String domain, String cfgDir) throws RemoteException;

    int checkPkgValidAndUncompress(String src, String dst) throws RemoteException;

    int deleteDir(String dir) throws RemoteException;

    String getCopyResult() throws RemoteException;

    int getResult(String method) throws RemoteException;

    int getProgress() throws RemoteException;

    int getStatus() throws RemoteException;

    boolean setSlot() throws RemoteException;

    int getVabHeartBeatCount() throws RemoteException;

    int getVabMergeState() throws RemoteException;

    long getVabSuperFreeSpace() throws RemoteException;

    boolean overwriteColdPatchPartitions() throws RemoteException;

    /**
     * Local binder base; asInterface returns the engine object living in this process.
     */
    abstract class Stub extends Binder implements IUpdateEngine {
        private static final String DESCRIPTOR = "android.os.IUpdateEngine";

        /**
         * No onTransact is defined, so calls from another process reach Binder's default handling
         * and not these methods, unlike a generated AIDL Stub, which unpacks each transaction and
         * dispatches it.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IUpdateEngine asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A binder from another process gives null here, because no proxy is built, whereas a
            // generated AIDL Stub wraps such a binder in a Proxy.
            return local instanceof IUpdateEngine ? (IUpdateEngine) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
