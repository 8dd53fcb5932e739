// Stand-in for the phone vendor's security service binder interface
// hihonor.android.security.IHwSecurityService. The service is not present on this device: only a
// binder that implements the interface in this process is answered.
package hihonor.android.security;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IHwSecurityService extends IInterface {
    String DESCRIPTOR = "huawei.android.security.IHwSecurityService";

    IBinder querySecurityInterface(int pluginId) throws RemoteException;

    abstract class Stub extends android.os.Binder implements IHwSecurityService {
        /**
         * Unlike AIDL's Stub, none here calls attachInterface, and a remote binder gets null
         * rather than a proxy.
         */
        public static IHwSecurityService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IHwSecurityService ? (IHwSecurityService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
