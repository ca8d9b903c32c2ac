package com.microblink.detectors;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the scanning SDK's detector result: where a detector found a document in a frame
 * of the given size, as a 3x3 transform matrix.
 */
public abstract class DetectorResult implements Parcelable {

    private final int width;
    private final int height;
    private final float[] transformMatrix;

    protected DetectorResult(int width, int height, float[] transformMatrix) {
        this.width = width;
        this.height = height;
        this.transformMatrix = transformMatrix;
    }

    protected DetectorResult(Parcel in) {
        width = in.readInt();
        height = in.readInt();
        transformMatrix = in.createFloatArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeFloatArray(transformMatrix);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
