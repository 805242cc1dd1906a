/*
 * Robolectric tests that drive MainActivity's scanner end to end. start commits the number length
 * and the recharge prefix and suffix, builds the activity and creates its preview surface. scan
 * pushes synthetic frames through the shadow camera's preview callback until the result view
 * shows. The tests check which printed card line is taken, by its position in the strip and its
 * digit count. They also check the dial intent, that the overlay strip is centred in landscape,
 * and that the first-run picker stores the chosen length.
 */
package com.seldevan.scancard.safaricom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.seldevan.scancard.safaricom.adapter.PrefsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraScanTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        DeviceSetup.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /**
     * Values are committed before the activity is built, so it starts with them; start(-1) is how
     * the first-run picker test begins.
     */
    private void start(int savedLength) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt(PrefsStore.KEY_LENGTH_OF_NUMBER, savedLength)
                .putString("PREFIX_RECHARGE", "*141*").putString("SUFFIX_RECHARGE", "#").commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DeviceSetup.createSurface(activity);
    }

    /** Feeds the first frame if any, then the strip's 14-digit card until a result shows. */
    private String scan(byte[] first) throws Exception {
        // The default card is drawn at 110, 308 in the picture, the position the tests treat as
        // inside the strip.
        return scan(first, DeviceSetup.frame(DeviceSetup.picture("5555 6666 7777 88", 110, 308)));
    }

    /** Feeds the first frame if any, then the card's frame until a result shows. */
    private String scan(byte[] first, byte[] card) throws Exception {
        Camera camera = DeviceSetup.openCamera(activity);
        if (first != null) {
            // The optional first frame is sent once, before the loop, so a frame that must be
            // refused is seen before the card.
            shadowOf(camera).invokePreviewCallback(first);
        }
        View result = activity.findViewById(R.id.llResult);
        // The same card frame is offered again on every check until the result view becomes
        // visible.
        DeviceSetup.idleUntil(() -> {
            shadowOf(camera).invokePreviewCallback(card);
            return result.getVisibility() == View.VISIBLE;
        });
        return ((TextView) activity.findViewById(R.id.txtResult)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void frameWithCardCodeInStripShowsItBetweenPrefixAndSuffix() throws Exception {
        start(1020);
        assertEquals("5555 6666 7777 88", scan(null));
        assertEquals("*141*", text(R.id.txtPrefix));
        assertEquals("#", text(R.id.txtSuffix));
        assertNull("the preview stops on a result", DeviceSetup.openCamera(activity));
    }

    @Test
    public void linesOutsideStripOrOfWrongLengthAreNotTaken() throws Exception {
        start(1020);
        // The first picture places a 14-digit line at y 80, outside the strip, so the scan can
        // only end on the default card at y 308.
        assertEquals("5555 6666 7777 88",
                scan(DeviceSetup.frame(DeviceSetup.picture("1111 2222 3333 44", 110, 80))));
        // Rescan hides the result again before the second start.
        activity.findViewById(R.id.btnReScan).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.llResult).getVisibility());
        // A chosen length of 12 refuses the card's 14 digits but takes a 12-digit line.
        start(12);
        // The first frame's 14-digit card is refused at length 12; the second frame's line has 12
        // digits and is taken.
        assertEquals("9999 0000 1234",
                scan(DeviceSetup.frame(DeviceSetup.picture("5555 6666 7777 88", 110, 308)),
                        DeviceSetup.frame(DeviceSetup.picture("9999 0000 1234", 110, 308))));
    }

    @Test
    public void callDialsPrefixCodeAndSuffixEncoded() throws Exception {
        start(1020);
        scan(null);
        activity.findViewById(R.id.btnCallToRecharge).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The spaces are dropped from the code and # is percent-encoded: *141* + 55556666777788 +
        // %23.
        assertEquals("tel:*141*55556666777788%23", dial.getDataString());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeStripIsCentredOnScreenAndInTheFrame() throws Exception {
        start(1020);
        View overlay = activity.findViewById(R.id.graphics_overlay);
        Bitmap drawn = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888);
        overlay.draw(new Canvas(drawn));
        // The white corner marks span as far from the left edge as from the right, and likewise
        // from the top and the bottom.
        int minX = drawn.getWidth(), maxX = -1, minY = drawn.getHeight(), maxY = -1;
        // Every pure white pixel widens the box of the corner marks, which minX, maxX, minY and
        // maxY hold.
        for (int y = 0; y < drawn.getHeight(); y++) {
            for (int x = 0; x < drawn.getWidth(); x++) {
                if (drawn.getPixel(x, y) == Color.WHITE) {
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        // The left margin minX must equal the right margin, width - 1 - maxX, within 2 pixels; for
        // example, width 800 with minX 100 needs maxX between 697 and 701.
        assertEquals(drawn.getWidth() - 1 - maxX, minX, 2);
        // The same check runs vertically; the scan that follows draws the card at 218, 228 in a
        // picture of the full frame size, which the test treats as the middle of the camera's
        // view.
        assertEquals(drawn.getHeight() - 1 - maxY, minY, 2);

        // A card held in the middle of the camera's view is in the strip.
        assertEquals("5555 6666 7777 88", scan(null, DeviceSetup.frame(DeviceSetup.picture(
                "5555 6666 7777 88", 218, 228, DeviceSetup.FRAME_WIDTH, DeviceSetup.FRAME_HEIGHT))));
    }

    @Test
    public void firstRunLengthPickerSavesChosenLength() {
        start(-1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) dialog.findViewById(R.id.spinner)).setSelection(4);
        // Spinner position 4 is chosen before confirming; the assertions read it back as a stored
        // length of 13 and as the status line "Scanning… 13 numbers".
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(13, new PrefsStore(activity).readInt(PrefsStore.KEY_LENGTH_OF_NUMBER));
        assertEquals("Scanning… 13 numbers", text(R.id.txtStatusOnTop));
    }
}
