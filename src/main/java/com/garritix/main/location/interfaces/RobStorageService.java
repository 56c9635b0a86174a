/*
 * Declares a binder key/value store addressed by key and user id, with a stub that unpacks calls
 * and a proxy that packs them. Each request carries the token, then the key, then userId. The two
 * put calls add the value after these, while getString and containsKey send nothing more. The
 * proxy sends all four calls through one call method. That method chooses how to write the value
 * from its type and the call code, and returns the checked reply for the caller to read and
 * recycle.
 */
package com.garritix.main.location.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract of the engine's per-user key/value store (server: ConfigService, key
 * SERVICE in the service registry).
 */
public interface RobStorageService extends IInterface {
    String SERVICE = "config";

    void putString(String key, int userId, String value) throws RemoteException;

    String getString(String key, int userId) throws RemoteException;

    void putBoolean(String key, int userId, boolean value) throws RemoteException;

    /**
     * The key's boolean (true for a key never set).
     */
    boolean containsKey(String key, int userId) throws RemoteException;

    abstract class Stub extends Binder implements RobStorageService {
        private static final String DESCRIPTOR = "com.garritix.main.li.interfaces.IRobStorageService";
        /**
         * Codes run consecutively from FIRST_CALL_TRANSACTION and must be the same on the stub and
         * proxy sides.
         */
        static final int TRANSACTION_putString = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getString = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_putBoolean = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_containsKey = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static RobStorageService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof RobStorageService) {
                return (RobStorageService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Unmatched codes go to Binder's default handling, and each matched case checks the
            // token before reading anything.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_putString: {
                    data.enforceInterface(DESCRIPTOR);
                    String key = data.readString();
                    int userId = data.readInt();
                    putString(key, userId, data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getString: {
                    data.enforceInterface(DESCRIPTOR);
                    String key = data.readString();
                    // The key is read before userId, in the order the proxy writes them; a null
                    // result is written as a null string.
                    String result = getString(key, data.readInt());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_putBoolean: {
                    data.enforceInterface(DESCRIPTOR);
                    String key = data.readString();
                    int userId = data.readInt();
                    // Any nonzero int is read as true; the proxy sends 1 or 0.
                    putBoolean(key, userId, data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_containsKey: {
                    data.enforceInterface(DESCRIPTOR);
                    String key = data.readString();
                    boolean result = containsKey(key, data.readInt());
                    reply.writeNoException();
                    // The answer goes back as int 1 or 0, and the proxy turns any nonzero value
                    // back into true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements RobStorageService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Sends key, userId and the value (a String for putString, a Boolean for putBoolean)
             * and returns the checked reply.
             */
            private Parcel call(int code, String key, int userId, Object value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(key);
                    data.writeInt(userId);
                    // The code test lets putString send a null value: null is not an instance of
                    // String, yet the stub still expects a string slot after userId. For example,
                    // putString(key, 0, null) writes a null string here, while getString, whose
                    // value is also null, writes nothing after userId.
                    if (value instanceof String || code == TRANSACTION_putString) {
                        data.writeString((String) value);
                    } else if (value instanceof Boolean) {
                        // putBoolean's argument arrives autoboxed as a Boolean and is sent as int
                        // 1 or 0.
                        data.writeInt((Boolean) value ? 1 : 0);
                    }
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    // On failure the reply is recycled before the exception is rethrown; on
                    // success the caller owns it. The finally block recycles data in every case.
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void putString(String key, int userId, String value) throws RemoteException {
                // The putString reply holds only the no-exception marker, so it is recycled
                // unread.
                call(TRANSACTION_putString, key, userId, value).recycle();
            }

            @Override
            public String getString(String key, int userId) throws RemoteException {
                Parcel reply = call(TRANSACTION_getString, key, userId, null);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void putBoolean(String key, int userId, boolean value) throws RemoteException {
                call(TRANSACTION_putBoolean, key, userId, value).recycle();
            }

            @Override
            public boolean containsKey(String key, int userId) throws RemoteException {
                Parcel reply = call(TRANSACTION_containsKey, key, userId, null);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }
        }
    }
}
