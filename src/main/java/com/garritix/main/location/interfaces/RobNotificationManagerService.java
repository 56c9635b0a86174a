/*
 * Declares the binder calls through which clones post, look up and cancel notifications, with a
 * stub that unpacks them and a proxy that packs them. Nullable parcelables (Notification,
 * ComponentName and the LocNotificationRecord results) travel behind an int presence flag.
 * writeTyped writes that flag and readTyped reads it, and both sides share these helpers. Four
 * calls answer with a record and two answer with nothing. The stub sends the record calls through
 * one shared reply path, and the proxy's call reads the record only when asked to. The field order
 * each proxy method writes must match the order its stub case reads.
 */
package com.garritix.main.location.interfaces;

import android.app.Notification;
import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.garritix.main.li.parcel.LocNotificationRecord;

/**
 * Binder contract of the engine's notification service (server: NotificationService, client:
 * NotificationClient, key Context.NOTIFICATION_SERVICE in the service registry). A clone's
 * notification, keyed by (user, package, id, tag), is posted by the host under the id and tag of
 * its record.
 */
public interface RobNotificationManagerService extends IInterface {

    /**
     * The clone's own id and tag of the host notification (id, tag) of packageName, or null.
     */
    LocNotificationRecord findNotificationRecord(int id, String tag, String packageName) throws RemoteException;

    /**
     * The record (host id and tag) the clone's notification is posted under. caller is the
     * clone's foreground service owning it, or null; the service itself posts owned ones.
     */
    LocNotificationRecord postNotification(int userId, String pkg, int id, String tag, Notification notification,
            ComponentName caller, IBinder callerBinder) throws RemoteException;

    /**
     * The record of the clone's notification, forgotten (it is being cancelled); null when
     * unknown or still owned by a foreground service.
     */
    LocNotificationRecord queryNotification(int userId, String pkg, int id, String tag) throws RemoteException;

    /**
     * Cancels the package's notifications: all of them when enabled, else those no foreground
     * service owns.
     */
    void setNotificationEnabled(int userId, String pkg, boolean enabled) throws RemoteException;

    /**
     * With enabled, cancels the notification the component (a foreground service) owns.
     */
    void setListenerEnabled(int userId, ComponentName component, boolean enabled) throws RemoteException;

    /**
     * The record of the tapped notification, forgotten when it is auto-cancel.
     */
    LocNotificationRecord removeAutoCancelled(int userId, String pkg, int id, String tag) throws RemoteException;

    abstract class Stub extends Binder implements RobNotificationManagerService {
        private static final String DESCRIPTOR = "com.garritix.main.li.interfaces.IRobNotificationManager";
        /**
         * Six codes run consecutively from FIRST_CALL_TRANSACTION, and onTransact checks them with
         * one range test. A new call should take the next number and widen that test.
         */
        static final int TRANSACTION_findNotificationRecord = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_postNotification = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_queryNotification = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_setNotificationEnabled = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_setListenerEnabled = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_removeAutoCancelled = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static RobNotificationManagerService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof RobNotificationManagerService) {
                return (RobNotificationManagerService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Writes 0 for null, or 1 followed by the object's own fields. readTyped reverses this, so
         * a null Notification, ComponentName or record comes back as null.
         */
        static void writeTyped(Parcel p, Parcelable value) {
            if (value == null) {
                p.writeInt(0);
            } else {
                p.writeInt(1);
                value.writeToParcel(p, 0);
            }
        }

        static <T> T readTyped(Parcel p, Parcelable.Creator<T> creator) {
            return p.readInt() != 0 ? creator.createFromParcel(p) : null;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the six calls go to Binder's default handling before the token is
            // checked or any data is read.
            if (code < TRANSACTION_findNotificationRecord || code > TRANSACTION_removeAutoCancelled) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            // Stays null when the called method found nothing. It is then sent as a 0 flag, and
            // the proxy returns null.
            LocNotificationRecord result = null;
            switch (code) {
                case TRANSACTION_findNotificationRecord: {
                    int id = data.readInt();
                    String tag = data.readString();
                    // The wire order here is id, tag, then package name, unlike the userId, pkg,
                    // id, tag layout of the other keyed calls.
                    result = findNotificationRecord(id, tag, data.readString());
                    break;
                }
                case TRANSACTION_postNotification: {
                    int userId = data.readInt();
                    String pkg = data.readString();
                    int id = data.readInt();
                    String tag = data.readString();
                    Notification notification = readTyped(data, Notification.CREATOR);
                    ComponentName caller = readTyped(data, ComponentName.CREATOR);
                    // The caller's binder is read last, matching the proxy, which writes it after
                    // the flagged ComponentName; it may be null.
                    result = postNotification(userId, pkg, id, tag, notification, caller, data.readStrongBinder());
                    break;
                }
                // Both calls send the same four-field key and differ only in the code, which
                // decides which method runs.
                case TRANSACTION_queryNotification:
                case TRANSACTION_removeAutoCancelled: {
                    int userId = data.readInt();
                    String pkg = data.readString();
                    int id = data.readInt();
                    String tag = data.readString();
                    result = code == TRANSACTION_queryNotification ? queryNotification(userId, pkg, id, tag)
                            : removeAutoCancelled(userId, pkg, id, tag);
                    break;
                }
                // The two setter cases reply without a record and return early, so the shared
                // record write below never runs for them.
                case TRANSACTION_setNotificationEnabled: {
                    int userId = data.readInt();
                    String pkg = data.readString();
                    setNotificationEnabled(userId, pkg, data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setListenerEnabled: {
                    int userId = data.readInt();
                    ComponentName component = readTyped(data, ComponentName.CREATOR);
                    setListenerEnabled(userId, component, data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Reached only by the four record-returning cases. The reply holds the no-exception
            // marker followed by the flagged record.
            reply.writeNoException();
            writeTyped(reply, result);
            return true;
        }

        private static class Proxy implements RobNotificationManagerService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private static Parcel request() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /**
             * Sends data; the reply's record when withRecord, else null.
             */
            private LocNotificationRecord call(int code, Parcel data, boolean withRecord) throws RemoteException {
                // Both parcels are recycled here because any wanted record is read before
                // returning. The setters pass false for withRecord and get null back.
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return withRecord ? readTyped(reply, LocNotificationRecord.CREATOR) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Builds the shared key layout of userId, pkg, id and tag used by postNotification,
             * queryNotification and removeAutoCancelled. postNotification appends its further
             * fields after it.
             */
            private static Parcel keyRequest(int userId, String pkg, int id, String tag) {
                Parcel data = request();
                data.writeInt(userId);
                data.writeString(pkg);
                data.writeInt(id);
                data.writeString(tag);
                return data;
            }

            @Override
            public LocNotificationRecord findNotificationRecord(int id, String tag, String packageName) throws RemoteException {
                Parcel data = request();
                data.writeInt(id);
                data.writeString(tag);
                data.writeString(packageName);
                return call(TRANSACTION_findNotificationRecord, data, true);
            }

            @Override
            public LocNotificationRecord postNotification(int userId, String pkg, int id, String tag, Notification notification,
                    ComponentName caller, IBinder callerBinder) throws RemoteException {
                Parcel data = keyRequest(userId, pkg, id, tag);
                writeTyped(data, notification);
                writeTyped(data, caller);
                // Written after the two flagged parcelables, in the order the stub reads them; a
                // null binder is read back as null.
                data.writeStrongBinder(callerBinder);
                return call(TRANSACTION_postNotification, data, true);
            }

            @Override
            public LocNotificationRecord queryNotification(int userId, String pkg, int id, String tag) throws RemoteException {
                return call(TRANSACTION_queryNotification, keyRequest(userId, pkg, id, tag), true);
            }

            @Override
            public void setNotificationEnabled(int userId, String pkg, boolean enabled) throws RemoteException {
                Parcel data = request();
                data.writeInt(userId);
                data.writeString(pkg);
                // Booleans travel as int 1 or 0, and the stub treats any nonzero value as true.
                data.writeInt(enabled ? 1 : 0);
                call(TRANSACTION_setNotificationEnabled, data, false);
            }

            @Override
            public void setListenerEnabled(int userId, ComponentName component, boolean enabled) throws RemoteException {
                Parcel data = request();
                data.writeInt(userId);
                writeTyped(data, component);
                data.writeInt(enabled ? 1 : 0);
                call(TRANSACTION_setListenerEnabled, data, false);
            }

            @Override
            public LocNotificationRecord removeAutoCancelled(int userId, String pkg, int id, String tag) throws RemoteException {
                return call(TRANSACTION_removeAutoCancelled, keyRequest(userId, pkg, id, tag), true);
            }
        }
    }
}
