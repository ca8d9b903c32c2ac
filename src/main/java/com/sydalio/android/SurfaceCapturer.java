package com.sydalio.android;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.PixelCopy;
import android.view.SurfaceView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Copies what a SurfaceView shows into a bitmap, which View.draw leaves out of screenshots. The
 * bitmap stays blank when the surface can't be read within a second.
 */
public class SurfaceCapturer {
    public void capture(SurfaceView surfaceView, Bitmap bitmap) {
        HandlerThread thread = new HandlerThread("SydalioPixelCopy");
        thread.start();
        final CountDownLatch done = new CountDownLatch(1);
        try {
            PixelCopy.request(surfaceView, bitmap, new PixelCopy.OnPixelCopyFinishedListener() {
                @Override
                public void onPixelCopyFinished(int copyResult) {
                    done.countDown();
                }
            }, new Handler(thread.getLooper()));
            done.await(1, TimeUnit.SECONDS);
        } catch (IllegalArgumentException | InterruptedException e) {
            SydalioLog.debug("Surface not captured: %s", e.getMessage());
        } finally {
            thread.quit();
        }
    }
}
