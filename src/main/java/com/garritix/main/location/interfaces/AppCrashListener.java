/*
 * A hand-written Binder interface with the single call onAppCrash. asInterface returns the local
 * object when the binder is in this process and otherwise a proxy that sends the package name and
 * message one-way. The stub's onTransact reads the two strings in the same order and calls the
 * implementation, also answering descriptor queries.
 */
package com.garritix.main.location.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback told when a cloned app crashes (one-way).
 */
public interface AppCrashListener extends IInterface {
    void onAppCrash(String packageName, String message) throws RemoteException;

    abstract class AppCrashListenerBinder extends Binder implements AppCrashListener {
        /**
         * The proxy and the stub both use this code, so the two ends must agree on it.
         */
        static final int TRANSACTION_onAppCrash = IBinder.FIRST_CALL_TRANSACTION;
        /**
         * Written as the interface token by the proxy and checked by enforceInterface in the stub;
         * both ends must use the same string.
         */
        private static final String DESCRIPTOR = "com.garritix.main.li.interfaces.IAppCrashListener";

        public AppCrashListenerBinder() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AppCrashListener asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof AppCrashListener) {
                return (AppCrashListener) local;
            }
            return new AppCrashListener() {
                @Override
                public IBinder asBinder() {
                    return binder;
                }

                @Override
                public void onAppCrash(String packageName, String message) throws RemoteException {
                    Parcel data = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        data.writeString(packageName);
                        data.writeString(message);
                        // FLAG_ONEWAY with a null reply: the call returns without waiting, and
                        // nothing the receiver throws comes back to the caller.
                        binder.transact(TRANSACTION_onAppCrash, data, null, IBinder.FLAG_ONEWAY);
                    } finally {
                        data.recycle();
                    }
                }
            };
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onAppCrash) {
                data.enforceInterface(DESCRIPTOR);
                // Reads package name then message, the order the proxy wrote them; as the call is
                // one-way, nothing goes into the reply.
                onAppCrash(data.readString(), data.readString());
                return true;
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                // Answers getInterfaceDescriptor with this interface's descriptor.
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
