/*
 * Robolectric tests for the notice driven by Firebase Remote Config when MainActivity starts. When
 * safaricom_new_version is true, the tests expect a dialog titled "New Update!!!" that cannot be
 * cancelled, with the camera not open, and a positive button that opens the store page for the
 * package named in safaricom_new_version_pk. With only the defaults, no dialog appears and the
 * camera stays open. DeviceSetup.install clears RemoteConfigServer before each test, so values set
 * in one test do not reach the next.
 */
package com.seldevan.scancard.safaricom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.firebase.remoteconfig.RemoteConfigServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RemoteNoticeTest {

    @Before
    public void setUp() {
        DeviceSetup.install();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Stores a number length before MainActivity is built, as the other MainActivity tests do.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("LENGTH_OF_NUMBER", 1020).commit();
    }

    /** Starts MainActivity as the app does; the preview's surface arrives after the first resume. */
    private MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DeviceSetup.createSurface(main);
        // Idling runs the remote config result and the camera start that were posted during setup.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void newVersionFlagShowsBlockingDialogThatOpensStore() throws Exception {
        RemoteConfigServer.setValue("safaricom_new_version", "true");
        RemoteConfigServer.setValue("safaricom_new_version_pk", "com.example.newapp");
        MainActivity main = start();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("New Update!!!", shadowOf(dialog).getTitle().toString());
        // Not cancellable, so back or a touch outside cannot dismiss it.
        assertFalse(shadowOf(dialog).isCancelable());
        // openCamera reads MainActivity's camera source and its camera through reflection; null
        // means no camera is open.
        assertNull("camera stopped", DeviceSetup.openCamera(main));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.newapp", store.getDataString());
    }

    @Test
    public void defaultsOnlyShowNoDialog() throws Exception {
        MainActivity main = start();

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A non-null camera shows the preview started once the surface existed.
        assertNotNull("camera previewing", DeviceSetup.openCamera(main));
    }
}
