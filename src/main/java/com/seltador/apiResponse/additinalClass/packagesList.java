/*
 * Keeps a list of packageData entries with a separate count field and a complited flag, supports
 * lookup by package id, and copies the list through a Parcel. The parcel holds count, then the
 * real list size, then each entry as a nested Parcelable. complited is not written, so a rebuilt
 * list has false there.
 */
package com.seltador.apiResponse.additinalClass;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class packagesList implements Parcelable {
    public int count = 0;
    public ArrayList<packageData> packageData = new ArrayList<>();
    public Boolean complited = false;

    public packagesList() {
    }
    /**
     * The second int is the actual number of entries to read, not count. count is restored as
     * stored and never compared with the list length.
     */
    private packagesList(Parcel in) {
        count = in.readInt();
        int sSize = in.readInt();
        for (int i = 0; i < sSize; i++) {
            packageData.add(in.readParcelable(getClass().getClassLoader()));
        }
    }
    /**
     * A linear search that returns the first entry with a matching id. A miss returns a new empty
     * packageData instead of null: with ids 3 and 7 stored, asking for 5 yields an object with
     * packageId 0 and a null name.
     */
    public packageData getPacketById(int packageId) {
        for (packageData sdata : packageData) {
            if (sdata.packageId == packageId) {
                return sdata;
            }
        }
        return new packageData();
    }
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public packagesList createFromParcel(Parcel in) {
            return new packagesList(in);
        }

        public packagesList[] newArray(int size) {
            return new packagesList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(count);
        parcel.writeInt(packageData.size());
        for (int j = 0; j < packageData.size(); j++) {
            parcel.writeParcelable(packageData.get(j), PARCELABLE_WRITE_RETURN_VALUE);
        }
    }
}
