package com.microblink.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

/**
 * Stand-in for the scanning SDK's camera view. The camera is a device that isn't here: the view is
 * a dark preview area that follows its screen's life cycle.
 */
public class BaseCameraView extends FrameLayout {

    /** Where the camera is in its life cycle. */
    public enum CameraViewState {
        DESTROYED,
        CREATED,
        STARTED,
        RESUMED
    }

    private CameraViewState cameraViewState = CameraViewState.CREATED;

    public BaseCameraView(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
    }

    public CameraViewState getCameraViewState() {
        return cameraViewState;
    }

    public void resume() {
        cameraViewState = CameraViewState.RESUMED;
    }

    public void pause() {
        cameraViewState = CameraViewState.STARTED;
    }
}
