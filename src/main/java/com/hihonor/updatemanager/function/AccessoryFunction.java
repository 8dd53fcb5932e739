/*
 * Defines a Binder interface through which a client asks another process to search for
 * accessories, start or cancel accessory installs, check install files and register callbacks. A
 * client gets an AccessoryFunction from asInterface. Across processes that is a Proxy, which
 * writes the interface token and the arguments into a Parcel, sends it under a numbered
 * transaction code and reads back the status and any result. Stub.onTransact on the serving side
 * reads the same values in the same order and calls the abstract methods, which a subclass
 * supplies. ParcelHelper holds the null-marker encoding used for the install bean and the
 * accessory list, and DefaultImpl is a do-nothing implementation.
 */
package com.hihonor.updatemanager.function;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.hihonor.accessory.AccessoryInfo;
import com.hihonor.accessory.install.AccCommunicationCallback;
import com.hihonor.accessory.install.AccGetDeviceInfoCallback;
import com.hihonor.accessory.install.AccInstallCallback;
import com.hihonor.accessory.install.GetDeviceVersionInfoCallback;
import com.hihonor.accessory.install.bean.AccInstallInputBean;
import com.hihonor.searchmodule.SearchListener;

import java.util.List;

public interface AccessoryFunction extends IInterface {
    /**
     * Every Proxy call writes this string as the interface token, and Stub checks it with
     * enforceInterface. Both processes must use the same value or every call is rejected.
     */
    String DESCRIPTOR = "com.hihonor.updatemanager.function.IAccessoryFunction";

    /**
     * The reply carries only the exception status and no return value.
     */
    void searchAccessories(List<AccessoryInfo> accessoryInfoList, SearchListener searchListener) throws RemoteException;

    void setInstallCallback(AccCommunicationCallback callback) throws RemoteException;

    /**
     * Across the Binder the boolean travels as an int, 1 or 0.
     */
    boolean checkInstallFile(String sourcePath, long checkSize) throws RemoteException;

    /**
     * 安装状态的检查
     * 参数:配件sn
     */
    boolean isAccessoryInstalled(String s) throws RemoteException;

    /**
     * 查询状态
     * 参数:配件sn
     */
    boolean isInstalling(String s) throws RemoteException;

    /**
     * 监听进度的添加
     */
    void setProgressListener(String sn, GetDeviceVersionInfoCallback callback) throws RemoteException;

    /** 开始安装的接口 */
    void startInstall(String sn, int accInstallType, AccGetDeviceInfoCallback palmSN) throws RemoteException;

    /**
     * The int the server returns is written after the exception status and read back as is by the
     * Proxy. DefaultImpl answers 0.
     */
    int installAccessory(AccInstallInputBean accInstallInputBean, AccInstallCallback accInstallCallback) throws RemoteException;

    void cancelInstall(String s) throws RemoteException;

    /**
     * Serving-side base class: a concrete subclass implements the methods, and Binder delivers
     * incoming calls to onTransact.
     */
    abstract class Stub extends Binder implements AccessoryFunction {
        /**
         * These codes must stay equal to the literal case labels in onTransact, because the Proxy
         * sends the constants but the switch matches on the numbers.
         */
        static final int TRANSACTION_searchAccessories = 1;
        static final int TRANSACTION_startInstall = 2;
        static final int TRANSACTION_installAccessory = 3;
        static final int TRANSACTION_cancelInstall = 4;
        static final int TRANSACTION_setInstallCallback = 5;
        static final int TRANSACTION_checkInstallFile = 6;
        static final int TRANSACTION_isAccessoryInstalled = 7;
        static final int TRANSACTION_isInstalling = 8;
        static final int TRANSACTION_setProgressListener = 9;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface can return it to
            // a caller in the same process.
            this.attachInterface( this, AccessoryFunction.DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder whose local interface is an AccessoryFunction is
         * returned directly, so calls in the same process skip marshalling. Any other binder is
         * wrapped in a new Proxy.
         */
        public static AccessoryFunction asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface iInterface = binder.queryLocalInterface(AccessoryFunction.DESCRIPTOR);
                return  (iInterface == null || !(iInterface instanceof AccessoryFunction)) ? new AccessoryFunction.Stub.Proxy(binder) : (AccessoryFunction) iInterface ;

            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes from 1 to 16777215 are the user call range, so the caller's token is checked
            // before any argument is read. The descriptor query below lies outside this range and
            // needs no token.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(AccessoryFunction.DESCRIPTOR);
            }
            switch (code) {
                // The read order must match what Proxy.searchAccessories writes: the accessory
                // list first, then the listener binder.
                case 1:
                    // Reads a count, where -1 means a null list, then for each entry a marker int
                    // followed by the item when the marker is nonzero. This is the format
                    // ParcelHelper.writeParcelableList produces.
                    List<AccessoryInfo> list = data.createTypedArrayList(AccessoryInfo.CREATOR);
                    SearchListener searchListener = SearchListener.Stub.asInterface(data.readStrongBinder());
                    searchAccessories(list,searchListener);
                    reply.writeNoException();
                    return true;
                case 2:
                    String sn = data.readString();
                    int accInstallType = data.readInt();
                    // The callback binder is turned back into an interface with its own
                    // Stub.asInterface, so the server can call back into the client.
                    AccGetDeviceInfoCallback getDeviceInfoCallback = AccGetDeviceInfoCallback.Stub.asInterface(data.readStrongBinder());
                    startInstall(sn,accInstallType,getDeviceInfoCallback);
                    reply.writeNoException();
                    return true;
                case 3:
                    // Reads a marker int first, so a null bean sent by the client arrives as null.
                    AccInstallInputBean accInstallInputBean = (AccInstallInputBean) ParcelHelper.readParcelableValue(data, AccInstallInputBean.CREATOR);
                    AccInstallCallback accInstallCallback = AccInstallCallback.Stub.asInterface(data.readStrongBinder());
                    int r = installAccessory(accInstallInputBean,accInstallCallback);
                    reply.writeNoException();
                    // The result follows the exception status, which is the order
                    // Proxy.installAccessory reads them.
                    reply.writeInt(r);
                    return true;
                case 4:
                    String paramString = data.readString();
                    cancelInstall(paramString);
                    reply.writeNoException();
                    return true;
                case 5:
                    AccCommunicationCallback callback = AccCommunicationCallback.Stub.asInterface(data.readStrongBinder());
                    setInstallCallback(callback);
                    reply.writeNoException();
                    return true;
                case 6:
                    String filePath = data.readString();
                    // Read as a long because Proxy.checkInstallFile writes checkSize with
                    // writeLong; reading an int here would shift every later value.
                    long requiredSpaceInMB = data.readLong();
                    boolean res = checkInstallFile(filePath,requiredSpaceInMB);
                    reply.writeNoException();
                    // For example, true goes out as 1, and the Proxy's readInt() != 0 turns it
                    // back into true.
                    reply.writeInt((res)?1:0);
                    return true;
                case 7:
                    String sn2 = data.readString();
                    boolean res2 = isAccessoryInstalled(sn2);
                    reply.writeNoException();
                    reply.writeInt((res2)?1:0);
                    return true;
                case 8:
                    String sn3 = data.readString();
                    boolean res3 = isInstalling(sn3);
                    reply.writeNoException();
                    reply.writeInt((res3)?1:0);
                    return true;
                case 9:
                    String sn4 = data.readString();
                    GetDeviceVersionInfoCallback callback2 = GetDeviceVersionInfoCallback.Stub.asInterface(data.readStrongBinder());
                    setProgressListener(sn4,callback2);
                    reply.writeNoException();
                    return true;
                // The Binder interface query is answered with the descriptor alone and no
                // exception header.
                case 1598968902:
                    reply.writeString(AccessoryFunction.DESCRIPTOR);
                    return true;
            }
            // Codes this switch does not handle go to Binder's own handling.
            return super.onTransact(code,data,reply,flags);
        }

        @Override
        public IBinder asBinder() {
            return  this;
        }

        private static class Proxy implements AccessoryFunction {
            /**
             * Binder of the serving process, given by asInterface and returned from asBinder.
             */
            private IBinder remote;
            Proxy(IBinder binder) {
                this.remote = binder;
            }
            @Override
            public IBinder asBinder() {
                return  this.remote;
            }

            public String getInterfaceDescriptor() {
                return AccessoryFunction.DESCRIPTOR;
            }

            @Override
            public void searchAccessories(List<AccessoryInfo> accessoryInfoList,
                                          SearchListener searchListener) throws RemoteException {
                // Two pooled parcels per call: one carries the arguments and one receives the
                // reply.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(AccessoryFunction.DESCRIPTOR);
                    // A list of two items with the second null is written as 2, then 1 and the
                    // first item, then 0.
                    ParcelHelper.writeParcelableListValue(_data, accessoryInfoList, 0);
                    _data.writeStrongInterface(searchListener);
                    // Flag 0 makes this a two-way call, so the thread waits until the server's
                    // onTransact returns.
                    remote.transact(Stub.TRANSACTION_searchAccessories, _data, _reply, 0);
                    // Rethrows any exception the server wrote into the reply. If the status is
                    // clean, it moves past the status so that later reads see the result.
                    _reply.readException();
                } finally {
                    // Runs in finally so both parcels go back to the pool even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setInstallCallback(AccCommunicationCallback accCommunicationCallback)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(AccessoryFunction.DESCRIPTOR);
                    _data.writeStrongInterface(accCommunicationCallback);
                    remote.transact(Stub.TRANSACTION_setInstallCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean checkInstallFile(String sourcePath, long checkSize) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(AccessoryFunction.DESCRIPTOR);
                    _data.writeString(sourcePath);
                    _data.writeLong(checkSize);
                    remote.transact(Stub.TRANSACTION_checkInstallFile, _data, _reply, 0);
                    _reply.readException();
                    // Any nonzero int means true; the Stub writes only 1 or 0.
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isAccessoryInstalled(String s) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(AccessoryFunction.DESCRIPTOR);
                    _data.writeString(s);
                    remote.transact(Stub.TRANSACTION_isAccessoryInstalled, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isInstalling(String accessorySn) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(AccessoryFunction.DESCRIPTOR);
                    _data.writeString(accessorySn);
                    remote.transact(Stub.TRANSACTION_isInstalling, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setProgressListener(String sn, GetDeviceVersionInfoCallback callback)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(AccessoryFunction.DESCRIPTOR);
                    _data.writeString(sn);
                    _data.writeStrongInterface(callback);
                    remote.transact(Stub.TRANSACTION_setProgressListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            @Override
            public void startInstall(String sn, int accInstallType,
                                     AccGetDeviceInfoCallback accInstallInputBean) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(AccessoryFunction.DESCRIPTOR);
                    _data.writeString(sn);
                    _data.writeInt(accInstallType);
                    // The callback binder goes third, after the sn string and the install type,
                    // matching the reads in case 2 of onTransact.
                    _data.writeStrongInterface(accInstallInputBean);
                    remote.transact(Stub.TRANSACTION_startInstall, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public int installAccessory(AccInstallInputBean accInstallInputBean, AccInstallCallback accInstallCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(AccessoryFunction.DESCRIPTOR);
                    // Writes marker 1 and then the bean, or only 0 when the bean is null.
                    ParcelHelper.writeParcelableValue(_data, accInstallInputBean, 0);
                    _data.writeStrongInterface(accInstallCallback);
                    remote.transact(Stub.TRANSACTION_installAccessory, _data, _reply, 0);
                    _reply.readException();
                    // Read after readException, so a failure on the server side throws rather than
                    // returning a stale value.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void cancelInstall(String paramString) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(AccessoryFunction.DESCRIPTOR);
                    _data.writeString(paramString);
                    remote.transact(Stub.TRANSACTION_cancelInstall, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Encoding used on both sides for nullable Parcelables: an int marker, 1 for present and 0 for
     * null, before each object, plus -1 as the count of a null list.
     */
    static class ParcelHelper {
        private static <T> T readNullableParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
            // Reads the marker int: if it is nonzero the creator builds the object from the
            // following bytes; if it is 0 the result is null and nothing more is consumed.
            return (T) (parcel.readInt() != 0 ? creator.createFromParcel(parcel) : null);
        }

        /**
         * A null list is written as the single int -1. Otherwise the size comes first and each
         * element is written with its own marker, so null entries are kept.
         */
        private static <T extends Parcelable> void writeParcelableList(Parcel parcel, List<T> list, int flag) {
            if (list == null) {
                parcel.writeInt(-1);
            } else {
                int size = list.size();
                parcel.writeInt(size);

                for(int i = 0; i < size; ++i) {
                    writeNullableParcelable(parcel, list.get(i), flag);
                }

            }
        }

        /**
         * The flag is passed unchanged to writeToParcel; every caller in this interface passes 0.
         */
        private  static  <T extends Parcelable> void writeNullableParcelable(Parcel parcel, T parcelable, int flag) {
            if (parcelable != null) {
                parcel.writeInt(1);
                parcelable.writeToParcel(parcel, flag);
            } else {
                parcel.writeInt(0);
            }

        }

        /**
         * Accepts a raw Creator and returns Object, so the caller casts the result to the type
         * that creator produces.
         */
        static Object readParcelableValue(Parcel parcel, Parcelable.Creator creator) {
            return readNullableParcelable(parcel, creator);
        }

        static void writeParcelableListValue(Parcel parcel, List list, int flag) {
            writeParcelableList(parcel, list, flag);
        }

        static void writeParcelableValue(Parcel parcel, Parcelable parcelable, int flag) {
            writeNullableParcelable(parcel, parcelable, flag);
        }
    }

    /**
     * Methods do nothing and answer false, 0 or null. No Binder backs it, so asBinder returns
     * null.
     */
    class DefaultImpl implements AccessoryFunction {
        @Override
        public void searchAccessories(List<AccessoryInfo> accessoryInfoList,
                                     SearchListener searchListener) throws RemoteException {

        }

        @Override
        public void setInstallCallback(AccCommunicationCallback accCommunicationCallback)
                throws RemoteException {

        }

        @Override
        public boolean checkInstallFile(String sourcePath, long checkSize) throws RemoteException {
            return false;
        }

        @Override
        public boolean isAccessoryInstalled(String s) throws RemoteException {
            return false;
        }

        @Override
        public boolean isInstalling(String s) throws RemoteException {
            return false;
        }

        @Override
        public void setProgressListener(String sn, GetDeviceVersionInfoCallback callback)
                throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            // Null because no Binder object stands behind this implementation.
            return null;
        }

        @Override
        public void startInstall(String sn, int accInstallType,
                                 AccGetDeviceInfoCallback accInstallInputBean) throws RemoteException {

        }

        @Override
        public int installAccessory(AccInstallInputBean accInstallInputBean, AccInstallCallback accInstallCallback) throws RemoteException {
            return 0;
        }

        @Override
        public void cancelInstall(String s) throws RemoteException {

        }
    }
}
