/*
 * Robolectric tests of MainActivity's ad slots. Each test installs the device setup, grants the
 * camera and saves a number length of 1020 before any activity starts. The first test checks that
 * back opens an exit dialog whose card and 300x250 slot hold one banner and whose Yes finishes the
 * activity. The second checks that the main banner tries the StartApp banner, then the Unity
 * banner, and hides both containers on no-fill. The third checks that a remove-ads preference
 * leaves every slot empty and hidden.
 */
package com.seldevan.scancard.safaricom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.startapp.sdk.ads.banner.Banner;
import com.unity3d.services.banners.BannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        DeviceSetup.install();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // commit writes synchronously, so the value is stored before the activity reads
        // preferences.
        prefs.edit().putInt("LENGTH_OF_NUMBER", 1020).commit();
    }

    private MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle(); // the no-fill answers, StartApp then Unity
        return main;
    }

    /**
     * Back is expected to open a dialog; the latest dialog after idling is taken to be that one
     * and must be showing.
     */
    private static Dialog pressBack(MainActivity main) {
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void backShowsExitDialogWhoseYesFinishes() {
        MainActivity main = start();
        Dialog exit = pressBack(main);

        assertEquals(View.VISIBLE, exit.findViewById(R.id.cardView).getVisibility());
        ViewGroup slot = exit.findViewById(R.id.banner_startapp_300x250);
        // A single child: the banner placed in the exit dialog's 300x250 slot.
        assertEquals(1, slot.getChildCount());

        exit.findViewById(R.id.btnYes).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void bannerFallsBackToUnityAndBothSlotsHideOnNoFill() {
        MainActivity main = start();

        ViewGroup startApp = main.findViewById(R.id.startapp_banner_container_main);
        ViewGroup unity = main.findViewById(R.id.unity_container_main);
        // The first child of each container shows that network was tried, the StartApp banner
        // first and then Unity's banner view.
        assertTrue(startApp.getChildAt(0) instanceof Banner);
        assertTrue("Unity tried", unity.getChildAt(0) instanceof BannerView);
        // GONE rather than INVISIBLE, so the empty slots take no space in the layout.
        assertEquals(View.GONE, startApp.getVisibility());
        assertEquals(View.GONE, unity.getVisibility());
    }

    @Test
    public void removedAdsLoadNoSlot() {
        // The key is read from the string resource, so the test follows any change to that string.
        prefs.edit().putBoolean(RuntimeEnvironment.getApplication()
                .getString(R.string.key_check_remove_ads_only), true).commit();
        MainActivity main = start();

        // With ads removed, the whole banner row is gone, neither container gets a view, and the
        // exit dialog's card is hidden as well.
        assertEquals(View.GONE, main.findViewById(R.id.ll_container_banner_ads_main).getVisibility());
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.startapp_banner_container_main)).getChildCount());
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.unity_container_main)).getChildCount());
        assertEquals(View.GONE, pressBack(main).findViewById(R.id.cardView).getVisibility());
    }
}
