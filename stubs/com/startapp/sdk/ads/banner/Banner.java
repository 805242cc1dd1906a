// Stand-in for the StartApp SDK banner: there is no ad server here, so every request answers
// no fill to the listener, posted to the main looper. The view itself stays empty.
package com.startapp.sdk.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class Banner extends View {

    private BannerListener listener;

    public Banner(Activity activity) {
        super(activity);
    }

    // Setting the listener asks for an ad.
    public void setBannerListener(BannerListener bannerListener) {
        listener = bannerListener;
        loadAd();
    }

    // The answer goes to the listener set when it runs, if any.
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailedToReceiveAd(Banner.this);
                }
            }
        });
    }

    public void showBanner() {
        setVisibility(View.VISIBLE);
    }

    public void hideBanner() {
        setVisibility(View.GONE);
    }
}
