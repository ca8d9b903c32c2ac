package com.microblink.detectors.mrz;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.Size;

import com.microblink.detectors.DetectorResult;
import com.microblink.detectors.points.PointsDetectorResult;

@Deprecated
public class MrzDetectorResult extends DetectorResult {
    /**
     * Create an MrzDetectorResult. A points result is built from the same data and discarded.
     *
     * @param width result width
     * @param height result height
     * @param transformMatrix transform matrix
     * @param points points
     */
    @Keep
    public MrzDetectorResult(int width, int height, @Size(9) float[] transformMatrix, @Size(multiple = 2) float[] points) {
        super(width, height, transformMatrix);
        PointsDetectorResult testPoints = new PointsDetectorResult(width, height, transformMatrix, points);
    }


    /**
     * Unmarshalling constructor
     * @param in parcel
     */
    protected MrzDetectorResult(Parcel in) {
        super(in);
        PointsDetectorResult dr = new PointsDetectorResult(in);
    }

    /** Parcelable implementation */
    public static final Parcelable.Creator<MrzDetectorResult> CREATOR = new Parcelable.Creator<MrzDetectorResult>() {

        @Override
        public MrzDetectorResult createFromParcel(Parcel source) {
            return new MrzDetectorResult(source);
        }

        @Override
        public MrzDetectorResult[] newArray(int size) {
            return new MrzDetectorResult[size];
        }
    };
}
