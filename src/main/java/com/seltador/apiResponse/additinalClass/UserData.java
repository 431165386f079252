/*
 * Carries one user's account data (balance, email and login strings, several integer ids and
 * permission values) and lets Android copy it through a Parcel. writeToParcel and the Parcel
 * constructor walk the same fields in the same order. The stream holds no field names, so each
 * read takes whatever the matching write put at that position. The complited flag is kept outside
 * that stream.
 */
package com.seltador.apiResponse.additinalClass;

import android.os.Parcel;
import android.os.Parcelable;

public class UserData implements Parcelable {
    public double userBalance = 0;
    public String userEmail = "";
    public String userLogin = "";
    public String userPasswd = "";
    public String parentComment = "";
    public String ipAccessList = "";
    public int serverId = 0;
    public int edwsNumcon = 0;
    public int userId = 0;
    public int userPercent = 0;
    public int serversGroupId = 0;
    /**
     * Not written to or read from the parcel, so an instance rebuilt by CREATOR always has false
     * here.
     */
    public boolean complited = false;
    public int canViewAnyUser = 0;
    public int saleEndConfirm = 0;
    public String saleEndConfirmEmail = "";
    public String voblaForumLogin = "";
    public String voblaForumPasswd = "";
    public int canManageNews = 0;

    public UserData() {
    }
    /**
     * Reads fields strictly in writeToParcel's order. Adding, removing or reordering one read
     * without the matching write shifts every later value. For example, dropping the parentComment
     * read would put that string into ipAccessList.
     */
    public UserData(Parcel in) {
        userBalance = in.readDouble();
        userEmail = in.readString();
        userLogin = in.readString();
        userPasswd = in.readString();
        parentComment = in.readString();
        ipAccessList = in.readString();
        serverId= in.readInt();
        edwsNumcon = in.readInt();
        userId = in.readInt();
        userPercent = in.readInt();
        serversGroupId = in.readInt();
        canViewAnyUser = in.readInt();
        saleEndConfirm = in.readInt();
        saleEndConfirmEmail = in.readString();
        voblaForumLogin = in.readString();
        voblaForumPasswd = in.readString();
        canManageNews = in.readInt();
    }
    /**
     * Android looks this static field up by name when it unparcels a UserData. It builds instances
     * through the Parcel constructor and sizes arrays for typed reads.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public UserData createFromParcel(Parcel in) {
            return new UserData(in);
        }

        public UserData[] newArray(int size) {
            return new UserData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeDouble(userBalance);
        parcel.writeString(userEmail);
        parcel.writeString(userLogin);
        parcel.writeString(userPasswd);
        parcel.writeString(parentComment);
        parcel.writeString(ipAccessList);
        parcel.writeInt(serverId);
        parcel.writeInt(edwsNumcon);
        parcel.writeInt(userId);
        parcel.writeInt(userPercent);
        parcel.writeInt(serversGroupId);
        parcel.writeInt(canViewAnyUser);
        parcel.writeInt(saleEndConfirm);
        parcel.writeString(saleEndConfirmEmail);
        parcel.writeString(voblaForumLogin);
        parcel.writeString(voblaForumPasswd);
        parcel.writeInt(canManageNews);
    }
}
