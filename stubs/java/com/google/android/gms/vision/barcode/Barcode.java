package com.google.android.gms.vision.barcode;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for Mobile Vision's barcode result (play-services-vision is not served): the text the
 * code holds, passed between screens as a Parcelable.
 */
public class Barcode implements Parcelable {

    public String rawValue;
    public String displayValue;

    public Barcode(String value) {
        rawValue = value;
        displayValue = value;
    }

    protected Barcode(Parcel in) {
        rawValue = in.readString();
        displayValue = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rawValue);
        dest.writeString(displayValue);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Barcode> CREATOR = new Creator<Barcode>() {
        @Override
        public Barcode createFromParcel(Parcel in) {
            return new Barcode(in);
        }

        @Override
        public Barcode[] newArray(int size) {
            return new Barcode[size];
        }
    };
}
