/*
 * Robolectric tests for ToolActivity, a list of entries, each a name and a code such as "Main
 * balance *144#". It is reached from the main screen's "Utilities" entry. add fills the two fields
 * of the add button's dialog and presses its positive button, and answer presses a button on the
 * latest dialog and idles. rows reads the label and value of each row currently laid out. Each
 * test checks the list on the live screen and on a newly built one, which shows whether a change
 * was stored.
 */
package com.seldevan.scancard.safaricom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seldevan.scancard.safaricom.adapter.PrefsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToolActivityTest {

    @Before
    public void setUp() {
        DeviceSetup.install();
    }

    @Test
    public void entryAddedOnTheScreenOpenedByUtilitiesIsThereAfterARestart() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // MainActivity is built only in this test, so the length is stored and the permission
        // granted just here.
        new PrefsStore(app).writeInt(PrefsStore.KEY_LENGTH_OF_NUMBER, 1020);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ViewGroup bar = main.findViewById(R.id.space);
        DeviceSetup.viewWithText(bar, "Utilities").performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ToolActivity.class.getName(), opened.getComponent().getClassName());
        ToolActivity tool = Robolectric.buildActivity(ToolActivity.class, opened).setup().get();
        idle();
        // A fresh install starts with exactly one entry.
        assertEquals(List.of("Main balance *144#"), rows(tool));

        add(tool, "Bundles", "*544#");

        // The toast confirms the save before the list is checked.
        assertEquals("Added", ShadowToast.getTextOfLatestToast());
        // A newly built ToolActivity shows the added entry after the default one, so it was stored
        // in order.
        assertEquals(List.of("Main balance *144#", "Bundles *544#"), rows(open()));
    }

    @Test
    public void entryWithoutACodeIsRefusedWithTheMessageForWhatIsMissing() {
        ToolActivity tool = open();

        // A code of only a space counts as missing and gets the no-syntax message.
        add(tool, "Bundles", " ");
        assertEquals(tool.getString(R.string.not_saved_no_syntax), ShadowToast.getTextOfLatestToast());
        // With both fields empty, the no-data message is shown instead.
        add(tool, "", "");
        assertEquals(tool.getString(R.string.not_saved_no_data), ShadowToast.getTextOfLatestToast());

        assertEquals(List.of("Main balance *144#"), rows(tool));
        // Neither refusal stored anything.
        assertEquals(List.of("Main balance *144#"), rows(open()));
    }

    @Test
    public void longPressDeletesTheEntryOnlyAfterYes() {
        ToolActivity tool = open();
        add(tool, "Bundles", "*544#");
        RecyclerView list = tool.findViewById(R.id.recycler_view);

        // Child 0 is the "Main balance" row. Pressing No keeps both entries.
        list.getChildAt(0).performLongClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of("Main balance *144#", "Bundles *544#"), rows(tool));

        list.getChildAt(0).performLongClick();
        // Yes deletes the pressed row, leaving only the added one, here and after reopening.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Bundles *544#"), rows(tool));
        assertEquals(List.of("Bundles *544#"), rows(open()));
    }

    private static ToolActivity open() {
        ToolActivity tool = Robolectric.buildActivity(ToolActivity.class).setup().get();
        idle();
        return tool;
    }

    /** Fills in the add button's dialog and presses Add. */
    private static void add(ToolActivity tool, String name, String code) {
        tool.findViewById(R.id.fabAddItemTool).performClick();
        // The dialog's custom view holds the name field as child 0 and the code field as child 1.
        ViewGroup fields = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ((EditText) fields.getChildAt(0)).setText(name);
        ((EditText) fields.getChildAt(1)).setText(code);
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        // The dialog's result is handled through the main looper, so the test idles before reading
        // rows or toasts.
        idle();
    }

    /** Each shown row as "name code". */
    private static List<String> rows(ToolActivity tool) {
        // Only rows laid out as RecyclerView children are read, so the list shows what is on
        // screen, not the whole adapter.
        RecyclerView list = tool.findViewById(R.id.recycler_view);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tvLabel)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tvValue)).getText());
        }
        return rows;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
