/*
 * Shows a full-screen ad for the main screen, preferring a StartApp interstitial and falling back
 * to a Unity ad that is loaded only after StartApp fails to load. init creates the StartApp ad,
 * reads the Unity placement and starts loading, so showAd and showOnBack do nothing useful before
 * init. Both show methods check AdState.adsRemoved on every call and then use the first provider
 * that is ready.
 */
package com.seldevan.scancard.safaricom.ads;

import android.app.Activity;

import com.seldevan.scancard.safaricom.R;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;

public class MainFullAd {

    private static MainFullAd instance = null;

    public static MainFullAd getInstance() {
        if (instance == null) {
            instance = new MainFullAd();
        }
        return instance;
    }

    Activity activity;

    private StartAppAd startAppAd;
    private void loadAd() {
        // Requests a StartApp ad only when none is ready; loadAd runs only from init, so each init
        // gives one load attempt and one possible Unity fallback.
        if (startAppAd != null && !startAppAd.isReady()) {
            startAppAd.loadAd(new AdEventListener() {
                @Override
                public void onReceiveAd(Ad ad) {
                }

                @Override
                public void onFailedToReceiveAd(Ad ad) {
                    // StartApp failed, fall back to Unity
                    UnityAds.load(unityPlacementId, new IUnityAdsLoadListener() {
                        @Override
                        public void onUnityAdsAdLoaded(String placementId) {
                            unityLoaded = true;
                        }

                        @Override
                        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                            unityLoaded = false;
                        }
                    });
                }
            });
        }
    }

    String unityPlacementId;
    /**
     * Written by the Unity load listener and cleared when the ad is shown.
     */
    private boolean unityLoaded;
    private void showUnityAd() {
        // Cleared before showing so the same Unity ad cannot be offered twice: with StartApp not
        // ready and unityLoaded true, the first showAd shows Unity and returns true, the next
        // returns false.
        unityLoaded = false;
        UnityAds.show(activity, unityPlacementId, new UnityAdsShowOptions(), new IUnityAdsShowListener() {
            @Override
            public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
            }

            @Override
            public void onUnityAdsShowStart(String placementId) {
            }

            @Override
            public void onUnityAdsShowClick(String placementId) {
            }

            @Override
            public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
            }
        });
    }

    public void init(Activity activity) {
        this.activity = activity;
        startAppAd = new StartAppAd(activity);
        unityPlacementId = activity.getResources().getString(R.string.unity_full_main);
        loadAd();
    }

    /**
     * Same provider order as showAd, but StartApp is driven through onBackPressed and the caller
     * gets no result.
     */
    public void showOnBack() {
        if (!AdState.adsRemoved) {
            if (startAppAd != null && startAppAd.isReady()) {
                startAppAd.onBackPressed();
            } else if (unityLoaded) {
                showUnityAd();
            }
        }
    }

    /**
     * Returns true when a show was started, false when ads are removed or neither provider is
     * ready.
     */
    public boolean showAd() {
        if (!AdState.adsRemoved) {
            if (startAppAd != null && startAppAd.isReady()) {
                startAppAd.showAd();
                return true;
            } else if (unityLoaded) {
                showUnityAd();
                return true;
            }
        }
        return false;
    }

}
