/*
 * Shows a full-screen ad on the tool screen, preferring a StartApp interstitial and falling back
 * to a Unity ad loaded after StartApp fails to load. init creates the StartApp ad, reads the Unity
 * placement and starts the load, so showAd needs init first. showAd checks AdState.adsRemoved on
 * every call and returns whether it started an ad.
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

public class ToolFullAd {

    private static ToolFullAd instance = null;

    public static ToolFullAd getInstance() {
        if (instance == null) {
            instance = new ToolFullAd();
        }
        return instance;
    }

    Activity activity;

    private StartAppAd startAppAd;
    private void loadAd() {
        // Requests a StartApp ad only when none is ready; loadAd is called only from init, so each
        // init gives one StartApp load and at most one Unity fallback.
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
     * Set by the load listener and cleared when the ad is shown.
     */
    private boolean unityLoaded;
    private void showUnityAd() {
        // Reset before showing so the same Unity ad is not offered again: with StartApp not ready
        // and unityLoaded true, showAd returns true once and then false.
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
        unityPlacementId = activity.getResources().getString(R.string.unity_full_tool);
        loadAd();
    }

    /**
     * StartApp is preferred whenever ready; false means ads are removed or neither provider has an
     * ad.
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
