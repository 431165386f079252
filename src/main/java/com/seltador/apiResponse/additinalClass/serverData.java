/*
 * Describes one server by id, IP string, domain name, visibility integer and group id, and parcels
 * those five fields in that order.
 */
package com.seltador.apiResponse.additinalClass;

import android.os.Parcel;
import android.os.Parcelable;

public class serverData implements Parcelable {
    public int serverId = 0;
    public String serverIp;
    public String serverDomainName;
    public int serverVisible = 0;
    /**
     * Has no initializer, but as an int field it starts at 0, like serverId.
     */
    public int groupId;

    public serverData() {
    }
    /**
     * Reads back in writeToParcel's order: int, string, string, int, int. Changing either side
     * alone shifts every later field.
     */
    private serverData(Parcel in) {
        serverId = in.readInt();
        serverIp = in.readString();
        serverDomainName = in.readString();
        serverVisible = in.readInt();
        groupId = in.readInt();
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public serverData createFromParcel(Parcel in) {
            return new serverData(in);
        }

        public serverData[] newArray(int size) {
            return new serverData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(serverId);
        parcel.writeString(serverIp);
        parcel.writeString(serverDomainName);
        parcel.writeInt(serverVisible);
        parcel.writeInt(groupId);
    }
}
