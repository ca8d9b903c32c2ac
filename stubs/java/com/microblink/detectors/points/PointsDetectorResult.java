package com.microblink.detectors.points;

import android.os.Parcel;

import com.microblink.detectors.DetectorResult;

/**
 * Stand-in for the scanning SDK's points detector result: a detector result with the points it
 * found (x, y pairs).
 */
public class PointsDetectorResult extends DetectorResult {

    private final float[] points;

    public PointsDetectorResult(int width, int height, float[] transformMatrix, float[] points) {
        super(width, height, transformMatrix);
        this.points = points;
    }

    public PointsDetectorResult(Parcel in) {
        super(in);
        points = in.createFloatArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloatArray(points);
    }
}
