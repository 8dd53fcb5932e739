// Stand-in for the update-center system service's binder interface honor.updatecenter.IUpdateCenter
// (privileged file operations on update data). The service itself stands in as
// UpdateCenterStandIn, registered under "update.center"; only a binder in this process is answered.
package honor.updatecenter;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IUpdateCenter extends IInterface {
    String DESCRIPTOR = "honor.updatecenter.IUpdateCenter";

    int changeOwner(String path, PermissionIUpdate permission) throws RemoteException;

    int deleteFileDir(String path) throws RemoteException;

    int saveParaChangeLog(String paraName, String changeLog) throws RemoteException;

    int startRemovePara(String paraName, String paraInfo) throws RemoteException;

    int startUpdateParaZip(String zipPath, String paraName, String paraInfo) throws RemoteException;

    /**
     * Unlike AIDL's Stub, this one calls no attachInterface, overrides no onTransact, and gives
     * remote binders null rather than a proxy.
     */
    abstract class Stub extends android.os.Binder implements IUpdateCenter {
        public static IUpdateCenter asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IUpdateCenter ? (IUpdateCenter) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
