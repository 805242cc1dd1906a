/*
 * Places a banner in the scan-image screen's slot: a StartApp banner first and, if it fails, a
 * 320x50 Unity banner in its own container. The single instance holds the activity and the
 * containers found by init, which is the only public entry point and the only place
 * AdState.adsRemoved is read. Each provider's callback then sets its own container's visibility
 * from the load result.
 */
package com.seldevan.scancard.safaricom.ads;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.seldevan.scancard.safaricom.R;
import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.ads.banner.BannerListener;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

public class ScanImageBanner {

    private static ScanImageBanner instance = null;

    public static ScanImageBanner getInstance() {
        if (instance == null) {
            instance = new ScanImageBanner();
        }
        return instance;
    }

    public Activity activity;
    private LinearLayout container;
    private LinearLayout startAppContainer;
    private LinearLayout unityContainer;

    /**
     * Clearing before addView keeps at most one StartApp banner in the container when init runs
     * again on this instance.
     */
    private void showStartAppBanner() {
        final Banner banner = new Banner(activity);
        banner.setBannerListener(new BannerListener(){
            @Override
            public void onReceiveAd(View view) {
                banner.showBanner();
                startAppContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailedToReceiveAd(View view) {
                // Failure hides the StartApp slot and starts the Unity fallback; this is the only
                // caller of showUnityBanner.
                startAppContainer.setVisibility(View.GONE);
                showUnityBanner();
            }

            @Override
            public void onImpression(View view) {
            }

            @Override
            public void onClick(View view) {
            }
        });
        startAppContainer.removeAllViews();
        startAppContainer.addView(banner);
    }

    BannerView unityBanner;
    private void showUnityBanner() {
        final String bannerPlacementId = activity.getResources().getString(R.string.unity_banner_scan_image);

        UnityBannerSize bannerSize = new UnityBannerSize(320, 50);
        // Every fallback creates a new BannerView and overwrites unityBanner; the older view is
        // dropped from the container below.
        unityBanner = new BannerView(activity, bannerPlacementId, bannerSize);
        unityBanner.load();

        unityBanner.setListener(new BannerView.IListener() {
            @Override
            public void onBannerLoaded(BannerView bannerView) {
                unityContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo bannerErrorInfo) {
                // A Unity failure collapses its slot too, leaving this screen with no banner and
                // no further retry.
                unityContainer.setVisibility(View.GONE);
            }

            @Override
            public void onBannerClick(BannerView bannerView) {
            }

            @Override
            public void onBannerLeftApplication(BannerView bannerView) {

            }
        });

        unityContainer.removeAllViews();
        unityContainer.addView(unityBanner);
    }

    public void init(Activity activity) {
        this.activity = activity;
        this.container = activity.findViewById(R.id.ll_container_banner_ads_scan_image);

        startAppContainer = activity.findViewById(R.id.startapp_banner_container_scan_image);
        unityContainer = activity.findViewById(R.id.unity_container_scan_image);

        if (!AdState.adsRemoved) {
            showStartAppBanner();
        } else {
            // When ads are removed the whole slot is hidden and no banner request is made.
            container.setVisibility(View.GONE);
        }
    }

}
