/*
 * Defines the binder calls for scheduling, listing and cancelling a clone's jobs, with a stub that
 * unpacks them on the server side and a proxy that packs them on the client side. Every request
 * starts with the interface token, then userId and pkg. The stub reads these two before it
 * switches on the call, so the proxy must write them first and in that order. Call-specific
 * arguments follow: a flagged JobInfo for scheduleJob and a job id for cancelJob. When the binder
 * lives in the same process, asInterface hands back the stub itself and no parcel is built.
 */
package com.garritix.main.location.interfaces;

import android.app.job.JobInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder contract of the engine's job scheduler (server: JobSchedulerService, client:
 * JobSchedulerClient, key SERVICE in the service registry). Each call names the clone (user and
 * package) whose jobs it concerns; job ids are the clone's own.
 */
public interface LocJobScheduler extends IInterface {
    String SERVICE = "job";

    /**
     * JobScheduler.RESULT_SUCCESS or RESULT_FAILURE.
     */
    int scheduleJob(int userId, String pkg, JobInfo job) throws RemoteException;

    List<JobInfo> getAllPendingJobs(int userId, String pkg) throws RemoteException;

    void cancelAll(int userId, String pkg) throws RemoteException;

    void cancelJob(int userId, String pkg, int jobId) throws RemoteException;

    abstract class LocJobSchedulerStub extends Binder implements LocJobScheduler {
        /**
         * Interface token written by the proxy and checked by enforceInterface; both sides must
         * hold the same string or the call is rejected.
         */
        private static final String DESCRIPTOR = "com.garritix.main.li.interfaces.ILocJobScheduler";
        /**
         * The four codes run consecutively from FIRST_CALL_TRANSACTION, and onTransact checks them
         * with one range test. A new call should take the next number after cancelJob and widen
         * that test.
         */
        static final int TRANSACTION_scheduleJob = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getAllPendingJobs = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_cancelAll = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_cancelJob = IBinder.FIRST_CALL_TRANSACTION + 3;

        public LocJobSchedulerStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static LocJobScheduler asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof LocJobScheduler) {
                return (LocJobScheduler) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the four calls, such as the framework's own ping or dump codes, go to
            // Binder's default handling before any data is read.
            if (code < TRANSACTION_scheduleJob || code > TRANSACTION_cancelJob) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            int userId = data.readInt();
            String pkg = data.readString();
            switch (code) {
                case TRANSACTION_scheduleJob: {
                    // A flag of 0 means the client sent no job, and scheduleJob then receives
                    // null; otherwise the JobInfo fields follow the flag.
                    JobInfo job = data.readInt() != 0 ? JobInfo.CREATOR.createFromParcel(data) : null;
                    int result = scheduleJob(userId, pkg, job);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getAllPendingJobs: {
                    List<JobInfo> result = getAllPendingJobs(userId, pkg);
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_cancelAll:
                    cancelAll(userId, pkg);
                    break;
                // Given the range check above, only TRANSACTION_cancelJob reaches here; its job id
                // is the one argument after userId and pkg.
                default:
                    cancelJob(userId, pkg, data.readInt());
                    break;
            }
            // cancelAll and cancelJob return nothing, so their reply carries only the no-exception
            // marker.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements LocJobScheduler {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private static Parcel request(int userId, String pkg) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(userId);
                data.writeString(pkg);
                return data;
            }

            /**
             * Recycles data whether or not the call succeeds. On success the reply goes to the
             * caller, who must read and recycle it; on failure it is recycled here before the
             * exception is rethrown. readException rethrows any exception the server wrote into
             * the reply.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            @Override
            public int scheduleJob(int userId, String pkg, JobInfo job) throws RemoteException {
                Parcel data = request(userId, pkg);
                if (job != null) {
                    data.writeInt(1);
                    job.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                Parcel reply = call(TRANSACTION_scheduleJob, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public List<JobInfo> getAllPendingJobs(int userId, String pkg) throws RemoteException {
                Parcel reply = call(TRANSACTION_getAllPendingJobs, request(userId, pkg));
                try {
                    // A null list written by the server's writeTypedList comes back as null, and
                    // an empty one as an empty list.
                    return reply.createTypedArrayList(JobInfo.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void cancelAll(int userId, String pkg) throws RemoteException {
                call(TRANSACTION_cancelAll, request(userId, pkg)).recycle();
            }

            @Override
            public void cancelJob(int userId, String pkg, int jobId) throws RemoteException {
                Parcel data = request(userId, pkg);
                data.writeInt(jobId);
                call(TRANSACTION_cancelJob, data).recycle();
            }
        }
    }
}
