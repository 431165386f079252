/*
 * Holds a set of strings and integers (provName, currency, a desKey string, a minimum package
 * length, forum link, support email, two android integers, a download domain name and a
 * bonusesEnabled string) plus a nested provProtocolPorts2 list, and copies them through a Parcel.
 * The Parcel constructor reads the plain fields in exactly writeToParcel's order, then the nested
 * object. That object carries its own size-prefixed list of port entries.
 */
package com.seltador.apiResponse.additinalClass;

import android.os.Parcel;
import android.os.Parcelable;

public class provData implements Parcelable {
    public String provName;
    public String provCurrency;
    public String desKey;
    public int minPackageLen = 0;
    public String forumLink;
    public String supportEmail;
    public int androidVersion = 0;
    public int androidUpdate = 0;
    public String downloasdDomainName;
    public String bonusesEnabled;
    public provProtocolPorts2 provProtocolPorts2;

    /**
     * Outside the parcel stream, so copies rebuilt by CREATOR start with false here.
     */
    public Boolean complited = false;

    public provData() {
    }
    /**
     * Each read must line up with the write at the same position. The three ints sit between
     * strings, so a misplaced read would take string bytes as a number.
     */
    private provData(Parcel in) {
        provName = in.readString();
        provCurrency = in.readString();
        desKey = in.readString();
        minPackageLen = in.readInt();
        forumLink = in.readString();
        supportEmail = in.readString();
        androidVersion = in.readInt();
        androidUpdate = in.readInt();
        downloasdDomainName = in.readString();
        bonusesEnabled = in.readString();
        // Read last to match writeParcelable at the end of writeToParcel. This class's loader is
        // used to locate provProtocolPorts2's CREATOR from the class name stored in the parcel.
        provProtocolPorts2 = in.readParcelable(getClass().getClassLoader());
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public provData createFromParcel(Parcel in) {
            return new provData(in);
        }

        public provData[] newArray(int size) {
            return new provData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(provName);
        parcel.writeString(provCurrency);
        parcel.writeString(desKey);
        parcel.writeInt(minPackageLen);
        parcel.writeString(forumLink);
        parcel.writeString(supportEmail);
        parcel.writeInt(androidVersion);
        parcel.writeInt(androidUpdate);
        parcel.writeString(downloasdDomainName);
        parcel.writeString(bonusesEnabled);
        parcel.writeParcelable(provProtocolPorts2, PARCELABLE_WRITE_RETURN_VALUE);
    }
}
