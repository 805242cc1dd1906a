/*
 * Shows the settings screen's banner, trying StartApp first and building a 320x50 Unity banner
 * only when the StartApp banner reports a failure. init stores the activity, finds the outer and
 * the two per-provider containers, and must run before any banner code since every later step uses
 * those fields. AdState.adsRemoved is checked once, at init; changing it afterwards has no effect
 * here.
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

public class SettingBanner {

    private static SettingBanner instance = null;

    public static SettingBanner getInstance() {
        if (instance == null) {
            instance = new SettingBanner();
        }
        return instance;
    }

    public Activity activity;
    private LinearLayout container;
    private LinearLayout startAppContainer;
    private LinearLayout unityContainer;

    /**
     * Each call makes a new StartApp banner and replaces whatever the container held, so repeated
     * init calls do not pile up views.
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
                // Collapses the StartApp slot before falling back, so a failed StartApp view takes
                // no space while Unity loads.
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
        final String bannerPlacementId = activity.getResources().getString(R.string.unity_banner_setting);

        UnityBannerSize bannerSize = new UnityBannerSize(320, 50);
        // The placement id comes from the settings-specific string resource; a new view replaces
        // unityBanner on each fallback.
        unityBanner = new BannerView(activity, bannerPlacementId, bannerSize);
        unityBanner.load();

        unityBanner.setListener(new BannerView.IListener() {
            @Override
            public void onBannerLoaded(BannerView bannerView) {
                unityContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo bannerErrorInfo) {
                // With both providers failed, both inner slots are GONE and the outer container
                // stays as it was.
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
        this.container = activity.findViewById(R.id.ll_container_banner_ads_setting);

        startAppContainer = activity.findViewById(R.id.startapp_banner_container_setting);
        unityContainer = activity.findViewById(R.id.unity_container_setting);

        if (!AdState.adsRemoved) {
            showStartAppBanner();
        } else {
            // Ads removed: the outer slot is hidden and neither provider is contacted.
            container.setVisibility(View.GONE);
        }
    }

}
