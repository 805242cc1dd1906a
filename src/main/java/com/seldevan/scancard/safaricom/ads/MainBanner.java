/*
 * Fills the main screen's banner slot with a StartApp banner and, if that banner fails to arrive,
 * swaps in a 320x50 Unity banner inside a separate container. One shared instance keeps the
 * activity and the three container views found by init, so init must run before show, hide or
 * either banner is built. AdState.adsRemoved is read only inside init; show and hide later toggle
 * just the outer container, whatever the flag says by then.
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

public class MainBanner {

    private static MainBanner instance = null;

    public static MainBanner getInstance() {
        if (instance == null) {
            instance = new MainBanner();
        }
        return instance;
    }

    public Activity activity;
    private LinearLayout container;
    private LinearLayout startAppContainer;
    private LinearLayout unityContainer;

    String bannerId;
    /**
     * Builds a fresh StartApp banner on each call; clearing the container first means a repeated
     * init leaves one banner in it, not a stack of them.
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
    /**
     * Reached only from the StartApp failure callback; each call replaces unityBanner and the
     * container's only child with a new view.
     */
    private void showUnityBanner() {
        final String bannerPlacementId = activity.getResources().getString(R.string.unity_banner_main);

        UnityBannerSize bannerSize = new UnityBannerSize(320, 50);
        unityBanner = new BannerView(activity, bannerPlacementId, bannerSize);
        unityBanner.load();

        unityBanner.setListener(new BannerView.IListener() {
            @Override
            public void onBannerLoaded(BannerView bannerView) {
                unityContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo bannerErrorInfo) {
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

    public void hide() {
        // Hides the whole slot, both providers included, without stopping or unloading either
        // banner.
        container.setVisibility(View.GONE);
    }

    public void init(Activity activity) {
        this.activity = activity;
        this.container = activity.findViewById(R.id.ll_container_banner_ads_main);

        startAppContainer = activity.findViewById(R.id.startapp_banner_container_main);
        unityContainer = activity.findViewById(R.id.unity_container_main);

        bannerId = this.activity.getResources().getString(R.string.unity_banner_main);

        // With ads removed no banner object is created at all, so the Unity fallback can never be
        // reached.
        if (!AdState.adsRemoved) {
            showStartAppBanner();
        } else {
            container.setVisibility(View.GONE);
        }
    }

    public void show() {
        container.setVisibility(View.VISIBLE);
    }

}
