/*
 * Wraps a list of port entries with a complited flag and parcels the list as its size followed by
 * each entry. It has no count field and no lookup method, and complited does not travel through
 * the parcel.
 */
package com.seltador.apiResponse.additinalClass;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class provProtocolPorts2 implements Parcelable {
    public ArrayList<port> port = new ArrayList<>();
    public Boolean complited = false;

    public provProtocolPorts2() {
    }
    /**
     * The leading int sets how many port entries follow. A size of 0 leaves the list empty.
     */
    private provProtocolPorts2(Parcel in) {
        int sSize = in.readInt();
        for (int i = 0; i < sSize; i++) {
            port.add(in.readParcelable(getClass().getClassLoader()));
        }
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public provProtocolPorts2 createFromParcel(Parcel in) {
            return new provProtocolPorts2(in);
        }

        public provProtocolPorts2[] newArray(int size) {
            return new provProtocolPorts2[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The size goes first so the reader knows how many nested Parcelables to pull. For
        // example, two ports write 2, then two port records, each with its class name, protocol
        // name and number.
        parcel.writeInt(port.size());
        for (int j = 0; j < port.size(); j++) {
            parcel.writeParcelable(port.get(j), PARCELABLE_WRITE_RETURN_VALUE);
        }
    }
}
