/*
 * A binder interface with no calls: a Stub subclass just gives a client an identity that can be
 * passed between processes, and asInterface wraps a remote binder in an object whose only member
 * returns that binder.
 */
package com.garritix.main.location.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * A client's callback binder, carried by ClientInfo; it declares no calls of its own.
 */
public interface ClientCallback extends IInterface {

    abstract class Stub extends Binder implements ClientCallback {
        private static final String DESCRIPTOR = "com.garritix.main.li.interfaces.IClientCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ClientCallback asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ClientCallback) {
                return (ClientCallback) local;
            }
            // With no calls to forward, the remote wrapper only hands back the binder it was
            // given.
            return new ClientCallback() {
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
