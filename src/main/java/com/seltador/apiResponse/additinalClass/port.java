/*
 * Pairs a protocol name string with an Integer port number and parcels them, name first, then
 * number.
 */
package com.seltador.apiResponse.additinalClass;

import android.os.Parcel;
import android.os.Parcelable;

public class port implements Parcelable {

    public String protocolName;
    public Integer protocolPort;

    /**
     * Reads in writeToParcel's order. The int read back is autoboxed into the Integer field
     * protocolPort.
     */
    private port(Parcel in) {
        protocolName = in.readString();
        protocolPort = in.readInt();
    }
    public port() {
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public port createFromParcel(Parcel in) {
            return new port(in);
        }

        public port[] newArray(int size) {
            return new port[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(protocolName);
        // The Integer is unboxed to a primitive int for the write.
        parcel.writeInt(protocolPort);
    }
}
