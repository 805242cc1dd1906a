/*
 * Puts a banner in the tool screen's slot, starting with StartApp and switching to a 320x50 Unity
 * banner in a second container when StartApp fails. One shared instance keeps the activity and
 * containers looked up by init, and init is the only entry point, so every banner call goes
 * through it. AdState.adsRemoved is consulted only there, at the moment init runs.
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

public class ToolBanner {

    private static ToolBanner instance = null;

    public static ToolBanner getInstance() {
        if (instance == null) {
            instance = new ToolBanner();
        }
        return instance;
    }

    public Activity activity;
    private LinearLayout container;
    private LinearLayout startAppContainer;
    private LinearLayout unityContainer;

    /**
     * A new StartApp banner is created on every call; emptying the container first leaves exactly
     * one banner child.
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
                // The StartApp container is hidden and the Unity fallback begins; this callback is
                // the sole caller of showUnityBanner.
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
        final String bannerPlacementId = activity.getResources().getString(R.string.unity_banner_tool);

        UnityBannerSize bannerSize = new UnityBannerSize(320, 50);
        // Built with the tool-screen placement read just above; each fallback replaces unityBanner
        // and the container's view.
        unityBanner = new BannerView(activity, bannerPlacementId, bannerSize);
        unityBanner.load();

        unityBanner.setListener(new BannerView.IListener() {
                @Override
                public void onBannerLoaded(BannerView bannerView) {
                    unityContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo bannerErrorInfo) {
                    // If Unity fails too, this screen shows no banner and nothing schedules
                    // another attempt.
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
        this.container = activity.findViewById(R.id.ll_container_banner_ads_tool);

        startAppContainer = activity.findViewById(R.id.startapp_banner_container_tool);
        unityContainer = activity.findViewById(R.id.unity_container_tool);

        if (!AdState.adsRemoved) {
            showStartAppBanner();
        } else {
            // Removed ads hide the outer slot and skip both providers entirely.
            container.setVisibility(View.GONE);
        }
    }

}
