/*
 * Keeps a list of sgData entries with a separate count field and a complited flag, supports lookup
 * by groupId, and copies the list through a Parcel. The parcel holds count, then the real list
 * size, then each entry as a nested Parcelable. complited is not written, so a rebuilt list has
 * false there.
 */
package com.seltador.apiResponse.additinalClass;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class serversGroupsList implements Parcelable {
    public int count = 0;
    public ArrayList<sgData> sgData = new ArrayList<>();
    public Boolean complited = false;

    public serversGroupsList() {
    }
    /**
     * The second int is the loop bound. count is restored as stored and never reconciled with it.
     */
    private serversGroupsList(Parcel in) {
        count = in.readInt();
        int sSize = in.readInt();
        for (int i = 0; i < sSize; i++) {
            sgData.add(in.readParcelable(getClass().getClassLoader()));
        }
    }
    /**
     * Returns the first entry whose groupId matches. A miss gives a new empty sgData rather than
     * null: with groups 4 and 6 stored, asking for 5 yields groupId 0 and a null groupName.
     */
    public sgData getSgDataById(int id) {
        for (sgData sdata : sgData) {
            if (sdata.groupId == id) {
                return sdata;
            }
        }
        return new sgData();
    }
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public serversGroupsList createFromParcel(Parcel in) {
            return new serversGroupsList(in);
        }

        public serversGroupsList[] newArray(int size) {
            return new serversGroupsList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(count);
        parcel.writeInt(sgData.size());
        for (int j = 0; j < sgData.size(); j++) {
            parcel.writeParcelable(sgData.get(j), PARCELABLE_WRITE_RETURN_VALUE);
        }
    }
}
