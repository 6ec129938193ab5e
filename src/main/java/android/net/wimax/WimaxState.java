/*
 * The states the tracker moves through; a successful start walks them from INITIALIZING to
 * CONNECTED, as the tracker test asserts. Parcels carry the name, not the ordinal, so reordering
 * the constants keeps parcels readable, but renaming one makes valueOf() throw
 * IllegalArgumentException when an old name is read.
 */
package android.net.wimax;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The states the tracker moves through, sent as the "WimaxState" extra of the state broadcast.
 */
public enum WimaxState implements Parcelable {
    UNKNOWN,
    INITIALIZING,
    INITIALIZED,
    SCANNING,
    READY,
    CONNECTING,
    OBTAINING_IPADDR,
    CONNECTED,
    DISCONNECTING,
    DISCONNECTED;

    public static final Parcelable.Creator<WimaxState> CREATOR = new Parcelable.Creator<WimaxState>() {
        public WimaxState createFromParcel(Parcel in) {
            return WimaxState.valueOf(in.readString());
        }

        public WimaxState[] newArray(int size) {
            return new WimaxState[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
    }
}
