package com.seldevan.scancard.safaricom;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;
import com.google.firebase.remoteconfig.RemoteConfigServer;
import com.seldevan.scancard.safaricom.ads.AdState;
import com.seldevan.scancard.safaricom.camera.CameraSource;
import com.seldevan.scancard.safaricom.camera.CameraSourcePreview;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** The device parts the app's host provides: a back camera, the beep's media, the preview surface. */
public class DeviceSetup {

    public static final int FRAME_WIDTH = 640;
    public static final int FRAME_HEIGHT = 480;

    /** Installs a back camera mounted at 90 degrees, media for the beep and Firebase's provider. */
    public static void install() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Android creates the manifest's providers when the process starts.
        Robolectric.setupContentProvider(FirebaseInitProvider.class,
                "com.seldevan.scancard.safaricom.firebaseinitprovider");
        RemoteConfigServer.clear();
        AdState.adsRemoved = false;
        AdState.adCount = 0;
    }

    /** Tells the preview's surface callbacks that the surface now exists. */
    public static void createSurface(Activity activity) {
        CameraSourcePreview preview = activity.findViewById(R.id.camera_source_preview);
        SurfaceView surfaceView = (SurfaceView) preview.getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surfaceView).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    /** The camera that MainActivity's camera source has open, or null. */
    public static Camera openCamera(MainActivity activity) throws ReflectiveOperationException {
        CameraSource source = (CameraSource) field(MainActivity.class, "cameraSource").get(activity);
        return source == null ? null : (Camera) field(CameraSource.class, "camera").get(source);
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** The first view under view whose text is text, as a user finds it on screen. */
    public static View viewWithText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** An upright 480x640 picture with black text whose top-left corner is at (x, y). */
    public static Bitmap picture(String text, int x, int y) {
        return picture(text, x, y, FRAME_HEIGHT, FRAME_WIDTH);
    }

    /** The same on a picture of the given size: 640x480 is what the camera sees in landscape. */
    public static Bitmap picture(String text, int x, int y, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(20);
        paint.setTypeface(Typeface.MONOSPACE);
        canvas.drawText(text, x, y - paint.ascent(), paint);
        return bitmap;
    }

    /**
     * The NV21 frame that the 90-degree back camera delivers when it sees the picture upright: a
     * portrait picture on a portrait screen, or a landscape one on a screen turned to landscape.
     */
    public static byte[] frame(Bitmap upright) {
        boolean portrait = upright.getWidth() == FRAME_HEIGHT;
        byte[] nv21 = new byte[FRAME_WIDTH * FRAME_HEIGHT * 3 / 2];
        java.util.Arrays.fill(nv21, FRAME_WIDTH * FRAME_HEIGHT, nv21.length, (byte) 128);
        for (int uy = 0; uy < upright.getHeight(); uy++) {
            for (int ux = 0; ux < upright.getWidth(); ux++) {
                int pixel = upright.getPixel(ux, uy);
                int luma = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                // In portrait, turning the frame 90 degrees clockwise makes it upright.
                nv21[portrait ? (FRAME_HEIGHT - 1 - ux) * FRAME_WIDTH + uy : uy * FRAME_WIDTH + ux] = (byte) luma;
            }
        }
        return nv21;
    }

    public static File png(Bitmap bitmap, File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Runs the main looper until the condition holds, while recognition works on its threads. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
