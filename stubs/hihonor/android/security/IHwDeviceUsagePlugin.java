// Stand-in for the phone vendor's device-usage plugin binder interface
// hihonor.android.security.IHwDeviceUsagePlugin (device activation state). Only a binder that
// implements the interface in this process is answered.
package hihonor.android.security;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IHwDeviceUsagePlugin extends IInterface {
    String DESCRIPTOR = "huawei.android.security.IHwDeviceUsagePlugin";

    boolean isDeviceActivated() throws RemoteException;

    int getDeviceActivatedTime() throws RemoteException;

    abstract class Stub extends android.os.Binder implements IHwDeviceUsagePlugin {
        /**
         * Unlike AIDL's Stub, this one calls no attachInterface, and remote binders get null, not
         * a proxy.
         */
        public static IHwDeviceUsagePlugin asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IHwDeviceUsagePlugin ? (IHwDeviceUsagePlugin) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
