/*
 * Plays the app's launch as a user would. Robolectric builds the splash screen, then the main
 * activity is built by hand from the intent the splash recorded. The test then answers the camera
 * permission request and, if an alert dialog is up, its positive button. Finally it reports the
 * screen reached and whether a camera is open, prints every visible text, and renders the window
 * to a PNG.
 */
package com.seldevan.scancard.safaricom;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The start command (mvn -Pstart test): runs SplashActivity in Robolectric as Android would,
 * answers the camera prompt with a grant and the first-run length question with its first
 * choice, prints the screen reached and saves it as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        DeviceSetup.install();
        // setup() drives create, start and resume; the splash's startActivity is only recorded by
        // the shadow, so the next activity is built from that recorded intent.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

        // The user grants the camera at the system's prompt.
        ShadowActivity.IntentForResult prompt = shadowOf(main).getNextStartedActivityForResult();
        // The grant is given on the application shadow before the result is delivered, so later
        // permission checks also pass; the result intent lists the permission name and its grant
        // code in matching order.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(main).receiveResult(prompt.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.CAMERA})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED}));
        // The surface is created after the grant, so the preview's start condition is met with the
        // camera already allowed.
        DeviceSetup.createSurface(main);
        // Idling runs work posted to the main thread, such as a dialog shown after the grant.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing alert dialog is answered; with no such dialog the run goes straight to
        // the report.
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }

        System.out.println("Screen reached: " + main.getClass().getSimpleName()
                + (DeviceSetup.openCamera(main) != null ? " (camera previewing)" : " (no camera)"));
        printTexts(main.getWindow().getDecorView());

        View root = main.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so this relies on setup having laid out the
        // decor view.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = DeviceSetup.png(bitmap, new File("target/start-screen.png"));
        System.out.println("Saved " + png.getAbsolutePath());
    }

    /**
     * Walks the view tree depth first and skips a view that is not visible together with all its
     * children. Non-empty texts are printed with a two-space indent; buttons are included, as they
     * extend TextView.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
