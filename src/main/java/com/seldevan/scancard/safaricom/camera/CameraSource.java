/*
 * Opens a legacy-API camera of the requested facing and sizes its preview close to 640 by 480 in
 * NV21. It derives two rotations from the sensor orientation and the display rotation: one for the
 * frames and one for the on-screen preview. Each preview frame is wrapped with bounds that carry
 * the preview size and rotation, then queued on a single worker thread, where the processor set at
 * that moment recognises it against the overlay. start, stop and setFlashMode synchronize on the
 * instance; release also shuts down the worker and stops the processor.
 */
package com.seldevan.scancard.safaricom.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.seldevan.scancard.safaricom.ocr.TextRecognitionProcessor;
import com.seldevan.scancard.safaricom.others.Bounds;
import com.seldevan.scancard.safaricom.others.GraphicOverlay;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the camera of the chosen facing and hands every preview frame, as NV21 bytes, to the
 * current processor off the main thread.
 */
public class CameraSource {

    private static final String TAG = "CameraSource";
    private static final int PREFERRED_WIDTH = 640;
    private static final int PREFERRED_HEIGHT = 480;

    private final Activity activity;
    private final GraphicOverlay graphicOverlay;
    /**
     * A single thread means frames are processed one at a time and in arrival order.
     */
    private final ExecutorService frameExecutor = Executors.newSingleThreadExecutor();
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private Camera camera;
    private Camera.Size previewSize;
    /**
     * Written by start; read by handFrame for every frame and by the preview when it sizes the
     * overlay.
     */
    private int rotation;
    /**
     * Volatile so the worker thread sees a processor set from another thread; the worker reads it
     * once per frame.
     */
    private volatile TextRecognitionProcessor processor;

    public CameraSource(Activity activity, GraphicOverlay graphicOverlay) {
        this.activity = activity;
        this.graphicOverlay = graphicOverlay;
    }

    /**
     * Takes effect on the next start, because only start reads it when choosing the camera.
     */
    public void setFacing(int facing) {
        this.facing = facing;
    }

    public void setProcessor(TextRecognitionProcessor processor) {
        this.processor = processor;
    }

    public Camera.Size getPreviewSize() {
        return previewSize;
    }

    /** The frames' rotation, 0 to 3 for 0, 90, 180 and 270 degrees clockwise. */
    public int getRotation() {
        return rotation;
    }

    /**
     * Opens the camera, shows its preview on the holder's surface and starts delivering frames.
     * Does nothing while the camera is already running.
     */
    public synchronized void start(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        int cameraId = -1;
        // The first camera with the requested facing wins; after the break, info still holds that
        // camera's data, which the rotation code below uses.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                cameraId = i;
                break;
            }
        }
        if (cameraId == -1) {
            throw new IOException("No camera of facing " + facing);
        }
        try {
            // Camera.open signals a busy or unavailable camera with a RuntimeException; wrapping
            // it keeps start's IOException contract.
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            throw new IOException("Could not open the camera", e);
        }

        Camera.Parameters parameters = camera.getParameters();
        previewSize = choosePreviewSize(parameters.getSupportedPreviewSizes());
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        parameters.setPreviewFormat(ImageFormat.NV21);
        camera.setParameters(parameters);

        // The display rotation constant, 0 to 3, times 90 gives degrees; for example, ROTATION_90
        // gives 90.
        int degrees = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation() * 90;
        int angle;
        int displayAngle;
        // Front camera example: sensor orientation 270 with the display at 0 gives angle 270 and
        // display angle (360 - 270) % 360 = 90, the mirrored complement.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            angle = (info.orientation + degrees) % 360;
            displayAngle = (360 - angle) % 360;
        } else {
            // Back camera example: orientation 90 in portrait (0) gives angle 90, rotation 1 and
            // display orientation 90; in landscape (90) the angle is 0.
            angle = (info.orientation - degrees + 360) % 360;
            displayAngle = angle;
        }
        rotation = angle / 90;
        camera.setDisplayOrientation(displayAngle);

        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                handFrame(data);
            }
        });
        // setPreviewDisplay needs a surface that already exists; CameraSourcePreview calls start
        // only once its surface has been created.
        camera.setPreviewDisplay(holder);
        camera.startPreview();
    }

    /**
     * Scores each size by the summed distance of its width and height from 640 and 480. For
     * example, 640x360 scores 120 and 720x480 scores 80, so 720x480 wins. On a tie the earlier
     * size stays, and the first listed size is the starting choice.
     */
    private Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        Camera.Size best = sizes.get(0);
        for (Camera.Size size : sizes) {
            if (Math.abs(size.width - PREFERRED_WIDTH) + Math.abs(size.height - PREFERRED_HEIGHT)
                    < Math.abs(best.width - PREFERRED_WIDTH) + Math.abs(best.height - PREFERRED_HEIGHT)) {
                best = size;
            }
        }
        return best;
    }

    private void handFrame(byte[] data) {
        // Bounds are built per frame from the current size and rotation, so each frame carries the
        // geometry in force when it arrived.
        final Bounds bounds = new Bounds.Builder()
                .setRight(previewSize.width)
                .setBottom(previewSize.height)
                .setRotation(rotation)
                .build();
        // ByteBuffer.wrap shares the camera's array rather than copying it.
        final ByteBuffer buffer = ByteBuffer.wrap(data);
        frameExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The processor is read once, so a change made mid-frame does not affect this
                // frame; frames that arrive while no processor is set are dropped.
                TextRecognitionProcessor current = processor;
                if (current == null) {
                    return;
                }
                try {
                    current.process(buffer, bounds, graphicOverlay);
                } catch (Exception e) {
                    Log.e(TAG, "Frame processing failed", e);
                }
            }
        });
    }

    /**
     * Does nothing while no camera is open; a mode set then is not remembered for the next start.
     */
    public synchronized void setFlashMode(String mode) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(mode);
        camera.setParameters(parameters);
    }

    /** Stops the preview and frees the camera; start opens it again. */
    public synchronized void stop() {
        if (camera == null) {
            return;
        }
        camera.stopPreview();
        // The callback is cleared before release so that no frame is delivered for a released
        // camera.
        camera.setPreviewCallback(null);
        camera.release();
        // Nulling the field is what lets a later start open a camera again.
        camera = null;
    }

    /** Stops the camera and the processor for good. */
    public void release() {
        stop();
        // shutdown lets tasks already queued finish but accepts no new frames.
        frameExecutor.shutdown();
        if (processor != null) {
            processor.stop();
        }
    }
}
