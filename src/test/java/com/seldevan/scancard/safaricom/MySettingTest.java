/*
 * Robolectric tests for the settings screen, MySetting, reached from the main screen's "Settings"
 * entry. They cover the Vibrate checkbox, the number-length buttons, the About dialog and the
 * prefix and suffix fields. Each change is made through the screen's views and then read back two
 * ways: from storage through a separate PrefsStore, and from a newly built MySetting that shows
 * the value again. Every test first calls DeviceSetup.install, and the main looper is idled after
 * each step that posts work.
 */
package com.seldevan.scancard.safaricom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.seldevan.scancard.safaricom.adapter.PrefsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MySettingTest {

    /**
     * The test application's context, shared by the PrefsStore below and by every activity built
     * in these tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reads the same preferences that the screens write, so an assertion through it shows a value
     * was really stored.
     */
    private final PrefsStore prefs = new PrefsStore(app);

    @Before
    public void setUp() {
        DeviceSetup.install();
    }

    @Test
    public void vibrateUntickedOnTheScreenOpenedBySettingsIsSaved() {
        // MainActivity is built in this test only, so the camera permission is granted just here,
        // before it is built.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Stores the same value that the "Any length" button writes (see the last test), so
        // MainActivity starts with a length already chosen.
        prefs.writeInt(PrefsStore.KEY_LENGTH_OF_NUMBER, 1020);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The Settings entry is found by its visible text inside R.id.space, the way a user would
        // find it.
        DeviceSetup.viewWithText(main.findViewById(R.id.space), "Settings").performClick();
        // Robolectric does not launch started activities; it records their intents. This takes the
        // recorded intent, which is then built by hand.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(MySetting.class.getName(), opened.getComponent().getClassName());
        MySetting settings = Robolectric.buildActivity(MySetting.class, opened).setup().get();
        idle();
        CheckBox vibrate = (CheckBox) DeviceSetup.viewWithText(settings.findViewById(R.id.rv_settings), "Vibrate");
        // A fresh install shows Vibrate ticked.
        assertTrue(vibrate.isChecked());

        vibrate.performClick();

        // The default passed here is true, so false can only come from a stored false, not from a
        // missing key.
        assertFalse(prefs.readBooleanOrDefault("preferences_vibrate", true));
        // A second screen built from scratch must show the stored state, not only the screen that
        // was clicked.
        assertFalse(((CheckBox) DeviceSetup.viewWithText(open().findViewById(R.id.rv_settings), "Vibrate")).isChecked());
    }

    @Test
    @Config(qualifiers = "land", fontScale = 1.3f)
    public void vibrateUntickedStaysUntickedWhenItsRowIsShownAgain() {
        MySetting settings = open();
        RecyclerView list = settings.findViewById(R.id.rv_settings);
        DeviceSetup.viewWithText(list, "Vibrate").performClick();

        // Dragged down to About and back, so the rows are bound again from reused holders.
        for (int step : new int[]{2000, -2000}) {
            // Each direction is 20 steps of 2000 / 20 = 100 pixels. Idling after every step lets
            // layout and binding run before the next step.
            for (int i = 0; i < 20; i++) {
                list.scrollBy(0, step / 20);
                idle();
            }
        }

        // Checked on the view after rebinding and in storage, since a reused holder could show a
        // stale tick.
        assertFalse(((CheckBox) DeviceSetup.viewWithText(list, "Vibrate")).isChecked());
        assertFalse(prefs.readBooleanOrDefault("preferences_vibrate", true));
    }

    @Test
    public void lengthButtonSavesItsLengthWhichIsShownFirstNextTime() {
        DeviceSetup.viewWithText(open().findViewById(R.id.rv_settings), "13 digits").performClick();
        // The "13 digits" button stores 13 right away, with no confirm step.
        assertEquals(13, prefs.readInt(PrefsStore.KEY_LENGTH_OF_NUMBER));

        ViewGroup buttons = open().findViewById(R.id.btnLay);
        // On the next open, the button for the stored length is moved to the first child of
        // R.id.btnLay.
        assertEquals("13 digits", ((TextView) buttons.getChildAt(0)).getText().toString());
        DeviceSetup.viewWithText(buttons, "Any length (ten digits or more)").performClick();
        assertEquals(1020, prefs.readInt(PrefsStore.KEY_LENGTH_OF_NUMBER));
    }

    @Test
    public void aboutRowShowsTheAppInADialogThatCloseDismisses() {
        RecyclerView list = open().findViewById(R.id.rv_settings);
        // Scrolls to the last adapter position and idles so the About row near the end is laid out
        // and can be found by text.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle();
        ((View) DeviceSetup.viewWithText(list, "About").getParent()).performClick();

        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        // The dialog's message starts with the app name followed by a line break.
        assertTrue(((TextView) about.findViewById(android.R.id.message)).getText().toString()
                .startsWith("Scratch Card Scanner\n"));
        Button close = about.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Close", close.getText().toString());
        close.performClick();
        // Dismissal is posted to the main looper, so the test idles before checking isShowing.
        idle();
        assertFalse(about.isShowing());
    }

    @Test
    public void prefixAndSuffixAreSavedWithoutSpaces() {
        MySetting settings = open();

        ((EditText) settings.findViewById(R.id.txtPrefixInSettings)).setText("*1 2*");
        ((EditText) settings.findViewById(R.id.txtSuffixInSettings)).setText("3 #");

        // The text is saved as it changes, with no save button: "*1 2*" becomes "*12*" and "3 #"
        // becomes "3#".
        assertEquals("*12*", prefs.readString("PREFIX_RECHARGE"));
        assertEquals("3#", prefs.readString("SUFFIX_RECHARGE"));
    }

    /**
     * Builds a new MySetting without an intent and idles, so each call shows what storage holds
     * now.
     */
    private static MySetting open() {
        MySetting settings = Robolectric.buildActivity(MySetting.class).setup().get();
        idle();
        return settings;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
