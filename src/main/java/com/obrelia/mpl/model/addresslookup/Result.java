/*
 * Carries one postcode lookup address between screens through Android's Parcel. writeToParcel
 * writes the six fields, the Parcel constructor reads them back in the same order, and CREATOR
 * lets the system rebuild the object or an array of them.
 */
package com.obrelia.mpl.model.addresslookup;

import android.os.Parcel;
import android.os.Parcelable;

/** One address of a postcode lookup; handed back to the card screen in a Bundle. */
public class Result implements Parcelable {

    private String line_1;
    private String line_2;
    private String line_3;
    private String post_town;
    private boolean isSelected;
    private String postcode;

    public String getLine_1() {
        return line_1;
    }

    public String getLine_2() {
        return line_2;
    }

    public String getLine_3() {
        return line_3;
    }

    public String getPost_town() {
        return post_town;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * Reads must follow the exact order of writeToParcel: three lines, the town, the selection
     * byte, then the postcode. Changing one side alone shifts every later value.
     */
    protected Result(Parcel in) {
        line_1 = in.readString();
        line_2 = in.readString();
        line_3 = in.readString();
        post_town = in.readString();
        // The flag travels as a byte, so true is written as 1 and 1 != 0 reads back as true.
        isSelected = in.readByte() != 0;
        postcode = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(line_1);
        dest.writeString(line_2);
        dest.writeString(line_3);
        dest.writeString(post_town);
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeString(postcode);
    }

    @Override
    public int describeContents() {
        // 0 means the object holds no file descriptors.
        return 0;
    }

    public static final Creator<Result> CREATOR = new Creator<Result>() {
        @Override
        public Result createFromParcel(Parcel in) {
            return new Result(in);
        }

        @Override
        public Result[] newArray(int size) {
            return new Result[size];
        }
    };

    // --- PAYMENT: the postcode that the card screen fills in, and the row's selection ---

    public String getPostcode() {
        return postcode;
    }

    public boolean isSelected() {
        return isSelected;
    }
}
