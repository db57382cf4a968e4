package com.dorvovan.cameradecode.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The camera-decode service's scanner (AIDL-style binder interface).
 */
public interface RemoteScanner extends IInterface {

    void setConfig(Bundle config) throws RemoteException;

    /**
     * @param timeout  seconds
     * @param callback receives the scan result
     * @return 0 when the scan started
     */
    int startScan(int timeout, ScanCallback callback) throws RemoteException;

    void stopScan() throws RemoteException;

    abstract class STUB extends Binder implements RemoteScanner {
        private static final String DESCRIPTOR = "com.dorvovan.cameradecode.aidl.RemoteScanner";
        static final int TRANSACTION_setConfig = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_startScan = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_stopScan = IBinder.FIRST_CALL_TRANSACTION + 2;

        public STUB() {
            attachInterface(this, DESCRIPTOR);
        }

        public static RemoteScanner asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof RemoteScanner) {
                return (RemoteScanner) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_setConfig:
                    data.enforceInterface(DESCRIPTOR);
                    setConfig(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_startScan:
                    data.enforceInterface(DESCRIPTOR);
                    int timeout = data.readInt();
                    int result = startScan(timeout, ScanCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case TRANSACTION_stopScan:
                    data.enforceInterface(DESCRIPTOR);
                    stopScan();
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements RemoteScanner {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void setConfig(Bundle config) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (config != null) {
                        data.writeInt(1);
                        config.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_setConfig, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int startScan(int timeout, ScanCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(timeout);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_startScan, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stopScan() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_stopScan, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
