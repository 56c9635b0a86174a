/*
 * A hand-written Binder contract for six calls, each with a transaction code counted up from
 * FIRST_CALL_TRANSACTION. The Proxy writes the interface token and arguments into a pooled parcel,
 * transacts synchronously, rethrows a reported exception through readException and reads the
 * result. The Stub's onTransact checks the token, reads the arguments in the same order, calls the
 * implementation and writes writeNoException before the result. Nullable parcelables go both ways
 * as a presence int plus body through writeTyped and readTyped.
 */
package com.garritix.main.location.interfaces;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.garritix.main.li.parcel.LocDownloadRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Binder contract of the engine's download service (server: DownloadManagerService, client:
 * DownloadRegistry). It remembers which clone asked for which system download, so that the
 * clones' queries and completion broadcasts can be told apart.
 */
public interface LocDownloadManager extends IInterface {
    /**
     * A binder forwarding every call to binder, with the service's own identity.
     */
    IBinder transformBinder(IBinder binder) throws RemoteException;

    /**
     * The intent a clone receiver (caller) gets for a system broadcast: DOWNLOAD_COMPLETE of a
     * download the user's clone asked for becomes DOWNLOAD_COMPLETED to the requesting class;
     * null when the broadcast is not for caller.
     */
    Intent resolveIntent(int userId, Intent intent, ComponentName caller) throws RemoteException;

    void cancelRequest(String apk) throws RemoteException;

    LocDownloadRequest getRequest(int userId, String notificationClass) throws RemoteException;

    /**
     * Records a clone's download request (its id, package and notification class).
     */
    void setRequest(int userId, LocDownloadRequest request) throws RemoteException;

    /**
     * Appends the user's requests to outRequests when the service's revision is newer than
     * lastRevision (the list comes back in the reply, as an AIDL "out" list); returns the
     * service's revision.
     */
    int fillRequests(int userId, int lastRevision, List<LocDownloadRequest> outRequests) throws RemoteException;

    abstract class LocDownloadManagerStub extends Binder implements LocDownloadManager {
        private static final String DESCRIPTOR = "com.garritix.main.li.interfaces.ILocDownloadManager";
        /**
         * Proxy and stub both switch on these codes; changing the order or the base changes the
         * wire protocol for both ends.
         */
        static final int TRANSACTION_transformBinder = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_resolveIntent = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_cancelRequest = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getRequest = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_setRequest = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_fillRequests = IBinder.FIRST_CALL_TRANSACTION + 5;

        public LocDownloadManagerStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * In the service's own process the implementation is returned directly, so its calls skip
         * parcels and return its objects as they are.
         */
        public static LocDownloadManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof LocDownloadManager) {
                return (LocDownloadManager) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * A nullable parcelable: a presence int, then the object.
         */
        static void writeTyped(Parcel p, Parcelable value) {
            if (value == null) {
                p.writeInt(0);
            } else {
                p.writeInt(1);
                value.writeToParcel(p, 0);
            }
        }

        /**
         * The counterpart of writeTyped: a leading 0 gives null without touching the creator, and
         * any other value reads the body.
         */
        static <T> T readTyped(Parcel p, Parcelable.Creator<T> creator) {
            return p.readInt() != 0 ? creator.createFromParcel(p) : null;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes not listed fall through to Binder's own handling.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_transformBinder: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder result = transformBinder(data.readStrongBinder());
                    reply.writeNoException();
                    reply.writeStrongBinder(result);
                    return true;
                }
                case TRANSACTION_resolveIntent: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    // Arguments are read in the order the proxy wrote them: user id, intent, then
                    // caller, each nullable.
                    Intent intent = readTyped(data, Intent.CREATOR);
                    ComponentName caller = readTyped(data, ComponentName.CREATOR);
                    Intent result = resolveIntent(userId, intent, caller);
                    reply.writeNoException();
                    writeTyped(reply, result);
                    return true;
                }
                case TRANSACTION_cancelRequest:
                    data.enforceInterface(DESCRIPTOR);
                    cancelRequest(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getRequest: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    LocDownloadRequest result = getRequest(userId, data.readString());
                    reply.writeNoException();
                    writeTyped(reply, result);
                    return true;
                }
                case TRANSACTION_setRequest: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    setRequest(userId, readTyped(data, LocDownloadRequest.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_fillRequests: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    int lastRevision = data.readInt();
                    // The out list starts empty and is filled by the implementation; the revision
                    // is written before the list, and the proxy reads them in that order.
                    List<LocDownloadRequest> out = new ArrayList<>();
                    int result = fillRequests(userId, lastRevision, out);
                    reply.writeNoException();
                    reply.writeInt(result);
                    // An empty list is written as a zero count, so the proxy then gets an empty
                    // list.
                    reply.writeTypedList(out);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements LocDownloadManager {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Takes ownership of data and recycles it in every case. On success the caller owns
             * the reply and must recycle it; on failure the reply is recycled here before the
             * exception is rethrown. readException turns an exception the service reported into
             * one thrown here.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // Flags 0 makes the call synchronous: the reply is filled before transact
                    // returns.
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
                return reply;
            }

            /**
             * Every request starts with the interface token, which the stub checks with
             * enforceInterface before reading anything else.
             */
            private static Parcel request() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public IBinder transformBinder(IBinder binder) throws RemoteException {
                Parcel data = request();
                data.writeStrongBinder(binder);
                Parcel reply = call(TRANSACTION_transformBinder, data);
                try {
                    return reply.readStrongBinder();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public Intent resolveIntent(int userId, Intent intent, ComponentName caller) throws RemoteException {
                Parcel data = request();
                data.writeInt(userId);
                writeTyped(data, intent);
                writeTyped(data, caller);
                Parcel reply = call(TRANSACTION_resolveIntent, data);
                try {
                    return readTyped(reply, Intent.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void cancelRequest(String apk) throws RemoteException {
                Parcel data = request();
                data.writeString(apk);
                // The reply holds only the no-exception header, so it is recycled at once.
                call(TRANSACTION_cancelRequest, data).recycle();
            }

            @Override
            public LocDownloadRequest getRequest(int userId, String notificationClass) throws RemoteException {
                Parcel data = request();
                data.writeInt(userId);
                data.writeString(notificationClass);
                Parcel reply = call(TRANSACTION_getRequest, data);
                try {
                    return readTyped(reply, LocDownloadRequest.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void setRequest(int userId, LocDownloadRequest request) throws RemoteException {
                Parcel data = request();
                data.writeInt(userId);
                writeTyped(data, request);
                call(TRANSACTION_setRequest, data).recycle();
            }

            @Override
            public int fillRequests(int userId, int lastRevision, List<LocDownloadRequest> outRequests) throws RemoteException {
                Parcel data = request();
                data.writeInt(userId);
                data.writeInt(lastRevision);
                Parcel reply = call(TRANSACTION_fillRequests, data);
                try {
                    int result = reply.readInt();
                    // The received requests are added to the caller's list rather than replacing
                    // it, as with an AIDL out list; with a null outRequests they are dropped,
                    // while the revision is still returned.
                    List<LocDownloadRequest> out = reply.createTypedArrayList(LocDownloadRequest.CREATOR);
                    if (outRequests != null && out != null) {
                        outRequests.addAll(out);
                    }
                    return result;
                } finally {
                    reply.recycle();
                }
            }
        }
    }
}
