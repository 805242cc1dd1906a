/*
 * A frame layout that adds its own SurfaceView and starts a CameraSource only once two conditions
 * hold: a start has been requested and the surface exists. Either event may come first, and each
 * one runs startIfReady to check the other, so a single request starts the source once. After
 * starting, the overlay is given the preview size and rotation.
 */
package com.seldevan.scancard.safaricom.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.seldevan.scancard.safaricom.others.GraphicOverlay;

import java.io.IOException;

/**
 * Shows the camera preview on its surface, under the views declared inside it. The source starts
 * once the surface exists.
 */
public class CameraSourcePreview extends FrameLayout {

    private static final String TAG = "CameraSourcePreview";

    private final SurfaceView surfaceView;
    /**
     * Set by start, cleared once the source has started or by stop; this keeps a later re-creation
     * of the surface from restarting the camera without a new request.
     */
    private boolean startRequested;
    private boolean surfaceAvailable;
    private CameraSource cameraSource;
    private GraphicOverlay overlay;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Set before the check so that a start requested earlier runs now.
                surfaceAvailable = true;
                try {
                    startIfReady();
                } catch (IOException e) {
                    // The surface callback cannot throw a checked exception, so a failed start is
                    // only logged here.
                    Log.e(TAG, "Could not start the camera source", e);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // A destroyed surface does not stop the camera here; that is left to stop.
                surfaceAvailable = false;
            }
        });
        // Added in the constructor, before any children inflated from XML, so those children draw
        // above the preview.
        addView(surfaceView);
    }

    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
        this.cameraSource = cameraSource;
        this.overlay = overlay;
        startRequested = true;
        startIfReady();
    }

    public void stop() {
        startRequested = false;
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    private void startIfReady() throws IOException {
        // Example: if start is called before surfaceCreated, this check fails and returns;
        // surfaceCreated later finds startRequested still true and starts the source.
        if (startRequested && surfaceAvailable) {
            cameraSource.start(surfaceView.getHolder());
            Camera.Size size = cameraSource.getPreviewSize();
            overlay.setFrameInfo(size.width, size.height, cameraSource.getRotation());
            // Cleared only after a successful start; if start throws, the request stays set and
            // the next surfaceCreated retries it.
            startRequested = false;
        }
    }
}
