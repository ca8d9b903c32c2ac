package com.google.android.gms.vision;

import java.nio.ByteBuffer;

/**
 * Stand-in for Mobile Vision's camera frame (play-services-vision is not served): the image bytes
 * (NV21 or another YUV format whose first width x height bytes are the grey plane) and their size.
 */
public class Frame {

    private ByteBuffer imageData;
    private final Metadata metadata = new Metadata();

    /** The grey plane followed by whatever else the format holds. */
    public ByteBuffer getGrayscaleImageData() {
        return imageData;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    /** Size of the frame's image. */
    public static class Metadata {
        private int width;
        private int height;

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    public static class Builder {
        private final Frame frame = new Frame();

        public Builder setImageData(ByteBuffer data, int width, int height, int format) {
            frame.imageData = data;
            frame.metadata.width = width;
            frame.metadata.height = height;
            return this;
        }

        public Frame build() {
            return frame;
        }
    }
}
