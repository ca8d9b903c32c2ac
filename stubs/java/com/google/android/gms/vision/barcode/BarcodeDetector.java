package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.nio.ByteBuffer;

/**
 * Stand-in for Mobile Vision's barcode detector (play-services-vision is not served). It reads the
 * frame's grey plane with the served ZXing reader, so it finds a code only when a frame holding one
 * is handed to it; a blank frame gives no detections.
 */
public class BarcodeDetector extends Detector<Barcode> {

    private BarcodeDetector() {
    }

    @Override
    public SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> found = new SparseArray<>();
        ByteBuffer data = frame.getGrayscaleImageData();
        int width = frame.getMetadata().getWidth();
        int height = frame.getMetadata().getHeight();
        if (data == null || width <= 0 || height <= 0) {
            return found;
        }
        byte[] bytes = new byte[data.remaining()];
        data.duplicate().get(bytes);
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(bytes, width, height, 0, 0, width, height, false);
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            found.put(0, new Barcode(result.getText()));
        } catch (ReaderException e) {
            // no code in this frame
        }
        return found;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
