// Stand-in for the StartApp SDK full-screen ad: there is no ad server here, so every load
// answers no fill on the main looper and the ad never becomes ready to show.
package com.startapp.sdk.adsbase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

public class StartAppAd extends Ad {

    public StartAppAd(Context context) {
    }

    // There is no splash ad to turn off.
    public static void disableSplash() {
    }

    public void loadAd(final AdEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailedToReceiveAd(StartAppAd.this);
            }
        });
    }

    public boolean isReady() {
        return false;
    }

    // Nothing is ever ready, so nothing is shown.
    public boolean showAd() {
        return false;
    }

    public void onBackPressed() {
    }
}
