/*
 * Keeps a list of serverData entries with a separate count field and a complited flag, supports
 * lookup by server id, and copies the list through a Parcel. The parcel holds count, then the real
 * list size, then each entry as a nested Parcelable. complited is not written, so a rebuilt list
 * has false there.
 */
package com.seltador.apiResponse.additinalClass;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class serversList implements Parcelable {
    public int count = 0;
    public ArrayList<serverData> serverData = new ArrayList<>();
    public Boolean complited = false;

    public serversList() {
    }
    /**
     * The second int decides how many entries are read. count is restored unchanged and never
     * compared with the list length.
     */
    private serversList(Parcel in) {
        count = in.readInt();
        int sSize = in.readInt();
        for (int i = 0; i < sSize; i++) {
            serverData.add(in.readParcelable(getClass().getClassLoader()));
        }
    }
    /**
     * Returns the first entry whose serverId matches. A miss gives a new empty serverData rather
     * than null: with servers 10 and 11 stored, asking for 12 yields serverId 0 and a null
     * serverIp.
     */
    public serverData getServerById(int id) {
        for (serverData sdata : serverData) {
            if (sdata.serverId == id) {
                return sdata;
            }
        }
        return new serverData();
    }
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public serversList createFromParcel(Parcel in) {
            return new serversList(in);
        }

        public serversList[] newArray(int size) {
            return new serversList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(count);
        parcel.writeInt(serverData.size());
        for (int j = 0; j < serverData.size(); j++) {
            parcel.writeParcelable(serverData.get(j), PARCELABLE_WRITE_RETURN_VALUE);
        }
    }
}
