/*
 * Robolectric tests for reading a card code from an image. MainActivity opens ScanImageActivity,
 * which starts a crop screen; crop builds that CropImageActivity, answers its image-picker request
 * with a PNG or a cancel, and passes the crop result back to the scan screen. Recognition runs off
 * the main thread, so waitForResult and idleUntil keep idling the main looper until a result or a
 * no-code panel appears. The tests then check the shown code, the prefix and suffix, copy, share,
 * dialing, re-scanning, cancelled or failed crops and a refused read permission. NATIVE graphics
 * mode makes Robolectric actually draw the text onto the bitmaps.
 */
package com.seldevan.scancard.safaricom.vm;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.seldevan.scancard.safaricom.DeviceSetup;
import com.seldevan.scancard.safaricom.MainActivity;
import com.seldevan.scancard.safaricom.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanImageActivityTest {

    /**
     * Four groups of four digits; spaces are kept in the shown, copied and shared text.
     */
    private static final String CODE = "5093 2817 4629 1736";

    /**
     * Holds the PNGs made by image and deletes them after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        DeviceSetup.install();
    }

    @Test
    public void showsCodeReadFromPickedImage() throws Exception {
        // Stored before the scan starts; the scan screen shows these values next to the code.
        prefs().edit().putString("PREFIX_RECHARGE", "*144*").putString("SUFFIX_RECHARGE", "*1#").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnScanFromImage).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ScanImageActivity.class.getName(), open.getComponent().getClassName());

        // Granted after the scan intent is checked, before the scan activity is built, so it opens
        // the crop screen instead of asking for the permission.
        shadowOf(main.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
        ScanImageActivity scan = Robolectric.buildActivity(ScanImageActivity.class, open).setup().get();
        crop(scan, image(CODE));
        waitForResult(scan);

        assertEquals(CODE, text(scan, R.id.txtResult));
        assertEquals("*144*", text(scan, R.id.txtPrefix));
        assertEquals("*1#", text(scan, R.id.txtSuffix));
        // A found code shows the cropped image and hides the no-code panel.
        assertEquals(View.VISIBLE, scan.findViewById(R.id.imgCroppedCard).getVisibility());
        assertEquals(View.GONE, scan.findViewById(R.id.llNoCardCodeDetected).getVisibility());

        scan.findViewById(R.id.btnCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) scan.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(CODE, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The clipboard holds the code with its spaces, and the toast repeats it.
        assertEquals("Copied " + CODE, ShadowToast.getTextOfLatestToast());

        scan.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(scan).getNextStartedActivity();
        // Share opens a chooser that wraps an ACTION_SEND intent carrying the code as text.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(CODE, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void callDialsPrefixCodeAndSuffix() throws Exception {
        ScanImageActivity scan = start();
        crop(scan, image("Code: 4629 1736 50"));
        waitForResult(scan);
        // No prefix is stored in this test, so the screen shows the default "*141*".
        assertEquals("*141*", text(scan, R.id.txtPrefix));

        // The user changes the prefix in its dialog; the new one is stored at once.
        scan.findViewById(R.id.txtPrefix).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("*130*");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The new prefix is stored as soon as the dialog is confirmed, before any call.
        assertEquals("*130*", prefs().getString("PREFIX_RECHARGE", null));

        scan.findViewById(R.id.btnCallToRecharge).performClick();
        Intent dial = shadowOf(scan).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Built from "*130*", the digits of "4629 1736 50" without spaces, "4629173650", and a
        // trailing "#" that the tel URI encodes as %23.
        assertEquals("tel:*130*4629173650%23", dial.getDataString());
    }

    @Test
    public void lineWithoutTenDigitsShowsNoCodeAndReScanStaysOpen() throws Exception {
        ScanImageActivity scan = start();
        // "1234 56789" has nine digits, one fewer than the ten that count as a code.
        crop(scan, image("PIN 1234 56789"));
        View noCode = scan.findViewById(R.id.llNoCardCodeDetected);
        DeviceSetup.idleUntil(() -> noCode.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, scan.findViewById(R.id.llResult).getVisibility());
        assertEquals(View.VISIBLE, scan.findViewById(R.id.btnReScan).getVisibility());

        // After a finished scan, cancelling a re-scan's crop keeps the screen.
        scan.findViewById(R.id.btnReScan).performClick();
        crop(scan, null);
        // Cancelling a re-scan's crop leaves the screen open, unlike cancelling the first crop.
        assertFalse(scan.isFinishing());
    }

    @Test
    public void cancelledOrFailedFirstCropLeaves() throws Exception {
        ScanImageActivity cancelled = start();
        crop(cancelled, null);
        // Cancelling the first crop closes the scan screen.
        assertTrue(cancelled.isFinishing());

        ScanImageActivity failed = start();
        // The file was never created, so the crop fails; the test expects an error toast and the
        // screen to close.
        crop(failed, new File(folder.getRoot(), "missing.png"));
        assertEquals("An error occurred", ShadowToast.getTextOfLatestToast());
        assertTrue(failed.isFinishing());
    }

    @Test
    public void refusedPermissionAsksAgainOrCloses() {
        // Built without the read permission, so the screen asks for it at once.
        ScanImageActivity scan = Robolectric.buildActivity(ScanImageActivity.class).setup().get();
        deny(scan);
        // Settings asks for the permission again (no crop screen yet); Close leaves.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Settings led to a second request; refusing it again shows the dialog again without
        // closing the screen.
        deny(scan);
        assertFalse(scan.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scan.isFinishing());
    }

    /** The system's permission prompt, answered with a refusal. */
    private static void deny(Activity activity) {
        // Robolectric turns a permission request into a started activity with
        // ACTION_REQUEST_PERMISSIONS; the scan screen must use request code 129.
        IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.intent.getAction());
        assertEquals(129, ask.requestCode);
        // Feeds back the system's answer with the read permission marked denied, as the prompt
        // would.
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{READ_EXTERNAL_STORAGE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED}));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ScanImageActivity start() {
        // Grants the permission first, so the first started activity is the crop request that crop
        // expects.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(ScanImageActivity.class).setup().get();
    }

    private File image(String text) throws Exception {
        // Black text whose top-left corner is at (40, 300) on an upright 480x640 white picture,
        // saved as a PNG in the temporary folder.
        return DeviceSetup.png(DeviceSetup.picture(text, 40, 300), folder.newFile());
    }

    /** Runs the crop screen that scan started: the user picks file in the image picker, or cancels (null). */
    private static void crop(Activity scan, File file) {
        IntentForResult ifr = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, ifr.requestCode);
        Activity crop = Robolectric.buildActivity(CropImageActivity.class, ifr.intent).setup().get();
        // The crop screen first starts an image picker; its result stands in for the user's
        // choice.
        IntentForResult pick = shadowOf(crop).getNextStartedActivityForResult();
        if (file == null) {
            shadowOf(crop).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        } else {
            shadowOf(crop).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        }
        // Whatever the crop screen finished with, code and data, is handed to the scan screen as
        // its crop result.
        shadowOf(scan).receiveResult(ifr.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitForResult(Activity scan) throws InterruptedException {
        View result = scan.findViewById(R.id.llResult);
        // Waits up to DeviceSetup.idleUntil's 30-second limit for the result panel to appear.
        DeviceSetup.idleUntil(() -> result.getVisibility() == View.VISIBLE);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The default shared preferences, where the scan screen keeps PREFIX_RECHARGE and
     * SUFFIX_RECHARGE.
     */
    private static android.content.SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }
}
