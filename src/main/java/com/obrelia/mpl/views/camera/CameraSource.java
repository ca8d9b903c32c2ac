package com.obrelia.mpl.views.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Runs the device camera's preview and hands every preview frame to a detector. Frames are handed
 * over on the thread that delivers them (the one that started the source).
 */
@SuppressWarnings("deprecation")
public class CameraSource {

    private final Detector<?> detector;
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private int requestedWidth = 1024;
    private int requestedHeight = 768;
    private float requestedFps = 30.0f;
    private String focusMode;
    private String flashMode;

    private Camera camera;

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    /**
     * Opens the camera, shows its preview on the holder and starts feeding the detector. Does
     * nothing when already started.
     *
     * @throws IOException when no camera faces the requested way or the preview can't be shown
     */
    public CameraSource start(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            return this;
        }
        camera = openCamera();
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = closestSize(parameters.getSupportedPreviewSizes());
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
        }
        parameters.setPreviewFormat(ImageFormat.NV21);
        int[] fpsRange = closestFpsRange(parameters.getSupportedPreviewFpsRange());
        if (fpsRange != null) {
            parameters.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
        }
        // A mode the camera doesn't offer is left at the camera's default.
        if (focusMode != null && supports(parameters.getSupportedFocusModes(), focusMode)) {
            parameters.setFocusMode(focusMode);
        }
        if (flashMode != null && supports(parameters.getSupportedFlashModes(), flashMode)) {
            parameters.setFlashMode(flashMode);
        }
        camera.setParameters(parameters);

        final Camera.Size previewSize = camera.getParameters().getPreviewSize();
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                if (data == null || previewSize == null) {
                    return;
                }
                detector.receiveFrame(new Frame.Builder()
                        .setImageData(ByteBuffer.wrap(data), previewSize.width, previewSize.height, ImageFormat.NV21)
                        .build());
            }
        });
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            stop();
            throw e;
        }
        camera.startPreview();
        return this;
    }

    /** Stops the preview and frees the camera; the source can be started again. */
    public void stop() {
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    /** Stops the camera and frees the detector for good. */
    public void release() {
        stop();
        detector.release();
    }

    private Camera openCamera() throws IOException {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return Camera.open(id);
            }
        }
        throw new IOException("No camera faces " + (facing == Camera.CameraInfo.CAMERA_FACING_BACK ? "back" : "front"));
    }

    private Camera.Size closestSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        int bestDiff = Integer.MAX_VALUE;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                int diff = Math.abs(size.width - requestedWidth) + Math.abs(size.height - requestedHeight);
                if (diff < bestDiff) {
                    best = size;
                    bestDiff = diff;
                }
            }
        }
        return best;
    }

    private int[] closestFpsRange(List<int[]> ranges) {
        // Ranges are in frames per 1000 seconds.
        int wanted = (int) (requestedFps * 1000.0f);
        int[] best = null;
        int bestDiff = Integer.MAX_VALUE;
        if (ranges != null) {
            for (int[] range : ranges) {
                int diff = Math.abs(wanted - range[0]) + Math.abs(wanted - range[1]);
                if (diff < bestDiff) {
                    best = range;
                    bestDiff = diff;
                }
            }
        }
        return best;
    }

    private static boolean supports(List<String> modes, String mode) {
        return modes != null && modes.contains(mode);
    }

    /** Builds a camera source; what isn't set keeps the back camera, 1024x768 and 30 fps. */
    public static class CameraSourceBuilder {
        private final CameraSource source;

        public CameraSourceBuilder(Context context, Detector<?> detector) {
            source = new CameraSource(detector);
        }

        /** {@link Camera.CameraInfo#CAMERA_FACING_BACK} or {@link Camera.CameraInfo#CAMERA_FACING_FRONT}. */
        public CameraSourceBuilder setFacing(int facing) {
            source.facing = facing;
            return this;
        }

        /** The preview size wanted; the camera's closest size is used. */
        public CameraSourceBuilder setRequestedPreviewSize(int width, int height) {
            source.requestedWidth = width;
            source.requestedHeight = height;
            return this;
        }

        public CameraSourceBuilder setRequestedFps(float fps) {
            source.requestedFps = fps;
            return this;
        }

        /** A {@link Camera.Parameters} focus mode, or null for the camera's default. */
        public CameraSourceBuilder setFocusMode(String mode) {
            source.focusMode = mode;
            return this;
        }

        /** A {@link Camera.Parameters} flash mode, or null for the camera's default. */
        public CameraSourceBuilder setFlashMode(String mode) {
            source.flashMode = mode;
            return this;
        }

        public CameraSource build() {
            return source;
        }
    }
}
