package com.obrelia.mpl.views.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * Shows a camera source's preview. Its own children (the graphic overlay) lie over the preview.
 * The source starts once both it is given and the preview surface exists.
 */
public class CameraSourcePreview extends FrameLayout {

    private final SurfaceView surfaceView;
    private boolean surfaceAvailable;
    private boolean startRequested;
    private CameraSource cameraSource;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceCallback());
        addView(surfaceView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Starts the source on this preview, at once if the surface exists, else when it is created.
     *
     * @throws IOException when the camera can't be opened or shown
     */
    public void start(CameraSource cameraSource, GraphicOverlay<?> overlay) throws IOException {
        this.cameraSource = cameraSource;
        if (cameraSource != null) {
            startRequested = true;
            startIfReady();
        }
    }

    /** Stops the camera; a later start or a new surface starts it again. */
    public void stop() {
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    /** Frees the camera and the detector of the source. */
    public void release() {
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
    }

    private void startIfReady() throws IOException {
        if (startRequested && surfaceAvailable) {
            cameraSource.start(surfaceView.getHolder());
            startRequested = false;
        }
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surfaceAvailable = true;
            try {
                startIfReady();
            } catch (IOException | RuntimeException e) {
                Log.e("CameraSourcePreview", "Could not start the camera source", e);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            surfaceAvailable = false;
        }
    }
}
