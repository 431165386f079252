/*
 * Describes one payment system by id, name, an id mask with its description, a description, a
 * price markup, a fundAbility value and an image resource id, and copies it through a Parcel.
 * Reads and writes follow one fixed order of ints, strings and a double, with no field names in
 * the stream, so both methods must change together.
 */
package com.seltador.apiResponse.additinalClass;

import android.os.Parcel;
import android.os.Parcelable;

public class paymentSystemData implements Parcelable {
    public int paymentSystemId = 0;
    public String paymentSystemName;
    public String paymentIdMask;
    public String paymentIdMaskDesc;
    public String paymentSystemDesc;
    /**
     * Boxed Double that crosses the parcel as a primitive double.
     */
    public Double paymentPriceMarkup;
    public int fundAbility = 0;
    public int imgResourceId = 0;

    public paymentSystemData() {
    }

    /**
     * Mirrors writeToParcel field for field. The markup is read as a primitive double and boxed
     * into the Double field, and the two trailing ints come back in the order fundAbility,
     * imgResourceId.
     */
    private paymentSystemData(Parcel in) {
        paymentSystemId = in.readInt();
        paymentSystemName = in.readString();
        paymentIdMask = in.readString();
        paymentIdMaskDesc = in.readString();
        paymentSystemDesc = in.readString();
        paymentPriceMarkup = in.readDouble();
        fundAbility = in.readInt();
        imgResourceId = in.readInt();
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public paymentSystemData createFromParcel(Parcel in) {
            return new paymentSystemData(in);
        }

        public paymentSystemData[] newArray(int size) {
            return new paymentSystemData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(paymentSystemId);
        parcel.writeString(paymentSystemName);
        parcel.writeString(paymentIdMask);
        parcel.writeString(paymentIdMaskDesc);
        parcel.writeString(paymentSystemDesc);
        parcel.writeDouble(paymentPriceMarkup);
        parcel.writeInt(fundAbility);
        parcel.writeInt(imgResourceId);
    }
}
