/*
 * Describes one package by id, name, packageChans text, price, two status integers and comments,
 * with a nested packageSettingsData object, and copies it through a Parcel. The nested object is
 * written as a Parcelable inside this one, so its own write and read order sits within this
 * class's stream, after the seven plain fields.
 */
package com.seltador.apiResponse.additinalClass;

import android.os.Parcel;
import android.os.Parcelable;

public class packageData implements Parcelable {
    public int packageId = 0;
    public String packageName;
    public String packageChans;
    /**
     * Boxed Double. It is written and read as a primitive double, so the parcel stores eight bytes
     * here.
     */
    public Double packagePrice;
    public int packageStatus = 0;
    public int packageSell = 0;
    public String packageComments;
    public packageSettingsData packageSettingsData;

    public packageData() {
    }
    private packageData(Parcel in) {
        packageId = in.readInt();
        packageName = in.readString();
        packageChans = in.readString();
        packagePrice = in.readDouble();
        packageStatus = in.readInt();
        packageSell = in.readInt();
        packageComments = in.readString();
        // Comes last to match writeParcelable at the end of writeToParcel. This class's loader is
        // used to find packageSettingsData's CREATOR from the class name stored in the parcel.
        packageSettingsData = in.readParcelable(getClass().getClassLoader());
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public packageData createFromParcel(Parcel in) {
            return new packageData(in);
        }

        public packageData[] newArray(int size) {
            return new packageData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(packageId);
        parcel.writeString(packageName);
        parcel.writeString(packageChans);
        parcel.writeDouble(packagePrice);
        parcel.writeInt(packageStatus);
        parcel.writeInt(packageSell);
        parcel.writeString(packageComments);
        // writeParcelable records the nested object's class name before its fields. The flag
        // passed here reaches packageSettingsData.writeToParcel, which ignores it.
        parcel.writeParcelable(packageSettingsData, PARCELABLE_WRITE_RETURN_VALUE);
    }
}
