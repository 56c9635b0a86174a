/*
 * Declares a Binder interface of thirty calls, with the Stub and Proxy that carry them between
 * processes. A caller gets a ClientManager from Stub.asInterface. In the same process that is the
 * Stub subclass itself; otherwise it is a Proxy that writes the descriptor token and the arguments
 * into a Parcel and sends them under a fixed transaction code. Stub.onTransact checks the token,
 * reads the arguments back, calls the implementation, and writes an exception header followed by
 * any result. Nullable parcelables travel behind an int presence marker, booleans travel as ints,
 * and observers travel as strong binders that are wrapped again on the receiving side.
 */
package com.garritix.main.location.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.garritix.main.li.parcel.LocInstallResult;
import com.garritix.main.li.parcel.LocInstalledApk;
import com.garritix.main.li.parcel.LocStacktraceElement;

import java.util.List;

/**
 * Binder contract for the client manager. Each method maps to one transaction code, and its
 * arguments go on the wire in declaration order. Stub (the receiving side) and Proxy (the calling
 * side) must read and write them in exactly the same order. Every call except setEnabledAsync
 * blocks until the remote side replies.
 */
public interface ClientManager extends IInterface {
    /**
     * Wire layout is the package string alone, and the reply holds only the exception header.
     */
    void removeApp(String pkg) throws RemoteException;

    /**
     * Sends nothing but the interface token and gets back only the exception header.
     */
    void shutdown() throws RemoteException;

    /**
     * The uid int is written before the package string. The boolean result comes back as an int,
     * and the proxy reads any non-zero value as true.
     */
    boolean isAllowed(int uid, String pkg) throws RemoteException;

    /**
     * The array crosses through writeIntArray and createIntArray, so a null array returned by the
     * implementation reaches the caller as null, not as an empty array.
     */
    int[] getPids(String pkg) throws RemoteException;

    /**
     * Here pkg precedes userId, while setEnabled, isRunning and isSuspended put userId first, so
     * each Proxy method and its Stub case must keep their own order. A null result is sent as a 0
     * marker and returned as null.
     */
    LocInstalledApk getInstalledApk(String pkg, int userId) throws RemoteException;

    void clearData(String pkg) throws RemoteException;

    /**
     * The result is null whenever the remote side replies with a 0 marker instead of a parceled
     * LocInstallResult.
     */
    LocInstallResult installApp(String path, int flags) throws RemoteException;

    /**
     * Same arguments as setEnabledAsync, but sent with a reply parcel, so any exception the remote
     * side reports is rethrown to the caller by readException.
     */
    void setEnabled(int userId, String pkg, boolean enable) throws RemoteException;

    boolean isRunning(int userId, String pkg) throws RemoteException;

    boolean isLocked(String pkg) throws RemoteException;

    /**
     * The flag is sent as 1 or 0, and the implementation's boolean comes back encoded the same
     * way.
     */
    boolean setSilent(String pkg, boolean silent) throws RemoteException;

    /**
     * The list is written with writeTypedList and rebuilt with createTypedArrayList and
     * LocInstalledApk.CREATOR, so the caller gets a newly built list, or null if the
     * implementation returned null.
     */
    List<LocInstalledApk> listInstalledApks(int userId) throws RemoteException;

    /**
     * Package string first, then the user int, the reverse of isRunning and isSuspended.
     */
    boolean hasAccess(String pkg, int userId) throws RemoteException;

    /**
     * Both arguments are plain ints, so swapping their order on one side would still parse without
     * error but would hand each value to the wrong parameter.
     */
    List<LocInstalledApk> listInstalledApksFrom(int userId, int source) throws RemoteException;

    /**
     * Returns a bare int read right after the exception header, with no presence marker.
     */
    int getCount() throws RemoteException;

    boolean isRegistered(String pkg) throws RemoteException;

    /**
     * A single int argument and no result.
     */
    void stopTask(int taskId) throws RemoteException;

    int getState() throws RemoteException;

    boolean isSuspended(int userId, String pkg) throws RemoteException;

    int getMode() throws RemoteException;

    /**
     * The observer crosses as the strong binder from its asBinder(), and the Stub side wraps it
     * with LocPackageObserver.PackageObserverStub.asInterface, so calls made on it reach the
     * registering process.
     */
    void registerListener(LocPackageObserver observer) throws RemoteException;

    /**
     * Same transport as registerListener, but the binder is wrapped with Observer.Stub.asInterface
     * and sent under its own code.
     */
    void registerObserver(Observer observer) throws RemoteException;

    void unregisterListener(LocPackageObserver observer) throws RemoteException;

    /**
     * The returned observer is sent as a binder and wrapped again with Observer.Stub.asInterface
     * on the calling side.
     */
    Observer getService() throws RemoteException;

    void refresh() throws RemoteException;

    boolean isReady() throws RemoteException;

    boolean isTrusted(String pkg) throws RemoteException;

    /**
     * The labels cross through writeStringArray and createStringArray, so a null array stays null.
     */
    String[] getLabels(String pkg) throws RemoteException;

    /**
     * The three strings are written in parameter order, then a 1 marker followed by el, or a 0
     * marker alone when el is null.
     */
    void reportCrash(String owner, String msg, String info, LocStacktraceElement el) throws RemoteException;

    /**
     * Sent with FLAG_ONEWAY and no reply parcel, so the caller gets no result and no remote
     * exception, and the Stub writes nothing back.
     */
    void setEnabledAsync(int userId, String pkg, boolean enable) throws RemoteException;

    /**
     * Receiving side: a concrete subclass supplies the thirty methods, and onTransact turns each
     * incoming code into exactly one call on this object.
     */
    abstract class Stub extends Binder implements ClientManager {
        /**
         * These codes are the wire identity of each method. Renumbering or reordering them breaks
         * any peer built against the old numbers. Proxy repeats them as literal offsets, so both
         * places must change together.
         */
        static final int TRANSACTION_removeApp = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_shutdown = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_isAllowed = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getPids = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getInstalledApk = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_clearData = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_installApp = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_setEnabled = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_isRunning = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_isLocked = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_setSilent = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_listInstalledApks = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_hasAccess = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_listInstalledApksFrom = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_getCount = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_isRegistered = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_stopTask = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_getState = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_isSuspended = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_getMode = IBinder.FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_registerListener = IBinder.FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_registerObserver = IBinder.FIRST_CALL_TRANSACTION + 21;
        static final int TRANSACTION_unregisterListener = IBinder.FIRST_CALL_TRANSACTION + 22;
        static final int TRANSACTION_getService = IBinder.FIRST_CALL_TRANSACTION + 23;
        static final int TRANSACTION_refresh = IBinder.FIRST_CALL_TRANSACTION + 24;
        static final int TRANSACTION_isReady = IBinder.FIRST_CALL_TRANSACTION + 25;
        static final int TRANSACTION_isTrusted = IBinder.FIRST_CALL_TRANSACTION + 26;
        static final int TRANSACTION_getLabels = IBinder.FIRST_CALL_TRANSACTION + 27;
        static final int TRANSACTION_reportCrash = IBinder.FIRST_CALL_TRANSACTION + 28;
        /**
         * With FIRST_CALL_TRANSACTION equal to 1 this is code 30, the highest code the switch in
         * onTransact dispatches.
         */
        static final int TRANSACTION_setEnabledAsync = IBinder.FIRST_CALL_TRANSACTION + 29;
        /**
         * The token every Proxy call writes first and every Stub case checks with
         * enforceInterface. Both ends must use the identical string, or each call fails at the
         * token check.
         */
        private static final String DESCRIPTOR = "com.garritix.main.li.interfaces.IClientManager";

        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface find it,
            // so same-process callers get the Stub directly and skip all parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object when it was attached in this process,
         * and a new Proxy around the binder otherwise.
         */
        public static ClientManager asInterface(IBinder binder) {
            ClientManager result;
            if (binder == null) {
                result = null;
            } else {
                IInterface local = binder.queryLocalInterface(DESCRIPTOR);
                // queryLocalInterface only yields what attachInterface registered under this
                // descriptor. The instanceof check keeps an object of another type attached under
                // the same string from being cast.
                if ((local != null) && (local instanceof ClientManager)) {
                    result = ((ClientManager) local);
                } else {
                    // The binder belongs to another process, so every call is marshalled through
                    // Proxy.
                    result = new Proxy(binder);
                }
            }

            return result;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean handled;
            switch (code) {
                // Answers a descriptor query with the token string. This case does no token check,
                // since the query carries none.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    handled = true;
                    break;
                case TRANSACTION_removeApp: {
                    // enforceInterface reads the token the Proxy wrote and throws
                    // SecurityException if it differs from DESCRIPTOR, so a mismatched peer fails
                    // before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    String pkg = data.readString();
                    this.removeApp(pkg);
                    reply.writeNoException();
                    handled = true;
                    break;
                }
                case TRANSACTION_shutdown:
                    data.enforceInterface(DESCRIPTOR);
                    this.shutdown();
                    reply.writeNoException();
                    handled = true;
                    break;
                case TRANSACTION_isAllowed: {
                    data.enforceInterface(DESCRIPTOR);
                    int uid = data.readInt();
                    String pkg = data.readString();
                    boolean allowed = this.isAllowed(uid, pkg);
                    reply.writeNoException();
                    // Booleans go out as exactly 1 or 0; on the other side Proxy accepts any
                    // non-zero value as true.
                    reply.writeInt(allowed ? 1 : 0);
                    handled = true;
                    break;
                }
                case TRANSACTION_getPids: {
                    data.enforceInterface(DESCRIPTOR);
                    String pkg = data.readString();
                    int[] pids = this.getPids(pkg);
                    reply.writeNoException();
                    // writeIntArray encodes a null array as a negative length, which
                    // createIntArray in the Proxy turns back into null.
                    reply.writeIntArray(pids);
                    handled = true;
                    break;
                }
                case TRANSACTION_getInstalledApk: {
                    data.enforceInterface(DESCRIPTOR);
                    String pkg = data.readString();
                    int userId = data.readInt();
                    LocInstalledApk apk = this.getInstalledApk(pkg, userId);
                    reply.writeNoException();
                    // A null result still gets a 0 marker, so the Proxy always reads one int
                    // before deciding whether an object follows.
                    if (apk == null) {
                        reply.writeInt(0);
                    } else {
                        reply.writeInt(1);
                        // The LocInstalledApk data follows directly after the 1 marker, written
                        // with the return-value flag, and the Proxy reads it back with
                        // LocInstalledApk.CREATOR.
                        apk.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    handled = true;
                    break;
                }
                case TRANSACTION_clearData: {
                    data.enforceInterface(DESCRIPTOR);
                    String pkg = data.readString();
                    this.clearData(pkg);
                    reply.writeNoException();
                    handled = true;
                    break;
                }
                case TRANSACTION_installApp: {
                    data.enforceInterface(DESCRIPTOR);
                    String path = data.readString();
                    // The int is read after the path string because Proxy.installApp writes the
                    // path first.
                    int installFlags = data.readInt();
                    LocInstallResult result = this.installApp(path, installFlags);
                    reply.writeNoException();
                    if (result == null) {
                        reply.writeInt(0);
                    } else {
                        reply.writeInt(1);
                        // The LocInstallResult data follows directly after the 1 marker, which
                        // Proxy.installApp checks before calling LocInstallResult.CREATOR.
                        result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    handled = true;
                    break;
                }
                case TRANSACTION_setEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    String pkg = data.readString();
                    // Any non-zero int means true. For example, enable false is written as 0 and
                    // comes back as false here.
                    boolean enable = data.readInt() != 0;
                    this.setEnabled(userId, pkg, enable);
                    reply.writeNoException();
                    handled = true;
                    break;
                }
                case TRANSACTION_isRunning: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    String pkg = data.readString();
                    boolean running = this.isRunning(userId, pkg);
                    reply.writeNoException();
                    reply.writeInt(running ? 1 : 0);
                    handled = true;
                    break;
                }
                case TRANSACTION_isLocked: {
                    data.enforceInterface(DESCRIPTOR);
                    String pkg = data.readString();
                    boolean locked = this.isLocked(pkg);
                    reply.writeNoException();
                    reply.writeInt(locked ? 1 : 0);
                    handled = true;
                    break;
                }
                case TRANSACTION_setSilent: {
                    data.enforceInterface(DESCRIPTOR);
                    String pkg = data.readString();
                    // Decoded the same way as the enable flag: Proxy.setSilent writes 1 or 0 after
                    // the package string.
                    boolean silent = data.readInt() != 0;
                    boolean changed = this.setSilent(pkg, silent);
                    reply.writeNoException();
                    reply.writeInt(changed ? 1 : 0);
                    handled = true;
                    break;
                }
                case TRANSACTION_listInstalledApks: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    List<LocInstalledApk> apks = this.listInstalledApks(userId);
                    reply.writeNoException();
                    // writeTypedList records the count and a presence marker per element, and a
                    // null list is written as a negative count.
                    reply.writeTypedList(apks);
                    handled = true;
                    break;
                }
                case TRANSACTION_hasAccess: {
                    data.enforceInterface(DESCRIPTOR);
                    String pkg = data.readString();
                    int userId = data.readInt();
                    boolean access = this.hasAccess(pkg, userId);
                    reply.writeNoException();
                    reply.writeInt(access ? 1 : 0);
                    handled = true;
                    break;
                }
                case TRANSACTION_listInstalledApksFrom: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    // The second readInt is the source value; the two ints are told apart only by
                    // position.
                    int source = data.readInt();
                    List<LocInstalledApk> apks = this.listInstalledApksFrom(userId, source);
                    reply.writeNoException();
                    reply.writeTypedList(apks);
                    handled = true;
                    break;
                }
                case TRANSACTION_getCount: {
                    data.enforceInterface(DESCRIPTOR);
                    // No arguments follow the token, so the case goes straight to the call.
                    int count = this.getCount();
                    reply.writeNoException();
                    reply.writeInt(count);
                    handled = true;
                    break;
                }
                case TRANSACTION_isRegistered: {
                    data.enforceInterface(DESCRIPTOR);
                    String pkg = data.readString();
                    boolean registered = this.isRegistered(pkg);
                    reply.writeNoException();
                    reply.writeInt(registered ? 1 : 0);
                    handled = true;
                    break;
                }
                case TRANSACTION_stopTask: {
                    data.enforceInterface(DESCRIPTOR);
                    int taskId = data.readInt();
                    this.stopTask(taskId);
                    reply.writeNoException();
                    handled = true;
                    break;
                }
                case TRANSACTION_getState: {
                    data.enforceInterface(DESCRIPTOR);
                    int state = this.getState();
                    reply.writeNoException();
                    reply.writeInt(state);
                    handled = true;
                    break;
                }
                case TRANSACTION_isSuspended: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    String pkg = data.readString();
                    boolean suspended = this.isSuspended(userId, pkg);
                    reply.writeNoException();
                    reply.writeInt(suspended ? 1 : 0);
                    handled = true;
                    break;
                }
                case TRANSACTION_getMode: {
                    data.enforceInterface(DESCRIPTOR);
                    int mode = this.getMode();
                    reply.writeNoException();
                    reply.writeInt(mode);
                    handled = true;
                    break;
                }
                case TRANSACTION_registerListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // readStrongBinder returns the binder the caller sent. Wrapping it gives a
                    // LocPackageObserver whose calls go back over Binder when the caller is in
                    // another process.
                    LocPackageObserver listener = LocPackageObserver.PackageObserverStub.asInterface(data.readStrongBinder());
                    this.registerListener(listener);
                    reply.writeNoException();
                    handled = true;
                    break;
                }
                case TRANSACTION_registerObserver: {
                    data.enforceInterface(DESCRIPTOR);
                    // Same unwrapping as registerListener, but through Observer.Stub.asInterface.
                    Observer observer = Observer.Stub.asInterface(data.readStrongBinder());
                    this.registerObserver(observer);
                    reply.writeNoException();
                    handled = true;
                    break;
                }
                case TRANSACTION_unregisterListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // The binder is unwrapped exactly as in registerListener, so the
                    // implementation receives a listener built from the same binder the caller
                    // registered.
                    LocPackageObserver listener = LocPackageObserver.PackageObserverStub.asInterface(data.readStrongBinder());
                    this.unregisterListener(listener);
                    reply.writeNoException();
                    handled = true;
                    break;
                }
                case TRANSACTION_getService: {
                    data.enforceInterface(DESCRIPTOR);
                    Observer service = this.getService();
                    reply.writeNoException();
                    IBinder serviceBinder;
                    // A null service goes out as a null binder. Otherwise its binder is written,
                    // and the caller gets that object back locally, or a proxy to it.
                    if (service != null) {
                        serviceBinder = service.asBinder();
                    } else {
                        serviceBinder = null;
                    }

                    reply.writeStrongBinder(serviceBinder);
                    handled = true;
                    break;
                }
                case TRANSACTION_refresh:
                    data.enforceInterface(DESCRIPTOR);
                    this.refresh();
                    reply.writeNoException();
                    handled = true;
                    break;
                case TRANSACTION_isReady: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean ready = this.isReady();
                    reply.writeNoException();
                    reply.writeInt(ready ? 1 : 0);
                    handled = true;
                    break;
                }
                case TRANSACTION_isTrusted: {
                    data.enforceInterface(DESCRIPTOR);
                    String pkg = data.readString();
                    boolean trusted = this.isTrusted(pkg);
                    reply.writeNoException();
                    reply.writeInt(trusted ? 1 : 0);
                    handled = true;
                    break;
                }
                case TRANSACTION_getLabels: {
                    data.enforceInterface(DESCRIPTOR);
                    String pkg = data.readString();
                    String[] labels = this.getLabels(pkg);
                    reply.writeNoException();
                    // writeStringArray writes a negative length for null, which createStringArray
                    // in the Proxy turns back into null.
                    reply.writeStringArray(labels);
                    handled = true;
                    break;
                }
                case TRANSACTION_reportCrash: {
                    data.enforceInterface(DESCRIPTOR);
                    String owner = data.readString();
                    String msg = data.readString();
                    String info = data.readString();

                    // Reads the presence marker written by Proxy.reportCrash. Element data follows
                    // only a non-zero marker, so parsing it unconditionally would misread a call
                    // made with a null element.
                    LocStacktraceElement element = data.readInt() != 0 ? LocStacktraceElement.CREATOR.createFromParcel(data) : null;
                    this.reportCrash(owner, msg, info, element);
                    reply.writeNoException();
                    handled = true;
                    break;
                }
                case TRANSACTION_setEnabledAsync: {
                    // one-way call: no reply is written
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    String pkg = data.readString();
                    boolean enable = data.readInt() != 0;
                    // Nothing is written to reply, because a one-way transaction has no reply for
                    // the caller to read.
                    this.setEnabledAsync(userId, pkg, enable);
                    handled = true;
                    break;
                }
                default:
                    // Codes outside this switch go to Binder's own onTransact, which handles the
                    // framework's built-in codes and returns false for any others.
                    handled = super.onTransact(code, data, reply, flags);
            }

            return handled;
        }

        @Override
        public IBinder asBinder() {
            // The Stub is its own binder, which is why asInterface hands it back unchanged in its
            // own process.
            return this;
        }

        /**
         * Calling side for a binder in another process. Each method obtains Parcels from the pool,
         * writes the token and arguments, transacts under a literal code offset, and recycles the
         * Parcels in finally, so they are returned even when transact or readException throws.
         */
        private static class Proxy implements ClientManager {
            /**
             * The binder every transaction goes through; asBinder returns it, so passing this
             * Proxy on sends the original remote binder.
             */
            private IBinder remote;

            Proxy(IBinder remote) {
                super();
                this.remote = remote;
            }

            @Override
            public void refresh() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The offset 24 must equal TRANSACTION_refresh. A wrong offset would run
                    // another Stub case, which would then read arguments that were never written.
                    this.remote.transact(IBinder.FIRST_CALL_TRANSACTION + 24, data, reply, 0);
                    // readException rethrows an exception reported by the remote side and
                    // otherwise just consumes the no-exception header.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public int getCount() throws RemoteException {
                int count;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(IBinder.FIRST_CALL_TRANSACTION + 14, data, reply, 0);
                    reply.readException();
                    // The count is the int right after the exception header, matching the Stub's
                    // writeInt(count).
                    count = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return count;
            }

            @Override
            public void setEnabledAsync(int userId, String pkg, boolean enable) throws RemoteException {
                // Only a data parcel is obtained. The one-way transaction passes a null reply, so
                // there is nothing to read back and nothing to recycle but data.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(userId);
                    data.writeString(pkg);
                    // Booleans are encoded by hand: enable true sends 1 and false sends 0, as the
                    // Stub expects.
                    int enableFlag = 1;
                    if (!enable) {
                        enableFlag = 0;
                    }

                    data.writeInt(enableFlag);
                    // one-way call: no reply parcel
                    this.remote.transact(IBinder.FIRST_CALL_TRANSACTION + 29, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }

            }

            @Override
            public boolean isReady() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(IBinder.FIRST_CALL_TRANSACTION + 25, data, reply, 0);
                    reply.readException();
                    // Any non-zero int counts as true. The Stub writes exactly 1 or 0 for isReady.
                    if (reply.readInt() != 0) {
                        return true;
                    }
                    return false;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stopTask(int taskId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(taskId);
                    this.remote.transact(IBinder.FIRST_CALL_TRANSACTION + 16, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            /**
             * Returns the same token each transaction writes first.
             */
            public String getDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean setSilent(String pkg, boolean silent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkg);
                    // For example, silent false sends 0, and the Stub's readInt() != 0 turns it
                    // back into false.
                    int silentFlag = 1;
                    if (!silent) {
                        silentFlag = 0;
                    }

                    data.writeInt(silentFlag);
                    this.remote.transact(IBinder.FIRST_CALL_TRANSACTION + 10, data, reply, 0);
                    reply.readException();
                    // The returned boolean is the implementation's own result, written after the
                    // exception header as 1 or 0.
                    if (reply.readInt() != 0) {
                        return true;
                    }
                    return false;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void reportCrash(String owner, String msg, String info, LocStacktraceElement el) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(owner);
                    data.writeString(msg);
                    data.writeString(info);
                    // The int marker tells the Stub whether element data follows. Flags 0 writes
                    // el as an ordinary argument rather than as a return value.
                    if (el != null) {
                        data.writeInt(1);
                        el.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    this.remote.transact(IBinder.FIRST_CALL_TRANSACTION + 28, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void setEnabled(int userId, String pkg, boolean enable) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(userId);
                    data.writeString(pkg);
                    int enableFlag = 1;
                    if (!enable) {
                        enableFlag = 0;
                    }

                    data.writeInt(enableFlag);
                    // Offset 7 is TRANSACTION_setEnabled. Unlike setEnabledAsync this passes a
                    // reply parcel and flags 0, so the call waits for the Stub to finish.
                    this.remote.transact(IBinder.FIRST_CALL_TRANSACTION + 7, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void shutdown() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Offset 1 is TRANSACTION_shutdown; only the token is sent.
                    this.remote.transact(IBinder.FIRST_CALL_TRANSACTION + 1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public boolean isSuspended(int userId, String pkg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(userId);
                    data.writeString(pkg);
                    // userId is written before pkg to match the read order in the Stub case for
                    // TRANSACTION_isSuspended.
                    this.remote.transact(IBinder.FIRST_CALL_TRANSACTION + 18, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        return true;
                    }
                    return false;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getMode() throws RemoteException {
                int mode;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(IBinder.FIRST_CALL_TRANSACTION + 19, data, reply, 0);
                    reply.readException();
                    // The mode is read as a bare int with no marker.
                    mode = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return mode;
            }

            @Override
            public boolean isTrusted(String pkg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkg);
                    this.remote.transact(IBinder.FIRST_CALL_TRANSACTION + 26, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        return true;
                    }
                    return false;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterListener(LocPackageObserver listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener goes out as a null binder; otherwise its binder is what the
                    // Stub wraps back into a listener.
                    IBinder listenerBinder = listener != null ? listener.asBinder() : null;
                    data.writeStrongBinder(listenerBinder);
                    this.remote.transact(IBinder.FIRST_CALL_TRANSACTION + 22, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void clearData(String pkg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkg);
                    this.remote.transact(IBinder.FIRST_CALL_TRANSACTION + 5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void registerObserver(Observer observer) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Same null handling as the listener methods, with the result unwrapped
                    // through Observer.Stub.asInterface on the Stub side.
                    IBinder observerBinder = observer != null ? observer.asBinder() : null;
                    data.writeStrongBinder(observerBinder);
                    this.remote.transact(IBinder.FIRST_CALL_TRANSACTION + 21, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public boolean isAllowed(int uid, String pkg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(uid);
                    data.writeString(pkg);
                    this.remote.transact(IBinder.FIRST_CALL_TRANSACTION + 2, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        return true;
                    }
                    return false;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeApp(String pkg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkg);
                    // Uses FIRST_CALL_TRANSACTION with no offset, which is TRANSACTION_removeApp
                    // at +0.
                    this.remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public boolean hasAccess(String pkg, int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // pkg is written before userId to match the Stub case for
                    // TRANSACTION_hasAccess.
                    data.writeString(pkg);
                    data.writeInt(userId);
                    this.remote.transact(IBinder.FIRST_CALL_TRANSACTION + 12, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        return true;
                    }
                    return false;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<LocInstalledApk> listInstalledApks(int userId) throws RemoteException {
                List<LocInstalledApk> apks;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(userId);
                    this.remote.transact(IBinder.FIRST_CALL_TRANSACTION + 11, data, reply, 0);
                    reply.readException();
                    // createTypedArrayList returns null when the Stub wrote a null list and
                    // otherwise builds each element with LocInstalledApk.CREATOR.
                    apks = reply.createTypedArrayList(LocInstalledApk.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return apks;
            }

            @Override
            public int[] getPids(String pkg) throws RemoteException {
                int[] pids;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkg);
                    this.remote.transact(IBinder.FIRST_CALL_TRANSACTION + 3, data, reply, 0);
                    reply.readException();
                    // createIntArray returns null when the Stub wrote a null array.
                    pids = reply.createIntArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return pids;
            }

            @Override
            public LocInstalledApk getInstalledApk(String pkg, int userId) throws RemoteException {
                LocInstalledApk apk;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkg);
                    data.writeInt(userId);
                    this.remote.transact(IBinder.FIRST_CALL_TRANSACTION + 4, data, reply, 0);
                    reply.readException();
                    // Reads the presence marker. A 0 gives null; anything else means a
                    // LocInstalledApk follows and is unparceled from the same reply.
                    if (reply.readInt() != 0) {
                        apk = LocInstalledApk.CREATOR.createFromParcel(reply);
                    } else {
                        apk = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return apk;
            }

            @Override
            public LocInstallResult installApp(String path, int flags) throws RemoteException {
                LocInstallResult result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(path);
                    data.writeInt(flags);
                    this.remote.transact(IBinder.FIRST_CALL_TRANSACTION + 6, data, reply, 0);
                    reply.readException();
                    // Same marker check as getInstalledApk, here for a LocInstallResult.
                    if (reply.readInt() != 0) {
                        result = LocInstallResult.CREATOR.createFromParcel(reply);
                    } else {
                        result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public void registerListener(LocPackageObserver listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    IBinder listenerBinder = listener != null ? listener.asBinder() : null;
                    // The Stub unwraps this binder with
                    // LocPackageObserver.PackageObserverStub.asInterface, so the listener object
                    // itself never crosses the process boundary.
                    data.writeStrongBinder(listenerBinder);
                    this.remote.transact(IBinder.FIRST_CALL_TRANSACTION + 20, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public Observer getService() throws RemoteException {
                Observer service;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(IBinder.FIRST_CALL_TRANSACTION + 23, data, reply, 0);
                    reply.readException();
                    // Wraps whatever binder came back. The caller gets the local Observer if it
                    // lives in this process and a wrapper around the binder otherwise.
                    service = Observer.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return service;
            }

            @Override
            public String[] getLabels(String pkg) throws RemoteException {
                String[] labels;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkg);
                    this.remote.transact(IBinder.FIRST_CALL_TRANSACTION + 27, data, reply, 0);
                    reply.readException();
                    // A negative length written for a null array comes back as null here.
                    labels = reply.createStringArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return labels;
            }

            @Override
            public boolean isRunning(int userId, String pkg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(userId);
                    // userId first, then pkg, matching the Stub case for TRANSACTION_isRunning.
                    data.writeString(pkg);
                    this.remote.transact(IBinder.FIRST_CALL_TRANSACTION + 8, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        return true;
                    }
                    return false;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isLocked(String pkg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkg);
                    // Offset 9 is TRANSACTION_isLocked; only the package string follows the token.
                    this.remote.transact(IBinder.FIRST_CALL_TRANSACTION + 9, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        return true;
                    }
                    return false;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<LocInstalledApk> listInstalledApksFrom(int userId, int source) throws RemoteException {
                List<LocInstalledApk> apks;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(userId);
                    // userId then source, matching the Stub's two readInt calls in that order.
                    data.writeInt(source);
                    this.remote.transact(IBinder.FIRST_CALL_TRANSACTION + 13, data, reply, 0);
                    reply.readException();
                    apks = reply.createTypedArrayList(LocInstalledApk.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return apks;
            }

            @Override
            public boolean isRegistered(String pkg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkg);
                    // Offset 15 is TRANSACTION_isRegistered, and the boolean is decoded the same
                    // way as in the other checks.
                    this.remote.transact(IBinder.FIRST_CALL_TRANSACTION + 15, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        return true;
                    }
                    return false;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getState() throws RemoteException {
                int state;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(IBinder.FIRST_CALL_TRANSACTION + 17, data, reply, 0);
                    reply.readException();
                    // The state is read as a bare int with no marker, as written by the Stub case
                    // for TRANSACTION_getState.
                    state = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return state;
            }
        }

    }

}
