/*
 * Starts the StartApp and Unity ad SDKs, then at once opens MainActivity and closes itself. It
 * does not wait for Unity's initialization callbacks, which are left empty.
 */
package com.seldevan.scancard.safaricom;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;

public class SplashActivity extends AppCompatActivity implements IUnityAdsInitializationListener {
    /**
     * Replaced from resources in initAds; this initial value only matters before that call.
     */
    private String testMode="false";  

    private void initAds() {
        StartAppSDK.init(getApplicationContext(), getString(R.string.startapp_app_id), true);
        StartAppAd.disableSplash();
        String unityAppId = getResources().getString(R.string.unity_app_id);
        testMode = getResources().getString(R.string.unity_test_mode);
        // Only the exact text false turns test mode off; any other value, such as FALSE or true,
        // initializes Unity in test mode.
        if(testMode.equals("false")) {
            UnityAds.initialize(getApplicationContext(), unityAppId, false, this);
        }else{
            UnityAds.initialize(getApplicationContext(), unityAppId, true, this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initAds();
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onInitializationComplete() {
    }

    @Override
    public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
    }
}
