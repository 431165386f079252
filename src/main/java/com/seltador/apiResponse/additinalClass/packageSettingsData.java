/*
 * Holds two strings, packagePorts and packageCaidIdents, and parcels them as the nested settings
 * part of packageData. Both are written and read in the same order, ports first, with no other
 * fields in the stream.
 */
package com.seltador.apiResponse.additinalClass;

import android.os.Parcel;
import android.os.Parcelable;

public class packageSettingsData implements Parcelable {
    public String packagePorts;
    public String packageCaidIdents;

    public packageSettingsData() {
    }

    /**
     * Reads in writeToParcel's order. Swapping the two reads would silently exchange the values,
     * since both are strings.
     */
    private packageSettingsData(Parcel in) {
        packagePorts = in.readString();
        packageCaidIdents = in.readString();
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public packageSettingsData createFromParcel(Parcel in) {
            return new packageSettingsData(in);
        }

        public packageSettingsData[] newArray(int size) {
            return new packageSettingsData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(packagePorts);
        parcel.writeString(packageCaidIdents);
    }
}
