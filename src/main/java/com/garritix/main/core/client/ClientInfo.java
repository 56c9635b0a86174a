/*
 * Pairs a client uid with an optional callback binder and carries both through a Parcel, so the
 * pair can be passed across process boundaries and rebuilt on the other side.
 */
package com.garritix.main.core.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.garritix.main.location.interfaces.ClientCallback;

public class ClientInfo implements Parcelable {
    public static final Creator<ClientInfo> CREATOR = new Creator<ClientInfo>() {
        public ClientInfo createFromParcel(Parcel in) {
            return new ClientInfo(in);
        }

        public ClientInfo[] newArray(int size) {
            return new ClientInfo[size];
        }
    };
    public ClientCallback callback;
    public int uid;

    public ClientInfo(int uid, ClientCallback callback) {
        this.uid = uid;
        this.callback = callback;
    }

    /**
     * Reads fields in the same order writeToParcel writes them: the uid, then a 1/0 flag, then the
     * binder only when the flag is nonzero.
     */
    protected ClientInfo(Parcel in) {
        this.uid = in.readInt();
        if (in.readInt() != 0) {
            this.callback = ClientCallback.Stub.asInterface(in.readStrongBinder());
        } else {
            this.callback = null;
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.uid);
        // A 0 flag marks a null callback so the reader knows no binder follows.
        if (this.callback != null) {
            dest.writeInt(1);
            dest.writeStrongBinder(this.callback.asBinder());
            return;
        }
        dest.writeInt(0);
    }
}
