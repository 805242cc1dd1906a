/*
 * Robolectric tests for how MainActivity handles removing ads: the preference that remembers the
 * purchase, purchase callbacks from the billing client, and the network check before a purchase
 * starts. Each test writes the stored flag through start before building MainActivity, then checks
 * AdState, the preference and the visibility of the upgrade button, the banner container and the
 * upgrade dialog's views. openUpgradeDialog clicks the upgrade button and returns the dialog that
 * is showing.
 */
package com.seldevan.scancard.safaricom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.seldevan.scancard.safaricom.ads.AdState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    private Application app;
    private SharedPreferences prefs;
    private String adsKey;

    @Before
    public void setUp() {
        // Resets AdState.adsRemoved to false and adCount to 0, so a flag set in one test does not
        // carry into the next.
        DeviceSetup.install();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // commit writes synchronously, so the value is in place before any activity reads it.
        prefs.edit().putInt("LENGTH_OF_NUMBER", 1020).commit();
        // The key comes from the app's resources, so the test uses the same key the app stores the
        // purchase under.
        adsKey = app.getString(R.string.key_check_remove_ads_only);
    }

    private MainActivity start(boolean adsRemoved) {
        // Written before the activity is built, because the tests expect MainActivity to apply
        // this flag while it starts.
        prefs.edit().putBoolean(adsKey, adsRemoved).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private Dialog openUpgradeDialog(MainActivity main) {
        main.findViewById(R.id.btnUpgradeToPro).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static int visibility(MainActivity main, int id) {
        return main.findViewById(id).getVisibility();
    }

    @Test
    public void storeUnavailableLeavesStoredRemovedAdsInPlace() {
        MainActivity main = start(true);

        // The store reports nothing here, so the stored purchase keeps ads and upgrade hidden.
        assertTrue(main.skuDetails.isEmpty());
        assertTrue(prefs.getBoolean(adsKey, false));
        assertTrue(AdState.adsRemoved);
        assertEquals(View.GONE, visibility(main, R.id.btnUpgradeToPro));
        assertEquals(View.GONE, visibility(main, R.id.ll_container_banner_ads_main));

        Dialog dialog = openUpgradeDialog(main);
        // With ads already removed, the remove-ads button in the upgrade dialog is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.btnRemoveAdsOnly).getVisibility());
    }

    @Test
    public void purchaseWithUnverifiedSignatureChangesNothing() throws Exception {
        MainActivity main = start(false);
        Dialog dialog = openUpgradeDialog(main);

        // A purchase of remove_ads_only with purchaseState 0 and acknowledged set, paired below
        // with a signature that does not verify.
        String json = "{\"productId\":\"remove_ads_only\",\"purchaseState\":0,"
                + "\"purchaseToken\":\"t\",\"acknowledged\":true}";
        // Calls the billing listener directly with response code 0, the billing client's OK code,
        // as if the store had reported this purchase.
        main.purchaseManager.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(),
                Collections.singletonList(new Purchase(json, "c2lnbmF0dXJl")));
        shadowOf(Looper.getMainLooper()).idle();

        // None of the purchase effects take place: the flag, the stored value, the visible upgrade
        // button and banner, and the dialog's intro and success panels are all unchanged.
        assertFalse(AdState.adsRemoved);
        assertFalse(prefs.getBoolean(adsKey, false));
        assertEquals(View.VISIBLE, visibility(main, R.id.btnUpgradeToPro));
        assertEquals(View.VISIBLE, visibility(main, R.id.ll_container_banner_ads_main));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.llIntroUpgrade).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.llUpgradeSuccess).getVisibility());
    }

    @Test
    public void removeAdsNeedsNetwork() {
        MainActivity main = start(false);
        assertEquals(View.VISIBLE, visibility(main, R.id.btnUpgradeToPro));
        View removeAds = openUpgradeDialog(main).findViewById(R.id.btnRemoveAdsOnly);

        // Connected, but no details loaded: nothing starts and no message shows.
        removeAds.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No toast and no started activity means the click did nothing at all.
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Clearing the active network info makes the device appear offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        removeAds.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Offline, the same click shows the message asking for an internet connection.
        assertEquals(app.getString(R.string.connect_internet_to_perform), ShadowToast.getTextOfLatestToast());
    }
}
