package com.garritix.main.location.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * A binder handed to the clone manager by registerObserver and handed back by getService. It
 * declares no calls of its own: holders use its binder (e.g. to watch it die).
 */
public interface Observer extends IInterface {

    class Stub extends Binder implements Observer {
        private static final String DESCRIPTOR = "com.garritix.main.li.interfaces.IObserver";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static Observer asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof Observer) {
                return (Observer) local;
            }
            return new Observer() {
                @Override
                public IBinder asBinder() {
                    return binder;
                }
            };
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
