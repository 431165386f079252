/*
 * Keeps a list of paymentSystemData entries with a separate count field and a complited flag,
 * supports lookup by payment system id, and copies the list through a Parcel. The parcel holds
 * count, then the real list size, then each entry as a nested Parcelable. complited is not
 * written, so a rebuilt list has false there.
 */
package com.seltador.apiResponse.additinalClass;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class paymentSystemsList implements Parcelable {
    public int count = 0;
    public ArrayList<paymentSystemData> paymentSystemData = new ArrayList<>();
    public Boolean complited = false;

    public paymentSystemsList() {
    }
    /**
     * The second int drives the loop, not count. count is restored unchanged and never checked
     * against the number of entries read.
     */
    private paymentSystemsList(Parcel in) {
        count = in.readInt();
        int sSize = in.readInt();
        for (int i = 0; i < sSize; i++) {
            paymentSystemData.add(in.readParcelable(getClass().getClassLoader()));
        }
    }
    /**
     * A linear search that returns the first entry with a matching id. A miss returns a new empty
     * paymentSystemData rather than null: with ids 1 and 2 stored, asking for 9 yields an object
     * with paymentSystemId 0, a null name and a null markup.
     */
    public paymentSystemData getPaymentSystemById(int id) {
        for (paymentSystemData sdata : paymentSystemData) {
            if (sdata.paymentSystemId == id) {
                return sdata;
            }
        }
        return new paymentSystemData();
    }
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public paymentSystemsList createFromParcel(Parcel in) {
            return new paymentSystemsList(in);
        }

        public paymentSystemsList[] newArray(int size) {
            return new paymentSystemsList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(count);
        parcel.writeInt(paymentSystemData.size());
        for (int j = 0; j < paymentSystemData.size(); j++) {
            parcel.writeParcelable(paymentSystemData.get(j), PARCELABLE_WRITE_RETURN_VALUE);
        }
    }
}
