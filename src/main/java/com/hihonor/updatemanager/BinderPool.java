/*
 * Defines a Binder interface with one remote call that maps an int code to another IBinder, so a
 * single bound service can hand out several function binders. The nested stub receives
 * transactions on the service side and calls the abstract queryBinder, while the private proxy
 * marshals the same call from a client. asInterface chooses between the local object and a proxy
 * around a remote one. Both sides must agree on DESCRIPTOR and TRANSACTION_QUERY. A null-returning
 * implementation is also provided.
 */
package com.hihonor.updatemanager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder 连接池接口，按类型返回对应功能的 Binder
 */
public interface BinderPool extends IInterface {
    /**
     * The proxy writes this string as the interface token, and the stub checks it, so it must be
     * identical in both processes.
     */
    String DESCRIPTOR = "com.hihonor.updatemanager.IBinderPool";

    IBinder queryBinder(int binderCode) throws RemoteException;

    /**
     * BinderPool 的服务端存根
     */
    abstract class BinderPoolStub extends Binder implements BinderPool {
        static final int TRANSACTION_QUERY = IBinder.FIRST_CALL_TRANSACTION;

        /**
         * BinderPool 的客户端代理
         */
        private static class BinderPoolProxy implements BinderPool {
            private IBinder remote;

            BinderPoolProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public IBinder queryBinder(int binderCode) throws RemoteException {
                // Both parcels come from Parcel's pool and are recycled in the finally block even
                // when transact or readException throws. That is why the binder is read into a
                // local before recycling.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                IBinder binder;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(binderCode);
                    remote.transact(TRANSACTION_QUERY, data, reply, 0);
                    // This rethrows any exception the stub recorded in the reply header. It must
                    // run before readStrongBinder, because the reply begins with that header.
                    reply.readException();
                    binder = reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return binder;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }

        /**
         * 构造函数，绑定接口描述符
         */
        public BinderPoolStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * 将 IBinder 转换为 BinderPool 接口
         *
         * @param obj IBinder
         * @return BinderPool
         */
        public static BinderPool asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the stub's own process, this finds the stub itself, so calls run directly without
            // parceling. From another process it yields null, and a proxy wraps the binder.
            IInterface interface1 = obj.queryLocalInterface(DESCRIPTOR);
            if (interface1 != null && interface1 instanceof BinderPool) {
                return (BinderPool) interface1;
            }
            return new BinderPoolProxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Every call in the user transaction range must carry the DESCRIPTOR token. A mismatch
            // makes enforceInterface throw a SecurityException before any argument is read.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_QUERY) {
                // The code is read in the same order the proxy wrote it after the token. The reply
                // header is written before the binder, matching the proxy's readException followed
                // by readStrongBinder. A null binder is written and read back as null.
                IBinder binder = queryBinder(data.readInt());
                reply.writeNoException();
                reply.writeStrongBinder(binder);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /**
     * BinderPool 的空实现
     */
    public class EmptyBinderPool implements BinderPool {
        @Override
        public IBinder asBinder() {
            // Because asBinder returns null, this object has no binder to send across processes,
            // and queryBinder likewise yields null for every code.
            return null;
        }

        @Override
        public IBinder queryBinder(int binderCode) throws RemoteException {
            return null;
        }
    }
}
