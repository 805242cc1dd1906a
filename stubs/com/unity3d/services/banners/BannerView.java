// Stand-in for the Unity Ads SDK banner view: there is no ad server here, so every load
// answers no fill, posted to the main looper. The view itself stays empty.
package com.unity3d.services.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class BannerView extends View {

    public interface IListener {

        void onBannerLoaded(BannerView bannerView);

        void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo);

        void onBannerClick(BannerView bannerView);

        void onBannerLeftApplication(BannerView bannerView);
    }

    private final String placementId;
    private IListener listener;

    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
        this.placementId = placementId;
    }

    // Callers set the listener after load(), so the answer reads it only when it runs.
    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onBannerFailedToLoad(BannerView.this,
                            new BannerErrorInfo("No fill for placement " + placementId));
                }
            }
        });
    }

    public void setListener(IListener bannerListener) {
        listener = bannerListener;
    }
}
