/*
 * Carries one-way notices that a clone package was installed or uninstalled, each holding only the
 * package name. The proxy sends the token and name with FLAG_ONEWAY and no reply parcel, so the
 * call returns without waiting for the receiver and nothing the receiver throws reaches the
 * sender. The stub checks the token, reads the name, calls the matching method and writes no
 * reply.
 */
package com.garritix.main.location.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback of the clone manager: told when a clone is installed or removed. Both calls are
 * one-way.
 */
public interface LocPackageObserver extends IInterface {
    void onPackageInstalled(String pkg) throws RemoteException;

    void onPackageUninstalled(String pkg) throws RemoteException;

    abstract class PackageObserverStub extends Binder implements LocPackageObserver {
        /**
         * Codes run consecutively from FIRST_CALL_TRANSACTION and must be the same in this stub
         * and its proxy.
         */
        static final int TRANSACTION_onPackageInstalled = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onPackageUninstalled = IBinder.FIRST_CALL_TRANSACTION + 1;
        private static final String DESCRIPTOR = "com.garritix.main.li.interfaces.ILocPackageObserver";

        public PackageObserverStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static LocPackageObserver asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A binder from this process yields the stub itself, so calls run directly on the
            // caller's thread without parceling.
            return local instanceof LocPackageObserver ? (LocPackageObserver) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onPackageInstalled:
                    // Each case checks the token itself, so unknown codes can fall through to
                    // super.onTransact without any data being read.
                    data.enforceInterface(DESCRIPTOR);
                    onPackageInstalled(data.readString());
                    return true;
                case TRANSACTION_onPackageUninstalled:
                    data.enforceInterface(DESCRIPTOR);
                    onPackageUninstalled(data.readString());
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements LocPackageObserver {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onPackageInstalled(String pkg) throws RemoteException {
                send(TRANSACTION_onPackageInstalled, pkg);
            }

            @Override
            public void onPackageUninstalled(String pkg) throws RemoteException {
                send(TRANSACTION_onPackageUninstalled, pkg);
            }

            private void send(int code, String pkg) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkg);
                    // The reply is null because a FLAG_ONEWAY transaction returns none; the
                    // finally block recycles the data parcel whether transact succeeds or throws.
                    remote.transact(code, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
