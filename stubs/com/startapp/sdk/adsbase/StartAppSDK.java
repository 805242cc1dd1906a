// Stand-in for the StartApp SDK entry point: there is no ad server here, so init has nothing
// to set up and the return-ads switch is only kept as a flag.
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppSDK {

    private static volatile boolean returnAdsEnabled = true;

    public static void init(Context context, String appId, boolean enabled) {
    }

    public static void enableReturnAds(boolean enabled) {
        returnAdsEnabled = enabled;
    }
}
