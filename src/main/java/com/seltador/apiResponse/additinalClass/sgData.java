/*
 * Describes one server group by groupId, name and domain name, and parcels those three fields in
 * that order.
 */
package com.seltador.apiResponse.additinalClass;

import android.os.Parcel;
import android.os.Parcelable;

public class sgData implements Parcelable {
    public int groupId;
    public String groupName;
    public String groupDomainName;

    public sgData() {
    }
    /**
     * Reads back in writeToParcel's order: int, then two strings. Swapping the string reads would
     * exchange groupName and groupDomainName.
     */
    private sgData(Parcel in) {
        groupId = in.readInt();
        groupName = in.readString();
        groupDomainName = in.readString();
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public sgData createFromParcel(Parcel in) {
            return new sgData(in);
        }

        public sgData[] newArray(int size) {
            return new sgData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(groupId);
        parcel.writeString(groupName);
        parcel.writeString(groupDomainName);
    }
}
